package com.lorritor.module;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One batch of log entries of a stage, as LogEngine posts it.
 */
public class LogBean {
    /**
     * Gson reads private fields directly, so upload_time and log_time reach the JSON without
     * getters.
     */
    private HeaderBean header = new HeaderBean();
    /**
     * Starts empty; callers add entries through getBody().
     */
    private List<BodyBean> body = new ArrayList<>();

    public HeaderBean getHeader() {
        return header;
    }

    public List<BodyBean> getBody() {
        return body;
    }

    public static class HeaderBean {
        private String device_id;
        private long upload_time;
        private String stage;

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public void setUpload_time(long upload_time) {
            this.upload_time = upload_time;
        }

        public String getStage() {
            return stage;
        }

        public void setStage(String stage) {
            this.stage = stage;
        }
    }

    public static class BodyBean {
        private long log_time;
        private String action;
        private String log_level;
        /**
         * Kept as a Gson tree so each action can carry its own keys.
         */
        private JsonObject log_content;

        public void setLog_time(long log_time) {
            this.log_time = log_time;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setLog_level(String log_level) {
            this.log_level = log_level;
        }

        public void setLog_content(JsonObject log_content) {
            this.log_content = log_content;
        }
    }
}
