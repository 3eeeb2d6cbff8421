package com.belnelor.shopkeeper.download;

/**
 * Told how far a download has got: max is the file's length in bytes, progress the bytes read.
 */
public interface ProgressListener {

    void onProgress(int max, int progress);
}
