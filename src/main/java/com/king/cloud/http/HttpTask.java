/*
 * Runs one GET on a worker thread. execute opens the connection, copies the request headers and
 * waits for the status. It then records the response headers and either leaves the body stream
 * open and reports 200, or closes everything and reports an error or cancellation. cleanup may run
 * on another thread at any time: it sets the cancelled flag and closes the connection. execute
 * checks that flag after the status arrives and again in its catch, so an interrupted request ends
 * as cancelled rather than failed.
 */
package com.king.cloud.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TreeMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A plain HTTP GET of the request's URL with its headers. Any 2xx answer is reported as 200, so a
 * range answer (206) is read like a full one; the first value of each response header is kept,
 * looked up without regard to case.
 */
public class HttpTask extends NetworkTask {
    /**
     * Used for both the connect and the read wait, so a silent server fails after 15 seconds at
     * each stage.
     */
    private static final int TIMEOUT_MS = 15000;

    private final Context context;
    private HttpURLConnection connection;
    private InputStream content;
    private Map headers;
    /**
     * Volatile because cleanup writes it on one thread while execute reads it on the worker
     * thread.
     */
    private volatile boolean cancelled;

    public HttpTask(Context context, RequestData params) {
        super(params);
        this.context = context;
    }

    @Override
    void execute() {
        setQuietState(STATE_RUNNING);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(this.params.getUrl()).openConnection();
            // Stored in the field so that cleanup can disconnect a request still in progress; that
            // makes the blocking calls below throw.
            this.connection = conn;
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            Map request = this.params.getHeaders();
            for (Iterator i = request.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                // A header whose value is null is skipped rather than sent empty.
                if (e.getValue() != null)
                    conn.setRequestProperty((String) e.getKey(), (String) e.getValue());
            }
            int code = conn.getResponseCode();
            this.headers = readHeaders(conn);
            // cleanup may have run while getResponseCode was blocked. If so, the answer is
            // discarded even when it is a 2xx.
            if (this.cancelled) {
                close();
                changeState(STATE_CANCELLED, null);
                return;
            }
            // The stream is kept open for the listener, which reads it through getContent2 during
            // changeState.
            if (code >= 200 && code < 300) {
                this.content = conn.getInputStream();
                changeState(STATE_OK, null);
            } else {
                close();
                changeState(STATE_HTTP_ERROR, new IOException("HTTP " + code));
            }
        } catch (Exception e) {
            close();
            // An exception raised because cleanup disconnected the connection is reported as
            // cancelled, not as an I/O error.
            changeState(this.cancelled ? STATE_CANCELLED : STATE_IO_ERROR, e);
        }
    }

    /**
     * Keeps the first value of each named header in a case-insensitive map, so "content-length"
     * finds "Content-Length". The null key, which holds the status line, is skipped.
     */
    private static Map readHeaders(HttpURLConnection conn) {
        // Header names are case-insensitive.
        Map result = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        Map fields = conn.getHeaderFields();
        if (fields == null)
            return result;
        for (Iterator i = fields.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            List values = (List) e.getValue();
            if (e.getKey() != null && values != null && !values.isEmpty())
                result.put(e.getKey(), values.get(0));
        }
        return result;
    }

    @Override
    public Map getHeaders() {
        return this.headers;
    }

    @Override
    public InputStream getContent2() {
        return getState() == STATE_OK ? this.content : null;
    }

    @Override
    public void cleanup() {
        this.cancelled = true;
        close();
    }

    /**
     * Synchronized because the worker thread (on failure) and a cancelling thread may close at the
     * same time. Nulling the fields makes a second call do nothing.
     */
    private synchronized void close() {
        if (this.content != null) {
            try {
                this.content.close();
            } catch (IOException e) {
            }
            this.content = null;
        }
        if (this.connection != null) {
            this.connection.disconnect();
            this.connection = null;
        }
    }

    @Override
    public void reset() {
        // super.reset calls cleanup, which sets cancelled, so the flag must be cleared after it or
        // the next run would end as cancelled.
        super.reset();
        this.headers = null;
        this.cancelled = false;
    }
}
