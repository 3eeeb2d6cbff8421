package com.cytalin.liblivenesscommon.util;

import android.os.Environment;

import com.cytalin.libcommon.util.FileUtil2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LivenessFileUtil {

    static {
        Environment.getExternalStorageDirectory();
    }

    /**
     * Delegates to FileUtil2; the caller still owns both streams and must close them.
     */
    public static long copyStream(InputStream source, OutputStream destFile) throws IOException {
        return FileUtil2.copyStream(source, destFile);

    }

    public static void clearDirectory(File directory) throws IOException {
        FileUtil2.clearDirectory(directory);
    }

}
