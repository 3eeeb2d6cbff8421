/*
 * Maps the four levels to the lowercase labels that buildBody writes into each body.
 */
package com.lorritor.log;

public enum  LogLevel {
    D("debug"),I("info"),W("warn"),E("error");
    String label;
    LogLevel(String label){
        this.label = label;
    }
    public String getLabel(){
        return label;
    }
}
