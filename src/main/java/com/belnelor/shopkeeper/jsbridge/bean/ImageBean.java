/*
 * Holds the outcome of an image batch: the list of uploaded file results and a count of failed
 * items, with plain getters and setters and no checks.
 */
package com.belnelor.shopkeeper.jsbridge.bean;

import com.belnelor.shopkeeper.http.result.FileResult;

import java.util.List;

public class ImageBean {

    private List<FileResult> imageList;

    private int failCount;

    public int getFailCount() {
        return failCount;
    }

    public List<FileResult> getImageList() {
        return imageList;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public void setImageList(List<FileResult> imageList) {
        this.imageList = imageList;
    }

}
