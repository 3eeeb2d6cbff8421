/*
 * Groups four string values: an app name, an app version, a source type and a resource version.
 * Each has a plain getter and setter with no defaults or validation, so unset fields stay null.
 */
package com.belnelor.shopkeeper.http.param;

public class VersionParam {
    private String appName;
    private String version;
    private String sourceType;
    private String resourceVersion;

    public String getAppName() {
        return appName;
    }

    public String getResourceVersion() {
        return resourceVersion;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getVersion() {
        return version;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setResourceVersion(String resourceVersion) {
        this.resourceVersion = resourceVersion;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
