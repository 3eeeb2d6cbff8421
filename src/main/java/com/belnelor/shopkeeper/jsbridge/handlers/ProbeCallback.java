/*
 * Handles the ffmpeg probe of the source video. onProgress scans ffmpeg's output for the first
 * stream's bitrate and raises the plugin's needsCompression flag above 1024 kb/s. onFinish then
 * either starts a libx264 transcode into the target, handled by TranscodeCallback, or emits the
 * untouched source and completes. onFailure only logs, so the outcome rests on onFinish and the
 * flag.
 */
package com.belnelor.shopkeeper.jsbridge.handlers;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.belnelor.shopkeeper.base.util.LogUtil;

import io.reactivex.ObservableEmitter;

class ProbeCallback extends ExecuteBinaryResponseHandler {

    final CompressEmitter compressEmitter;
    final ObservableEmitter emitter;

    ProbeCallback(CompressEmitter compressEmitter, ObservableEmitter emitter) {
        this.compressEmitter = compressEmitter;
        this.emitter = emitter;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {
        LogUtil.logInfo("compressVideo onFinish ");
        try {
            if (this.compressEmitter.plugin.needsCompression) {
                // CRF 30 with the superfast preset trades quality for speed; -y overwrites the
                // empty target that compressVideo created beforehand.
                String[] cmd = {"-i", this.compressEmitter.source.getCanonicalPath(), "-c:v", "libx264",
                        "-crf", "30", "-preset", "superfast", "-y", this.compressEmitter.target.getCanonicalPath()};
                this.compressEmitter.plugin.ffmpeg.execute(cmd, new TranscodeCallback(this));
            } else {
                this.emitter.onNext(this.compressEmitter.source);
                this.emitter.onComplete();
            }
        } catch (Exception e) {
            LogUtil.logError(e);
            this.emitter.onError(e);
        }
    }

    @Override
    public void onFailure(String message) {
        LogUtil.logInfo("compressVideo onFailure " + message);
    }

    @Override
    public void onProgress(String message) {
        // ffmpeg 拿视频参数
        if (message.contains("Stream #0:0")) {
            int end = message.indexOf("kb/s");
            if (end == -1) {
                return;
            }
            // Example: for "Stream #0:0: Video: h264, 1920x1080, 2048 kb/s", the text up to kb/s
            // ends in ", 2048 ". The part after the last comma trims to 2048, which exceeds 1024
            // and sets the flag.
            String tmp = message.substring(0, end);
            int index = tmp.lastIndexOf(",");
            if (index != -1) {
                String bitRate = tmp.substring(index + 1, tmp.length()).trim();
                try {
                    int curBitRate = Integer.parseInt(bitRate);
                    if (curBitRate > 1024) {
                        this.compressEmitter.plugin.needsCompression = true;
                    }
                } catch (Exception e) {
                    LogUtil.logError(e);
                    this.emitter.onError(e);
                }
            }
        }
    }

    @Override
    public void onSuccess(String message) {
        LogUtil.logInfo("compressVideo onSuccess " + message);
    }
}
