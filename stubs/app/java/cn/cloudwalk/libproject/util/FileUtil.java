/*
 * Stand-in for the Cloudwalk liveness SDK's FileUtil (see Bulider): makes a directory with its parents.
 */
package cn.cloudwalk.libproject.util;

import java.io.File;

public class FileUtil {

    public static boolean mkDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
