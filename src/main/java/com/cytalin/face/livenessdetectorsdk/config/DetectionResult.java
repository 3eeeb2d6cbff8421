package com.cytalin.face.livenessdetectorsdk.config;

/**
 * What a detection produced.
 */
public class DetectionResult {

    /** The face image of the session (JPEG), or null when the session produced none. */
    public byte[] a;
}
