/*
 * Lists the log stages and the string values that go into a bean header and that
 * LogEngine.clearStage matches against.
 */
package com.lorritor.log;

public enum  LogStage {
    OCR_F("sdk_ocr_front"), OCR_B("sdk_ocr_back"), OCR_C("sdk_ocr_confirm"),LIVE("sdk_liveness"),
    ON_RESULT("sdk_result"),MANUAL("sdk_ocr_manual");
    String value;
    LogStage(String value){
        this.value = value;
    }
    public String getValue(){
        return value;
    }
}
