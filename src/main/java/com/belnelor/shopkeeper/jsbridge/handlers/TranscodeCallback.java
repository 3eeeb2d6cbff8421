/*
 * Completes the transcode step on ProbeCallback's emitter. On success it deletes the original
 * capture, then emits and completes with the compressed target. On failure the ffmpeg message
 * becomes an error, and VideoPlugin then deletes both files.
 */
package com.belnelor.shopkeeper.jsbridge.handlers;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.belnelor.shopkeeper.base.util.FileUtil;
import com.belnelor.shopkeeper.base.util.LogUtil;

class TranscodeCallback extends ExecuteBinaryResponseHandler {

    final ProbeCallback probeCallback;
    TranscodeCallback(ProbeCallback probeCallback) {
        this.probeCallback = probeCallback;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(String message) {

    }

    @Override
    public void onFailure(String message) {
        LogUtil.logWarn(message);
        probeCallback.emitter.onError(new Exception(message));
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSuccess(String message) {
        // The source is removed only after ffmpeg succeeded, so a failed run leaves it for the
        // observer's cleanup.
        FileUtil.deleteRecursively(probeCallback.compressEmitter.source);
        probeCallback.emitter.onNext(probeCallback.compressEmitter.target);
        probeCallback.emitter.onComplete();
    }
}
