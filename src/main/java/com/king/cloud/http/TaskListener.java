package com.king.cloud.http;

/**
 * Hears the state changes of a NetworkTask; see NetworkTask for the states.
 */
public interface TaskListener {
    void onStateChanged(NetworkTask task, int state);
}
