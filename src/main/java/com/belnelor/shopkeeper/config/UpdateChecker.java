/*
 * Checks the server for a newer app or web resource package and guides the user through the update
 * from a single Activity. checkVersion posts the current app version and the installed resource
 * version, showing a loading dialog while the request runs. The result, or the body of a 412
 * error, goes to handleVersion. A RESOURCE result opens the web-view dialog, whose confirm button
 * downloads and installs the package in the background and then opens MainActivity at the returned
 * index URL. Any other result shows an app-update dialog that launches MainActivity with the
 * update action and package URL. Running subscriptions live in one CompositeDisposable; after
 * dispose the checker must not be used again.
 */
package com.belnelor.shopkeeper.config;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;

import com.google.gson.Gson;
import com.belnelor.shopkeeper.MainApplication;
import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.base.util.DeviceInfo;
import com.belnelor.shopkeeper.base.util.LogUtil;
import com.belnelor.shopkeeper.base.view.dialog.LoadingDialog;
import com.belnelor.shopkeeper.download.ProgressListener;
import com.belnelor.shopkeeper.network.ApiClient;
import com.belnelor.shopkeeper.http.param.VersionParam;
import com.belnelor.shopkeeper.http.result.VersionResult;
import com.belnelor.shopkeeper.view.MainActivity;
import com.belnelor.shopkeeper.view.dialog.WebViewUpdateDialog;

import okhttp3.ResponseBody;

public class UpdateChecker {

    /**
     * Hosts every dialog and starts MainActivity; UI work is skipped once it is finishing.
     */
    private Activity activity;

    private LoadingDialog loadingDialog;
    private AlertDialog updateDialog;
    private WebViewUpdateDialog webViewDialog;

    /**
     * Non-null and not disposed while a check runs; checkVersion refuses to start another one
     * then.
     */
    private DisposableObserver<VersionResult> versionSubscriber;
    /**
     * Non-null and not disposed while a download runs; this blocks new downloads and also new
     * version checks.
     */
    private DisposableObserver<String> downloadSubscriber;

    /**
     * Removing an observer from this set also disposes it, which is what lets the next check or
     * download start.
     */
    private CompositeDisposable disposables;

    public UpdateChecker(Activity activity){
        this.activity = activity;
        disposables = new CompositeDisposable();
    }

    private LoadingDialog getLoadingDialog(){
        if(loadingDialog == null){
            // Created once and reused for every check from this checker.
            loadingDialog = new LoadingDialog(this.activity);
        }
        return loadingDialog;
    }

    private void hideLoading(){
        if(loadingDialog != null){
            loadingDialog.hideLoading();
        }
    }

