/*
 * Holds three strings about a file: a target path, a file name and a full image path. Plain
 * getters and setters apply no checks, and unset fields remain null.
 */
package com.belnelor.shopkeeper.http.result;

public class FileResult {
    private String targetPath;
    private String filename;
    private String fullImgPath;

    public String getFilename() {
        return filename;
    }

    public String getFullImgPath() {
        return fullImgPath;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFullImgPath(String fullImgPath) {
        this.fullImgPath = fullImgPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }
}
