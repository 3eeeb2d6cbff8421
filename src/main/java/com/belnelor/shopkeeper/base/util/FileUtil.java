package com.belnelor.shopkeeper.base.util;

import java.io.File;

/**
 * Deletes a file or a folder with all it holds, and writes files: the app's names for these; the
 * work is done by the JS-bridge library's FileUtil.
 */
public class FileUtil {

    public static boolean deleteRecursively(String path) {
        return deleteRecursively(new File(path));
    }

    public static boolean deleteRecursively(String dir, String name) {
        return deleteRecursively(new File(dir, name));
    }

    public static boolean deleteRecursively(File file) {
        return file != null && com.belnelor.jsbridge.util.FileUtil.deleteRecursive(file);
    }

    public static boolean writeBytes(byte[] bytes, String dir, String name) {
        return com.belnelor.jsbridge.util.FileUtil.writeBytes(bytes, dir, name);
    }
}
