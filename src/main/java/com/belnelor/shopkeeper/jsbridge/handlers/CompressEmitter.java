/*
 * Starts the video pipeline when an observer subscribes. It resets the plugin's compression flag
 * and then runs an ffmpeg probe on the source. The probe's callback decides whether to transcode
 * into the target file or pass the source through unchanged.
 */
package com.belnelor.shopkeeper.jsbridge.handlers;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.belnelor.shopkeeper.base.util.LogUtil;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

class CompressEmitter implements ObservableOnSubscribe<File> {

    final File source;
    final File target;
    final VideoPlugin plugin;

    CompressEmitter(VideoPlugin plugin, File source, File target) {
        this.plugin = plugin;
        this.source = source;
        this.target = target;
    }

    @Override
    public void subscribe(ObservableEmitter<File> emitter) throws Exception {
        String[] probeCmd = {"-i", this.source.getCanonicalPath()};
        // Reset before each probe because ProbeCallback only ever sets the flag to true, and
        // onFinish reads whatever value is left.
        plugin.needsCompression = false;
        try {
            plugin.ffmpeg.execute(probeCmd, new ProbeCallback(this, emitter));
        } catch (FFmpegCommandAlreadyRunningException e) {
            LogUtil.logError(e);
            emitter.onError(e);
        }
    }
}
