package com.belnelor.shopkeeper.view;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.belnelor.jsbridge.base.PermissionCallback;
import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.base.util.LogUtil;
import com.belnelor.shopkeeper.base.view.dialog.LoadingDialog;
import com.belnelor.shopkeeper.config.PreferenceStore;
import com.belnelor.shopkeeper.download.FileDownloader;
import com.belnelor.shopkeeper.http.result.VersionResult;
import com.belnelor.shopkeeper.jsbridge.JsWebViewActivity;
import com.belnelor.shopkeeper.service.SafetyService;

import java.io.File;
import java.util.List;

/**
 * The main web page. Besides a "url" to show it takes two actions: close (ends the app) and update
 * (downloads the APK named by the update url extra and hands it to the installer). It checks the
 * version once it is up.
 */
public class MainActivity extends JsWebViewActivity {

    public static final String ACTION_CLOSE = "com.belnelor.shopkeeper.close";
    public static final String ACTION_UPDATE = "com.belnelor.shopkeeper.update";
    public static final String EXTRA_UPDATE_URL = "com.belnelor.shopkeeper.update.url";

    private LoadingDialog loadingDialog;
    private boolean versionChecked;

    @Override
    public void initData(Intent intent) {
        String action = intent.getAction();
        if (ACTION_CLOSE.equals(action)) {
            closeApp();
        } else if (ACTION_UPDATE.equals(action)) {
            downloadApk(intent.getStringExtra(EXTRA_UPDATE_URL));
        } else if (intent.getStringExtra("url") != null) {
            super.initData(intent);
            if (!versionChecked) {
                versionChecked = true;
                requestPhonePermission(true);
                getDialogHelper().checkVersion(false);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initData(intent);
    }

    /**
     * The page asks for a version check; with showResult it also says when the app is current.
     */
    public void setShowResult(boolean showResult) {
        getDialogHelper().checkVersion(showResult);
    }

    public void showVersionUpdate(VersionResult result) {
        getDialogHelper().handleVersion(result);
    }

    /**
     * Asks for the phone state once the user agreed in the page; quiet skips the tip on denial.
     */
    public void requestPhonePermission(final boolean quiet) {
        if (!PreferenceStore.getInstance(this).isPermissionGranted()) {
            return;
        }
        requestPermission(Manifest.permission.READ_PHONE_STATE, new PermissionCallback() {
            @Override
            public void onSuccess() {
                LogUtil.logInfo("MainActivity phone state granted");
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                if (!quiet) {
                    showTip(R.string.permission_phone_deny);
                }
            }
        });
    }

    private void closeApp() {
        stopService(new Intent(this, SafetyService.class));
        finishAffinity();
    }

    private void downloadApk(final String apkUrl) {
        if (apkUrl == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showLoading();
        final File dir = new File(getExternalCacheDir(), "download");
        final String name = Uri.parse(apkUrl).getLastPathSegment();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean done = FileDownloader.downloadFile(apkUrl, dir.getPath(), name, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.hideLoading();
                        if (done) {
                            installApk(new File(dir, name));
                        } else {
                            showTip(R.string.download_failed);
                        }
                    }
                });
            }
        }).start();
    }

    private void installApk(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
