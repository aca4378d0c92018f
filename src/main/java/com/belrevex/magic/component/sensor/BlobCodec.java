package com.belrevex.magic.component.sensor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import android.util.Log;

/**
 * Turns Serializable values into BLOB bytes and back (MagicEventDao stores participants, images,
 * measure and tracks this way). A null value gives null bytes and null or unreadable bytes give a
 * null value. The shared instance also carries the pedometer's voice flag.
 */
public class BlobCodec {

    private static final String TAG = "BlobCodec";

    private static BlobCodec instance;

    private boolean speak = false;

    private BlobCodec() {
    }

    public static synchronized BlobCodec getInstance() {
        if (instance == null) {
            instance = new BlobCodec();
        }
        return instance;
    }

    /**
     * Whether the pedometer may announce its values by voice.
     */
    public void setSpeak(boolean speak) {
        this.speak = speak;
    }

    public static byte[] toBytes(Object value) {
        if (value == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            oos.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "cannot serialize " + value.getClass().getName(), e);
            return null;
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    // nothing left to release
                }
            }
        }
    }

    public static Object fromBytes(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            return ois.readObject();
        } catch (IOException e) {
            Log.e(TAG, "cannot deserialize", e);
            return null;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "cannot deserialize", e);
            return null;
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    // nothing left to release
                }
            }
        }
    }
}
