package com.cytalin.liblivenesscommon.util;

import android.os.Environment;

/**
 * SDCARD_PATH is computed once, when the class loads, and never reflects later storage changes.
 */
public class LivenessConstants {

    /** Where the liveness engine writes its files. */
    public static final String SDCARD_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/cytalin/liveness";

    /** Where the liveness engine loads its models from. */
    public static final String MODEL_PATH = SDCARD_PATH + "/model";
}
