/*
 * Thin wrappers over android.util.Log, one per level with and without a Throwable, that write only
 * while the shared isDebug flag is true.
 */
package com.belrevex.magic.util;

import android.util.Log;

/** v:verbose d:debug i:info w:warn e:error */
public class LogUtil
{
    /**
     * Public, mutable and false at start, so nothing is logged until some code sets it. Each
     * wrapper reads it at call time, so flipping it takes effect on the next call.
     */
    public static boolean isDebug = false;

    public static void v(String tag, String msg)
    {
        // When false, the caller has still built the message string; only the Log call is skipped.
        if (LogUtil.isDebug)
        {
            Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr)
    {
        if (LogUtil.isDebug)
        {
            Log.v(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg)
    {
        if (LogUtil.isDebug)
        {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr)
    {
        if (LogUtil.isDebug)
        {
            Log.d(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg)
    {
        if (LogUtil.isDebug)
        {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr)
    {
        if (LogUtil.isDebug)
        {
            Log.i(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg)
    {
        if (LogUtil.isDebug)
        {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr)
    {
        if (LogUtil.isDebug)
        {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg)
    {
        if (LogUtil.isDebug)
        {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr)
    {
        if (LogUtil.isDebug)
        {
            Log.e(tag, msg, tr);
        }
    }

}
