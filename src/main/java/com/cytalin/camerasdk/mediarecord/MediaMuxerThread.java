package com.cytalin.camerasdk.mediarecord;

/**
 * Video recording of a detection session. A session records only when it is configured to
 * (LivenessDetectorConfig.recordVideo); this app never turns that on, so no muxer runs here.
 */
public class MediaMuxerThread {

    /** Hands a preview frame to the running recording; with none running the frame is not kept. */
    public static void addVideoFrameData(byte[] data) {
    }
}
