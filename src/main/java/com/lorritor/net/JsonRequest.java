package com.lorritor.net;

/**
 * A JSON body to POST to a full URL.
 */
public class JsonRequest {
    /**
     * Both fields are final, so a request cannot change after it is built.
     */
    public final String url;
    public final String json;

    public JsonRequest(String url, String json) {
        this.url = url;
        this.json = json;
    }
}