    private void showUpdateDialog(final VersionResult result){
        if(isActivityAlive()){
            // An update dialog already on screen is left alone, so repeated checks do not stack
            // dialogs.
            if(updateDialog == null || !updateDialog.isShowing()){
                final String tip = result.getUpdateTip();
                boolean forceUpdate = result.isAppForceUpdate();
                // Optional updates get a cancel button and a default tip. Forced updates drop the
                // cancel button and cannot be closed with back or an outside tap, so the only way
                // out is the update button.
                if(!forceUpdate){
                    String content = TextUtils.isEmpty(tip) ? this.activity.getString(R.string.update_app_tip_1) : tip;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.CustomDialog);
                    builder.setTitle(R.string.new_version_found);
                    builder.setMessage(content);
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startUpdateActivity(result.getAppPath());
                        }
                    });
                    updateDialog = builder.create();
                }else {
                    String content = TextUtils.isEmpty(tip) ? this.activity.getString(R.string.update_app_tip_2) : tip;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.CustomDialog);
                    builder.setTitle(R.string.new_version_found);
                    builder.setMessage(content);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startUpdateActivity(result.getAppPath());
                        }
                    });
                    updateDialog = builder.create();
                }
                // Rebuilt on each call, so the buttons always use the newest result's package
                // path.
                updateDialog.show();
            }
        }
    }

    private void showLoading(){
        getLoadingDialog().showLoading();
    }

    private void downloadWebResource(final VersionResult result){
        // Ignores repeated confirm taps while a download is in flight.
        if(downloadSubscriber != null && !downloadSubscriber.isDisposed()){
            return;
        }
        downloadSubscriber = new DisposableObserver<String>() {
            @Override
            public void onNext(String indexUrl) {
                // Runs on the main thread because of observeOn. The dialog is closed before
                // MainActivity opens at the installed index URL.
                if(isActivityAlive()){
                    webViewDialog.dismiss();
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("url", indexUrl);
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onError(Throwable t) {
                if(isActivityAlive()){
                    // Removal disposes this observer, so a later confirm tap can start a fresh
                    // download.
                    disposables.remove(downloadSubscriber);
                    webViewDialog.dismiss();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int resId;
                            MainApplication app = MainApplication.getInstance();
                            // With no network the toast shows the network-error text; otherwise it
                            // shows the download-error text.
                            if(!app.isNetworkAvailable()){
                                resId = R.string.failure_network_error;
                            }else {
                                resId = R.string.download_web_resource_error;
                            }
                            app.showToast(resId);

                        }
                    });
                }
            }

            @Override
            public void onComplete() {
                // Disposing here unblocks both checkVersion and another download.
                disposables.remove(downloadSubscriber);
            }
        };
        disposables.add(downloadSubscriber);
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Runs on an io thread, because the subscribeOn nearest the source decides where
                // subscribe executes.
                WebResourceManager manager = WebResourceManager.getInstance(activity);
                ProgressListener listener = new ProgressListener() {
                    @Override
                    public void onProgress(int max, int progress) {
                        if(isActivityAlive() && webViewDialog != null){
                            // Integer percent; for example, 512 of 2048 gives 51200 / 2048 = 25.
                            final int percentage = progress * 100 / max;
                            // Progress arrives on the download thread, so the dialog update is
                            // posted to the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webViewDialog.setProgress(percentage);
                                }
                            });
                        }
                    }
                };
                // Blocks until the package is downloaded and installed. The returned index URL
                // goes to onNext, and a thrown exception is routed by Observable.create to
                // onError.
                String webResource = manager.downloadAndInstall(result.getAppPath(), result.getVersionName(), result.getResourceFileName(), result.getSign(), listener);
                emitter.onNext(webResource);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                // The later subscribeOn puts this on the main thread, so the dialog switches to
                // its progress view as the download is subscribed.
                webViewDialog.showDownloadView();
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(downloadSubscriber);
    }

    public void startUpdateActivity(String apkUrl){
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setAction("com.belnelor.shopkeeper.update");
        intent.putExtra("com.belnelor.shopkeeper.update.url", apkUrl);
        activity.startActivity(intent);
    }

    public void showWebViewDialog(final VersionResult result){
        if(isActivityAlive()){
            // One dialog per checker, reused across results.
            if(webViewDialog == null){
                webViewDialog = new WebViewUpdateDialog(this.activity);
            }

            // The force flag goes to the dialog. The click checks the activity again because it
            // may fire long after the dialog opened.
            webViewDialog.showChooseView(result.isAppForceUpdate(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isActivityAlive()){
                        downloadWebResource(result);
                    }
                }
            });
        }
    }

    /**
     * 检测版本
     * @param showLoading
     */
    public void checkVersion(final boolean showLoading){
        // Only one check runs at a time, and none runs while a resource download is in progress.
        if(versionSubscriber != null && !versionSubscriber.isDisposed()){
            return;
        }
        if(downloadSubscriber != null && !downloadSubscriber.isDisposed()){
            return;
        }

        versionSubscriber = new DisposableObserver<VersionResult>() {
            @Override
            public void onNext(VersionResult versionResult) {
                if(isActivityAlive()){
                    hideLoading();
                    // A null result, or one with no version name, means nothing newer. The toast
                    // appears only when showLoading is true, which marks a check the user started.
                    if(versionResult == null || TextUtils.isEmpty(versionResult.getVersionName())) {
                        if (showLoading) {
                            MainApplication.getInstance().showToast(R.string.latest_version);
                        }
                        return;
                    }
                    handleVersion(versionResult);
                }
            }

            @Override
            public void onError(Throwable e) {
                if(isActivityAlive()){
                    hideLoading();
                    int resId;
                    // The server can answer 412 with a VersionResult body, which is then handled
                    // like a normal update result.
                    if(e instanceof HttpException){
                        try {
                            int errorCode = ((HttpException) e).code();
                            ResponseBody body = ((HttpException) e).response().errorBody();
                            if(body != null){
                                // Reading the body can throw; the catch below logs the error and
                                // shows the failure toast for user-started checks.
                                String errorBody = body.string();
                                if(errorCode == 412){
                                    VersionResult result = new Gson().fromJson(errorBody, VersionResult.class);
                                    handleVersion(result);
                                }else if(showLoading){
                                    MainApplication.getInstance().showToast(R.string.check_version_failed);
                                }
                            }else {
                                if(showLoading){
                                    resId = R.string.check_version_failed;
                                    MainApplication.getInstance().showToast(resId);
                                }
                            }
                        }catch (Exception e2){
                            LogUtil.logError(e2);
                            if(showLoading){
                                resId = R.string.check_version_failed;
                                MainApplication.getInstance().showToast(resId);
                            }
                        }
                    }else {
                        // Errors that are not HTTP errors pick their toast text by connectivity,
                        // and only for user-started checks.
                        if(showLoading){
                            MainApplication app = MainApplication.getInstance();
                            if(!app.isNetworkAvailable()){
                                resId = R.string.failure_network_error;
                            }else {
                                resId = R.string.check_version_failed;
                            }
                            MainApplication.getInstance().showToast(resId);
                        }
                    }
                }
                // Both terminal paths remove the observer, which disposes it and lets the next
                // checkVersion go ahead.
                removeSubscriber(this);
            }

            @Override
            public void onComplete() {
                removeSubscriber(this);
            }
        };
        disposables.add(versionSubscriber);

        VersionParam params = new VersionParam();
        params.setAppName(DeviceInfo.appCode);
        params.setSourceType(DeviceInfo.platform);
        // The reported app version is fixed in code rather than read from the installed package.
        params.setVersion("4.7.2");
        // The installed resource version is read from WebResourceManager and sent with the app
        // version.
        params.setResourceVersion(WebResourceManager.getInstance(activity).getLatestVersion());

        ApiClient.getInstance().getPubService()
                .checkVersion(params)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(versionSubscriber);
    }

    private boolean isActivityAlive(){
        // False for a null activity or one that is finishing; every UI step checks this first.
        return activity != null && !activity.isFinishing();
    }

    public void dispose(){
        // Cancels any running check and download; their observers receive no further events.
        disposables.dispose();
        // Set to null, so checkVersion or downloadWebResource would throw afterwards;
        // removeSubscriber checks for this.
        disposables = null;
    }

    public void handleVersion(VersionResult result){
        String platform = result.getOperatingSystem();
        // Any other operating system value, including null, shows the app-update dialog.
        if("RESOURCE".equals(platform)){
            showWebViewDialog(result);
        }else {
            showUpdateDialog(result);
        }
    }

    private void removeSubscriber(DisposableObserver subscriber){
        if(disposables != null){
            disposables.remove(subscriber);
        }
    }
}
