package com.lorritor.module;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A server reply as sent: "success" ("true"/"false"), "errorcode", "message", "ret_msg" and the
 * step's own fields. A reply that could not be had is a failure with errorcode "-1".
 */
public class BaseResponse {
    /**
     * Never null when built through parse or failure.
     */
    private final JsonObject data;

    public BaseResponse(JsonObject data) {
        this.data = data;
    }

    /**
     * Anything that is not a JSON object, such as an array, "null" or broken text, becomes a
     * failure whose message contains the raw text.
     */
    public static BaseResponse parse(String json) {
        try {
            return new BaseResponse(JsonParser.parseString(json).getAsJsonObject());
        } catch (RuntimeException e) {
            return failure("-1", "bad response: " + json);
        }
    }

    public static BaseResponse failure(String errorcode, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("success", "false");
        data.addProperty("errorcode", errorcode);
        data.addProperty("message", message);
        return new BaseResponse(data);
    }

    public boolean isSuccess() {
        // Both the string "true" and the JSON boolean true count as success; a missing field
        // counts as failure.
        return "true".equals(get("success"));
    }

    public String getRet_msg() {
        return get("ret_msg");
    }

    public String toJson() {
        return data.toString();
    }

    private String get(String name) {
        // A field holding an object or array makes getAsString throw.
        return data.has(name) && !data.get(name).isJsonNull() ? data.get(name).getAsString() : null;
    }
}
