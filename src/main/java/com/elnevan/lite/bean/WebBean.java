package com.elnevan.lite.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * A request a web page asks the app to sign: its URL and its parameters.
 */
public class WebBean implements Serializable {
    private String url;
    private List<HashMap<String, String>> params;

    public String getUrl() {
        return url;
    }

    public List<HashMap<String, String>> getParams() {
        return params;
    }
}
