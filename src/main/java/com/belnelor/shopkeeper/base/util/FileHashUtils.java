package com.belnelor.shopkeeper.base.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * MD5 of a file, of a whole folder (its files' relative paths and contents, in path order), of a
 * string; Base64 of bytes.
 */
public class FileHashUtils {

    public static String computeMd5(String dir, String folder) {
        return computeMd5(new File(dir, folder));
    }

    public static String computeMd5(File folder) {
        // Null for a missing folder or a plain file; an empty folder gives the MD5 of no input.
        if (!folder.isDirectory()) {
            return null;
        }
        try {
            List<String> paths = new ArrayList<>();
            listFiles(folder, "", paths);
            // Sorted because listFiles gives no set order, and the hash must not depend on it.
            Collections.sort(paths);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            for (String path : paths) {
                // The relative path, like "img/a.png", is hashed with each file, so renaming or
                // moving a file changes the hash too.
                digest.update(path.getBytes(StandardCharsets.UTF_8));
                update(digest, new File(folder, path));
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            LogUtil.logError(e);
            return null;
        }
    }

    public static String getMd5(String dir, String fileName) {
        File file = new File(dir, fileName);
        if (!file.isFile()) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            update(digest, file);
            return toHex(digest.digest());
        } catch (Exception e) {
            LogUtil.logError(e);
            return null;
        }
    }

    public static String hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // String.valueOf turns null into "null", so a null text hashes like that word.
            return toHex(digest.digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LogUtil.logError(e);
            return null;
        }
    }

    public static String toBase64(byte[] bytes) {
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static void listFiles(File dir, String prefix, List<String> paths) {
        File[] files = dir.listFiles();
        // An unreadable directory adds nothing instead of failing the whole hash.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String path = prefix + file.getName();
            if (file.isDirectory()) {
                listFiles(file, path + "/", paths);
            } else {
                paths.add(path);
            }
        }
    }

    private static void update(MessageDigest digest, File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masked so negative bytes print as two hex digits, e.g. -1 gives "ff"; 16 MD5 bytes
            // give 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
