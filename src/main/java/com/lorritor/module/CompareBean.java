package com.lorritor.module;

/**
 * Request body for photo comparison; each photo gives its source kind, file and type.
 */
public class CompareBean {
    public Body body = new Body();

    public static class Body {
        public ComparePhoto photo1;
        public ComparePhoto photo2;
    }

    /** img_file_source: "0" session, "1" URL, "2" base64; img_file_type: what the image shows. */
    public static class ComparePhoto {
        public String img_file_source;
        public String img_file;
        public String img_file_type;
    }
}
