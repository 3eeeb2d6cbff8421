/*
 * Holds eleven values about a release: boolean flags for normal release and forced update, an int
 * version code, and strings for app path, app source, operating system, release time, resource
 * file name, update tip, sign and version name. Every field has a plain getter and setter with no
 * validation or conversion.
 */
package com.belnelor.shopkeeper.http.result;

public class VersionResult {
    /**
     * Booleans default to false and versionCode to 0 when never set, so a missing value cannot be
     * told apart from an explicit false or zero.
     */
    private boolean normalRelease;
    private String appPath;
    private String appSource;
    private boolean appForceUpdate;
    private String operatingSystem;
    private String releaseTime;
    private String resourceFileName;
    private String updateTip;
    private String sign;
    private int versionCode;
    private String versionName;

    public String getAppPath() {
        return appPath;
    }

    public String getAppSource() {
        return appSource;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public String getResourceFileName() {
        return resourceFileName;
    }

    public String getSign() {
        return sign;
    }

    public String getUpdateTip() {
        return updateTip;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Boolean getters use the is prefix, the JavaBeans naming by which tools find the
     * appForceUpdate and normalRelease properties.
     */
    public boolean isAppForceUpdate() {
        return appForceUpdate;
    }

    public boolean isNormalRelease() {
        return normalRelease;
    }

    public void setAppForceUpdate(boolean appForceUpdate) {
        this.appForceUpdate = appForceUpdate;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public void setAppSource(String appSource) {
        this.appSource = appSource;
    }

    public void setNormalRelease(boolean normalRelease) {
        this.normalRelease = normalRelease;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public void setResourceFileName(String resourceFileName) {
        this.resourceFileName = resourceFileName;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setUpdateTip(String updateTip) {
        this.updateTip = updateTip;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
