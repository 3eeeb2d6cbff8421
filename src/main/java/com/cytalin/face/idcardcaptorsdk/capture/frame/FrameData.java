/*
 * Plain holder for one frame's bytes, timestamp and size; session is static, so every instance
 * shares the same one.
 */
package com.cytalin.face.idcardcaptorsdk.capture.frame;

import com.cytalin.face.idcardcaptorsdk.nativecode.session_manager.NativeSession;

/**
 * 包含一帧标准图片数据和session管理.
 */

public class FrameData {
    public static NativeSession session;
    public byte[] data;
    public long timestamp;
    public int size;
}
