/*
 * Stand-in for FFmpegAndroid's LoadBinaryResponseHandler: the callbacks of FFmpeg.loadBinary (see
 * FFmpeg); each does nothing until a caller overrides it.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
