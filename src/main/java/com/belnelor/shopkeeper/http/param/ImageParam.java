/*
 * Carries an image as a base64 content string together with a file name, through plain getters and
 * setters that apply no checks.
 */
package com.belnelor.shopkeeper.http.param;

public class ImageParam {
    private String base64Content;
    private String filename;

    public String getBase64Content() {
        return base64Content;
    }

    public String getFilename() {
        return filename;
    }

    public void setBase64Content(String base64Content) {
        this.base64Content = base64Content;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
