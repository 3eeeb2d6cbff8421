/*
 * Copies streams and deletes files or whole directory trees. deleteRecursively and clearDirectory
 * recurse into each other: deleteRecursively empties a directory through clearDirectory, which
 * calls deleteRecursively on every child, and only then removes the node itself. Failures surface
 * as IOException.
 */
package com.cytalin.libcommon.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    private static final String TAG = "a";

    /**
     * Copy all data from the source stream to the output stream. Returns the number of bytes copied.
     */
    public static long copyStream(final InputStream source, final OutputStream output)
            throws IOException {
        LogUtil.info(TAG, "start copy");
        long copyCount = 0;
        // Reads in 4096-byte chunks until read returns -1; neither stream is closed here.
        byte[] buffer = new byte[4096];
        int count;
        while ((count = source.read(buffer)) != -1) {
            output.write(buffer, 0, count);
            copyCount += count;
        }
        LogUtil.info(TAG,
                "end copy, copy count = " + copyCount);
        return copyCount;
    }

    public static void deleteRecursively(File file) throws IOException {
        if (file.isDirectory()) {
            clearDirectory(file);
        }
        // A path that does not exist is skipped without error.
        if (file.exists()) {
            if (file.delete()) {

            } else {
                String message = "Unable to delete file: " + file.getName();
                throw new IOException(message);
            }
        }
    }

    public static void clearDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            String message = directory + " does not exist";
            throw new FileNotFoundException(message);
        }

        if (!directory.isDirectory()) {
            String message = directory + " is not a directory";
            throw new IOException(message);
        }

        File[] files = directory.listFiles();
        // listFiles returns null when the directory cannot be read.
        if (files == null) {

            throw new IOException("Failed to list contents of " + directory);
        }

        // Stops at the first child that fails, so children deleted before it stay deleted.
        for (File file : files) {

            deleteRecursively(file);
        }
    }
}
