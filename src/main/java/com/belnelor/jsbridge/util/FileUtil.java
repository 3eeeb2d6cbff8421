/*
 * Wraps java.io file operations so they report success as a boolean and log exceptions instead of
 * throwing. It creates files along with missing parent folders, deletes trees depth-first, and
 * writes byte arrays. writeFile creates a missing file through createFile before opening it.
 */
package com.belnelor.jsbridge.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static com.belnelor.jsbridge.util.LogUtil.logError;

public class FileUtil {
    /**
     * Returns true for any existing path, even a plain file.
     */
    public static boolean makeDirs(File dir){
        if (!dir.exists()) {
            return dir.mkdirs();
        } else {
            return true;
        }
    }

    /**
     * An already existing file returns false, so false does not mean the file is absent.
     */
    public static boolean createFile(File file) {
        try {
            if (file.isDirectory()) {
                return makeDirs(file);
            } else if (!file.exists()) {
                File path = file.getParentFile();
                // A bare file name has no parent to make.
                if (path != null && !path.exists()) {
                    if (!makeDirs(path)) {
                        return false;
                    }
                }

                return file.createNewFile();
            } else {
                return false;
            }
        } catch (IOException e) {
            logError(e);
            return false;
        }
    }


    /**
     * Children are deleted before their folder. The first failure stops the walk and leaves later
     * siblings in place. A null listing, as on an I/O error, goes straight to deleting the folder
     * itself.
     */
    public static boolean deleteRecursive(File fileOrDir) {
        if (fileOrDir.isDirectory()) {
            File[] children = fileOrDir.listFiles();
            if (children == null || children.length == 0) {
                return fileOrDir.delete();
            }

            for (File file : children) {
                if (!deleteRecursive(file)) {
                    return false;
                }
            }

            return fileOrDir.delete();
        } else {
            return fileOrDir.delete();
        }
    }

    public static boolean deleteFile(String dir, String fileName) {
        return deleteRecursive(new File(dir, fileName));
    }

    public static boolean writeBytes(byte[] bytes, String dir, String fileName){
        return writeFile(bytes, new File(dir, fileName));
    }

    public static boolean writeBytesToPath(byte[] bytes, String path){
        return writeFile(bytes, new File(path));
    }

    /**
     * FileOutputStream truncates an existing file, so the bytes replace its whole content.
     */
    public static boolean writeFile(byte[] bytes, File file){
        if (file.isDirectory()) {
            return false;
        } else if (!file.exists() && !createFile(file)) {
            return false;
        } else {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                out.write(bytes);
                return true;
            } catch (Exception e) {
                logError(e);
                return false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        logError(e);
                    }
                }
            }
        }
    }
}
