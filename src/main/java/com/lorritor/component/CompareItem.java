/*
 * Abstract description of one image to compare: source holds the data or reference, sourceType
 * says how it is supplied, and imgType gives the image kind. getComparePhoto copies these three
 * values into the request bean.
 */
package com.lorritor.component;

import com.lorritor.module.CompareBean;

abstract public class CompareItem {

    String source;

    String imgType;

    String sourceType;

    public CompareBean.ComparePhoto comparePhoto;


    public CompareItem() {
    }

    public CompareItem(String source, String sourceType, String imgType) {
        this.source = source;
        this.sourceType = sourceType;
        this.imgType = imgType;
    }

    abstract public String getValue();

    public CompareBean.ComparePhoto getComparePhoto() {
        // Builds a new bean on each call and also keeps it in the public field, replacing the
        // previous one. Setter changes made later show up only after another call.
        comparePhoto = new CompareBean.ComparePhoto();
        comparePhoto.img_file_source = sourceType;
        comparePhoto.img_file = source;
        comparePhoto.img_file_type = imgType;
        return comparePhoto;
    }

    public String getImgType() {
        return imgType;
    }

    public String getSource() {
        return source;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setImgType(String imgType) {
        this.imgType = imgType;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }
}
