package com.king.cloud.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The request side of a NetworkTask: the URL and the request headers. Adding a header that is
 * already present replaces its value, so a header added twice is sent once.
 */
public class RequestData {
    private final String url;
    private final Map headers = new LinkedHashMap();

    public RequestData(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public synchronized void addHeader(String name, String value) {
        if (name != null)
            this.headers.put(name, value);
    }

    /** A copy of the headers, in the order they were first added. */
    public synchronized Map getHeaders() {
        return new LinkedHashMap(this.headers);
    }
}
