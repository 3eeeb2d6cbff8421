package com.lorritor.module;

/**
 * Request body for checking a name against an ID number with the given verify_type.
 */
public class IDVerifyBean {
    public Body body = new Body();

    public static class Body {
        public String verify_type;
        public String id_name;
        public String id_number;
    }
}
