/*
 * Builds log beans: an empty LogBean tagged with a stage for LogEngine, and a time-stamped body
 * with an action, a level label and a JSON object built from its key and value strings.
 */
package com.lorritor.log;

import com.lorritor.module.LogBean;
import com.google.gson.JsonObject;

public class LogFactory {

    public static LogBean createLog(LogStage logStage){
        LogBean logBean = new LogBean();
        logBean.getHeader().setStage(logStage.getValue());
        return logBean;
    }

    public static LogBean.BodyBean buildBody(String action, LogLevel logLevel, String... kv) {
        LogBean.BodyBean bodyBean = new LogBean.BodyBean();
        bodyBean.setLog_time(System.currentTimeMillis());
        bodyBean.setAction(action);
        bodyBean.setLog_level(logLevel.getLabel());

        try {
            JsonObject content = new JsonObject();
            String key = null;
            // kv is read in pairs. For example, ("a","1","b","2") gives {"a":"1","b":"2"}. A
            // trailing key without a value is skipped, and a repeated key keeps its later value.
            for (int i = 0; i < kv.length; i++) {
                if (i % 2 == 0) {
                    key = kv[i];
                } else {
                    content.addProperty(key, kv[i]);
                }
            }
            bodyBean.setLog_content(content);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bodyBean;
    }

}
