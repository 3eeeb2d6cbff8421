package com.github.hiteshsondhi88.libffmpeg.exceptions;

/**
 * Checked exception carrying only a message.
 */
public class FFmpegCommandAlreadyRunningException extends Exception {
    /**
     * detailMessage becomes getMessage(). This class has no constructor that takes a cause.
     */
    public FFmpegCommandAlreadyRunningException(String detailMessage) {
        super(detailMessage);
    }
}
