package com.cytalin.liblivenesscommon.util;

import android.os.Environment;

import com.cytalin.libcommon.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LivenessFileUtil {

    static {
        Environment.getExternalStorageDirectory();
    }

    /**
     * Delegates to FileUtil; the caller still owns both streams and must close them.
     */
    public static long copyStream(InputStream source, OutputStream output) throws IOException {
        return FileUtil.copyStream(source, output);

    }

    public static void clearDirectory(File directory) throws IOException {
        FileUtil.clearDirectory(directory);
    }

}
