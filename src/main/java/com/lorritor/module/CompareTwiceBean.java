package com.lorritor.module;

/**
 * Request body for a comparison within one session, named by session_id.
 */
public class CompareTwiceBean {
    public Body body = new Body();

    public static class Body {
        public String session_id;
    }
}
