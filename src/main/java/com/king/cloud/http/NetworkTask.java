package com.king.cloud.http;

import java.io.InputStream;
import java.util.Map;

/**
 * One network request run by a TaskDispatcher off the main thread. States: 0 new, 1 running (not
 * reported to the listener), 200 answered (any 2xx; the body is open in getContent2() while the
 * listener runs), -2 cancelled,
 * -3 failed to connect or read, -4 the server answered with a non-2xx status.
 */
public abstract class NetworkTask {
    public static final int STATE_NEW = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_OK = 200;
    public static final int STATE_CANCELLED = -2;
    public static final int STATE_IO_ERROR = -3;
    public static final int STATE_HTTP_ERROR = -4;

    protected final RequestData params;
    private TaskListener listener;
    private volatile int state = STATE_NEW;
    private Exception exception;

    protected NetworkTask(RequestData params) {
        this.params = params;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public RequestData getParams() {
        return this.params;
    }

    public int getState() {
        return this.state;
    }

    public Exception getException() {
        return this.exception;
    }

    /** Sets the state without telling the listener (used for 1, running). */
    protected void setQuietState(int newState) {
        this.state = newState;
        this.exception = null;
    }

    /** Sets the state and tells the listener. */
    protected void changeState(int newState, Exception error) {
        this.state = newState;
        this.exception = error;
        TaskListener l = this.listener;
        if (l != null)
            l.onStateChanged(this, newState);
    }

    /** Runs the request on the calling thread; the dispatcher calls it on a worker thread. */
    abstract void execute();

    /** Response headers, or null before an answer. */
    public abstract Map getHeaders();

    /** The response body while the state is 200, else null. */
    public abstract InputStream getContent2();

    /** Closes the body and the connection; a running request then ends as cancelled. */
    public abstract void cleanup();

    /** Cleans up and returns to state 0 so the task can be submitted again. */
    public void reset() {
        cleanup();
        this.state = STATE_NEW;
        this.exception = null;
    }
}
