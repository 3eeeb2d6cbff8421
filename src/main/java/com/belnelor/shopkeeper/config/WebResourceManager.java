/*
 * Keeps the app's bundled front-end web package, or a downloaded replacement, unpacked under a
 * private webview folder, and builds the file URL of its index.html. The bundled zip is found
 * among the root assets at construction. getIndexUrl compares the stored remote version with the
 * bundled one, then either checks the recorded package against its md5 or falls back to unpacking
 * the bundled zip. downloadAndInstall fetches a new zip, checks its md5, unzips it and removes the
 * previous package. The package name, the version and the md5 of the extracted folder are kept in
 * PreferenceStore, and every URL built also updates baseUrl.
 */
package com.belnelor.shopkeeper.config;

import android.content.Context;
import android.text.TextUtils;

import com.belnelor.shopkeeper.MainApplication;
import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.base.util.FileHashUtils;
import com.belnelor.shopkeeper.base.util.FileUtil;
import com.belnelor.shopkeeper.base.util.LogUtil;
import com.belnelor.shopkeeper.base.util.ZipUtils;
import com.belnelor.shopkeeper.download.FileDownloader;
import com.belnelor.shopkeeper.download.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 前端web资源管理
 */
public class WebResourceManager {

    /**
     * Created lazily by getInstance; volatile so the double-checked lock publishes a fully
     * constructed object.
     */
    private static volatile WebResourceManager instance;

    private Context context;

    private String webDir;  // /data/data/包名/files/webview
    /**
     * Name of the first root asset starting with loan-V, e.g. loan-V1.2.0.zip; it stays null, as
     * does assetVersion, if no asset matches.
     */
    private String assetZipName;
    private String assetVersion;

    /**
     * Folder URL with a trailing separator, set as a side effect of buildIndexUrl; null until a
     * URL has been built.
     */
    private String baseUrl;

