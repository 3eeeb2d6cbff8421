package com.cytalin.face.idcardcaptorsdk.capture;

/**
 * The result of an ID-card capture.
 */
public class CaptureResult {

    /** The captured card image (JPEG). */
    public byte[] image;
}
