package com.belnelor.shopkeeper.base.util;

import java.io.File;

/**
 * Deletes a file or a folder with all it holds.
 */
public class FileUtil {

    public static boolean delete(File file) {
        return file != null && com.belnelor.jsbridge.util.FileUtil2.deleteRecursive(file);
    }
}
