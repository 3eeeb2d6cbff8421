package com.cytalin.face.livenessdetectorsdk.config;

/**
 * How the preview frames are to be read: their rotation and whether they are mirrored.
 */
public class FrameConfig {

    /**
     * The setting for the frames fed to the detectors; the liveness screen sets it before
     * frames flow, and the controllers write the camera rotation into it.
     */
    public static FrameConfig imageConfigForVerify;

    private final boolean mirrored;
    /**
     * Volatile so a rotation written on one thread is seen by readers on another.
     */
    private volatile int rotation;

    public FrameConfig(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    public boolean isMirrored() {
        return mirrored;
    }
}
