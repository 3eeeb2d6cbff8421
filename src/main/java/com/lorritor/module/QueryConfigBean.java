package com.lorritor.module;

/**
 * Request body of ApiClient.queryConfig; config_key is set to the device model.
 */
public class QueryConfigBean {
    public Body body = new Body();

    public static class Body {
        public String config_key;
    }
}
