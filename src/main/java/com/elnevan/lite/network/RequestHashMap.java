package com.elnevan.lite.network;

import java.util.HashMap;

/**
 * Named string parameters of a request or a tracked event.
 */
public class RequestHashMap extends HashMap<String, String> {
    public RequestHashMap addParam(String key, String value) {
        put(key, value);
        return this;
    }
}
