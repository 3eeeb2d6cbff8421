package com.belnelor.shopkeeper.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip (a stream or a file) into a folder; entries that would land outside it fail the
 * whole unpack.
 */
public class ZipUtils {

    public static boolean unzipFile(File zip, String dir) {
        try (InputStream in = new FileInputStream(zip)) {
            return unzipStream(in, dir);
        } catch (IOException e) {
            LogUtil.logError(e);
            return false;
        }
    }

    public static boolean unzipStream(InputStream in, String dir) {
        try {
            File target = new File(dir);
            if (!target.isDirectory() && !target.mkdirs()) {
                return false;
            }
            String base = target.getCanonicalPath() + File.separator;
            ZipInputStream zis = new ZipInputStream(in);
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(target, entry.getName());
                if (!file.getCanonicalPath().startsWith(base)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            LogUtil.logError(e);
            return false;
        }
    }
}
