package com.cytalin.face.idcardcaptorsdk.a;

/**
 * The result of an ID-card capture.
 */
public class a_2 {

    /** The captured card image (JPEG). */
    public byte[] a;
}