    public WebResourceManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        scanAssets();
    }

    /**
     * Only the first call's context is used; once the instance exists, later arguments are
     * ignored.
     */
    public static WebResourceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new WebResourceManager(context);
                }
            }
        }
        return instance;
    }

    private void scanAssets() {
        webDir = context.getFilesDir().getPath() + File.separator + "webview";
        try {
            String[] assets = context.getAssets().list("");
            for (String asset : assets) {
                if (asset.startsWith("loan-V")) {
                    assetZipName = asset;
                    // Example: loan-V1.2.0.zip becomes 1.2.0, the version compared in getIndexUrl.
                    assetVersion = asset.replace("loan-V", "");
                    assetVersion = assetVersion.replace(".zip", "");
                    return;
                }
            }
        } catch (IOException e) {
            LogUtil.logError(e);
        }
    }

    /**
     * Replaces everything under webDir with the bundled zip and returns its name on success, or
     * null on any failure.
     */
    private String unpackAsset() {
        InputStream is = null;
        // 返回包里自带的zip名称
        String dir = null;
        try {
            // 先还原包里面配置文件的版本信息
            PreferenceStore.getInstance(context).setWebName(null);
            PreferenceStore.getInstance(context).setWebMd5(null);
            PreferenceStore.getInstance(context).setWebVersion(null);
            // 删除下载的文件
            FileUtil.deleteRecursively(webDir);

            String name = stripZipSuffix(getAssetZipName());
            is = context.getAssets().open(getAssetZipName());
            if (ZipUtils.unzipStream(is, webDir)) {
                // 获取解压文件md5已校验文件内容
                String md5 = FileHashUtils.computeMd5(webDir, name);
                // Only the md5 is stored; name and version stay cleared, so later calls resolve
                // both to the bundled values.
                PreferenceStore.getInstance(context).setWebMd5(md5);
                dir = getAssetZipName();
            } else {
                // Removes whatever a failed extraction left behind, so the method returns null
                // with an empty folder.
                FileUtil.deleteRecursively(webDir);
            }
        } catch (Exception e) {
            LogUtil.logError(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtil.logError(e);
                }
            }
        }
        return dir;
    }

    public String getAssetVersion() {
        return assetVersion;
    }

    // 返回zip文件名称，没有则返回包里自带的
    public String getCurrentZipName() {
        String zipName = PreferenceStore.getInstance(context).getWebName();
        return TextUtils.isEmpty(zipName) ? assetZipName : zipName;
    }

    // 返回前端文件目录
    public String getCurrentDir() {
        String zipName = getCurrentZipName();
        // Example: zip loan-V1.2.0.zip gives webDir/loan-V1.2.0/ with a trailing separator.
        StringBuilder sb = new StringBuilder(webDir);
        sb.append(File.separator).append(stripZipSuffix(zipName)).append(File.separator);
        return sb.toString();
    }

    /**
     * Returns the index.html URL of the package to show, repairing or replacing the local files
     * first; returns null if no package could be unpacked.
     */
    public String getIndexUrl() {
        String zipName = getCurrentZipName();
        String md5 = PreferenceStore.getInstance(context).getWebMd5();
        // Falls back to the bundled version when no download has been recorded, which makes the
        // comparison below come out equal.
        String remoteVersion = getLatestVersion();

        boolean isRemoteVersionNewer = false;
        try {
            // Parts are compared as numbers from left to right, over the bundled version's parts:
            // remote 1.2.0 against bundled 1.1.5 stops at the second part as newer; remote 1.0
            // against 1.1 stops there as older.
            String[] remoteVersions = remoteVersion.split("\\.");
            String[] localVersions = getAssetVersion().split("\\.");
            int i = 0;
            for (; i < localVersions.length; i++) {
                int remoteVersionNum = Integer.valueOf(remoteVersions[i]);
                int localVersionNum = Integer.valueOf(localVersions[i]);
                if (remoteVersionNum > localVersionNum) {
                    // 远端版本更新
                    isRemoteVersionNewer = true;
                    break;
                } else if (remoteVersionNum < localVersionNum) {
                    // 本地版本更新
                    break;
                }
            }
            if (i == localVersions.length) {
                // 版本相同时同样使用远端版本
                isRemoteVersionNewer = true;
            }
        } catch (Exception e) {
            // A non-numeric part, a null version, or a remote version with fewer parts than the
            // bundled one ends here with the flag still false, so the bundled zip is unpacked.
            LogUtil.logError(e);
        }

        String dir = stripZipSuffix(zipName);
        if (isRemoteVersionNewer) {
            // On a first run nothing is stored: zipName is the bundled name and md5 is null, so
            // isVersionValid finds no extracted folder and no zip in webDir, returns false, and
            // the bundled zip is unpacked.
            if (!isVersionValid(zipName, remoteVersion, md5)) {
                // remoteWeb版本文件不存在或被替换掉，解压包里自带的版本
                dir = unpackAsset();
            }
        } else {
            // 本地版本不比包里面的还更新，解压包里自带的版本
            dir = unpackAsset();
        }

        if (!TextUtils.isEmpty(dir)) {
            // unpackAsset returns the zip name, so the suffix is stripped again; stripping an
            // already stripped name changes nothing.
            dir = stripZipSuffix(dir);
            return buildIndexUrl(dir);
        }
        return null;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    // 获取远程的前端资源版本
    public String getLatestVersion() {
        String remoteWebVersion = PreferenceStore.getInstance(context).getWebVersion();
        return TextUtils.isEmpty(remoteWebVersion) ? assetVersion : remoteWebVersion;
    }

    // 解压zip并保存相关配置信息
    private boolean installZip(String zipName, String version) {
        // The zip must already sit in webDir, where downloadAndInstall saves it; if it is missing,
        // nothing is changed and false is returned.
        File zip = new File(webDir, zipName);
        if (zip.exists()) {
            boolean result;
            String folderName = stripZipSuffix(zipName);
            // 删除解压后的同名文件夹
            FileUtil.deleteRecursively(webDir, folderName);

            // Extraction starts from an emptied folder, so the md5 below covers only this zip's
            // files.
            result = ZipUtils.unzipFile(zip, webDir);
            if (result) {
                // 解压成功后获取解压文件的md5
                String md5 = FileHashUtils.computeMd5(webDir, folderName);
                // 把版本信息、md5信息缓存
                PreferenceStore.getInstance(context).setWebName(zipName);
                PreferenceStore.getInstance(context).setWebVersion(version);
                // The md5 is of the extracted folder, not the zip, so isVersionValid can later
                // check the files on disk.
                PreferenceStore.getInstance(context).setWebMd5(md5);
            } else {
                // On failure both the zip and any partial folder are removed, so a retry has to
                // download again.
                FileUtil.deleteRecursively(webDir, zipName);
                FileUtil.deleteRecursively(webDir, folderName);
            }
            return result;
        }
        return false;
    }

    // 去掉压缩包的后缀名，返回文件夹名称
    private String stripZipSuffix(String zip) {
        // Replaces every .zip occurrence, not only a trailing one: a.zip.zip becomes a, and a null
        // name throws NullPointerException.
        return zip.replace(".zip", "");
    }

    public String getAssetZipName() {
        return assetZipName;
    }

    /**
     * 下载zip包，解压，验证正确性
     * @param remoteUrl 远程ZIP URL
     * @param newVersion 远程的前端版本
     * @param zipName    ZIP包名
     * @param md5        ZIP的md5
     * @param listener   回调接口
     * @return file://data/data/{pkgName}/files/webview/{name}/index.html
     */
    public String downloadAndInstall(
            String remoteUrl, String newVersion, String zipName, String md5, ProgressListener listener
    ) {
        // Both the zip and its folder must resolve inside webDir, so names such as ../x.zip, or an
        // empty name, are rejected before any download.
        if (!isInWebDir(zipName) || !isInWebDir(stripZipSuffix(zipName))) {
            MainApplication.getInstance().showToast(R.string.file_invalid);
            return null;
        }
        // Read before installing, since installZip overwrites the stored name that
        // getCurrentZipName reads.
        String oldZipName = getCurrentZipName();
        boolean isDownLoaded = FileDownloader.downloadFile(remoteUrl, webDir, zipName, listener);
        String dir = null;
        if (isDownLoaded) {
            // 下载成功，判断文件md5和远程给的md5是否一致
            String fileMd5 = FileHashUtils.getMd5(webDir, zipName);
            // The expected md5 is checked against the downloaded zip itself; the md5 stored later
            // is of the extracted folder.
            if (md5.equals(fileMd5)) {
                // 解压下载的zip包
                if (installWithoutMd5Check(zipName, newVersion)) {
                    dir = stripZipSuffix(zipName);
                    // 返回前端首页路径
                    dir = buildIndexUrl(dir);
                    // 删除之前下载的版本（同名即刚安装的版本，保留）
                    if (!zipName.equals(oldZipName)) {
                        // The old name can be the bundled zip name, in which case its extracted
                        // folder is removed the same way.
                        removeVersion(oldZipName);
                    }
                }
            } else {
                MainApplication.getInstance().showToast(R.string.file_invalid);
                FileUtil.deleteRecursively(webDir, zipName);
            }
        } else {
            MainApplication.getInstance().showToast(R.string.download_failed);
            // As with a wrong md5, the zip is deleted on this path, so installZip cannot later
            // unzip it.
            FileUtil.deleteRecursively(webDir, zipName);
        }
        return dir;
    }

    // 判断名称对应的文件是否位于前端文件目录之内
    private boolean isInWebDir(String name) {
        if (TextUtils.isEmpty(name)) return false;
        try {
            String base = new File(webDir).getCanonicalPath();
            String path = new File(webDir, name).getCanonicalPath();
            // Empty names are rejected above, and the trailing separator makes webDir itself and
            // sibling folders such as webview2 fail this test.
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            LogUtil.logError(e);
            return false;
        }
    }

    private String buildIndexUrl(String dir) {
        StringBuffer sb = new StringBuffer("file://");
        sb.append(webDir).append(File.separator).append(dir).append(File.separator);
        baseUrl = sb.toString();
        return sb.append("index.html").toString();
    }

    private void removeVersion(String oldZipName) {
        FileUtil.deleteRecursively(webDir, oldZipName);
        String folderName = stripZipSuffix(oldZipName);
        FileUtil.deleteRecursively(webDir, folderName);
    }

    /**
     * True when the extracted folder matches the recorded md5, or has just been reinstalled from
     * its zip in webDir; an empty name or version gives false.
     */
    private boolean isVersionValid(String name, String version, String md5) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(version)) return false;

        String dir = stripZipSuffix(name);
        File folder = new File(webDir, dir);
        if (!folder.exists() || TextUtils.isEmpty(md5)) {   // 如果文件夹不存在，md5不存在，则重新解压
            return installZip(name, version);
        } else {    // 校验已有文件的完整性
            // A mismatch means the files on disk differ from those recorded, so the package is
            // unpacked again from its zip.
            String fileMd5 = FileHashUtils.computeMd5(folder);
            if (!md5.equals(fileMd5)) {
                return installZip(name, version);
            }
            return true;
        }
    }

    // 不校验md5，直接解压zip包
    private boolean installWithoutMd5Check(String zipName, String version) {
        return isVersionValid(zipName, version, null);
    }
}
