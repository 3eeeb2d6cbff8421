package com.belnelor.shopkeeper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import com.belnelor.shopkeeper.base.util.DeviceInfo;
import com.belnelor.shopkeeper.base.util.LogUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.vellevio.devicefp.service.FPAgent;

import java.util.List;

/**
 * The app: toasts from any thread, the network state, the system camera, the WeChat API, and the
 * safety warning shown when the app leaves the screen while a page is open.
 */
public class MainApplication extends Application {

    /**
     * Set in onCreate; null before the application is created.
     */
    private static MainApplication instance;

    private Handler mainHandler;
    private IWXAPI wxApi;
    private boolean safetyEnabled;
    private int startedActivities;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        registerActivityLifecycleCallbacks(new SafetyCallbacks());
        try {
            // A failing init is only logged, so start-up goes on without it.
            FPAgent.init(this, DeviceInfo.appCode, getString(R.string.setting_fp_server_url));
        } catch (Exception e) {
            LogUtil.logError(e);
        }
    }

    public void showToast(final int resId) {
        // Shown directly on the main thread, otherwise posted there, since a Toast needs a looper
        // thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainApplication.this, resId, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Null info means no network; isConnected means usable now, not still connecting.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * While enabled, leaving the screen (no activity of the app started any more) warns that the
     * app now runs in the background.
     */
    public void setSafetyEnabled(boolean enabled) {
        this.safetyEnabled = enabled;
    }

    /**
     * The package of the system's own camera app, or null when there is none.
     */
    public String getCameraPackage() {
        // MATCH_DEFAULT_ONLY keeps activities that accept an implicit intent; the first
        // preinstalled match wins and user-installed cameras are skipped.
        List<ResolveInfo> cameras = getPackageManager().queryIntentActivities(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : cameras) {
            ApplicationInfo app = info.activityInfo.applicationInfo;
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return info.activityInfo.packageName;
            }
        }
        return null;
    }

    /**
     * Created and registered once, on first use; synchronized so two threads never register twice.
     */
    public synchronized IWXAPI getWxApi() {
        if (wxApi == null) {
            String appId = getString(R.string.wechat_app_id);
            wxApi = WXAPIFactory.createWXAPI(this, appId, true);
            wxApi.registerApp(appId);
        }
        return wxApi;
    }

    private class SafetyCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            // Counts started activities, not resumed ones, so moving between the app's own screens
            // never drops it to zero.
            startedActivities++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
            // At zero no screen of the app is visible; a finishing activity, as after back or
            // finish(), gives no warning.
            if (startedActivities == 0 && safetyEnabled && !activity.isFinishing()) {
                showToast(R.string.app_in_background);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
