/*
 * Splash screen that loads the index URL off the main thread and then routes. If the signature
 * check fails it just closes; otherwise it opens GuideActivity when the guide is due, or
 * MainActivity with the URL. Loading runs on the io scheduler and results come back on the main
 * thread, so onNext starts activities on the UI thread. Back presses are ignored while it waits.
 */
package com.belnelor.shopkeeper.view.splash;

import android.content.Intent;
import android.os.Bundle;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.base.view.BaseActivity;
import com.belnelor.shopkeeper.config.PreferenceStore;
import com.belnelor.shopkeeper.config.SignatureVerifier;
import com.belnelor.shopkeeper.config.WebResourceManager;
import com.belnelor.shopkeeper.view.MainActivity;
import com.belnelor.shopkeeper.view.guide.GuideActivity;

public class SplashActivity extends BaseActivity {

    @Override
    protected void initView() {
        hideNavigationBar();
        hideToolbar();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Load the index URL in the background, then route to the guide or the main page
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Runs on an io thread; an exception thrown here is delivered to onError.
                String indexUrl = WebResourceManager.getInstance(SplashActivity.this).getIndexUrl();
                emitter.onNext(indexUrl);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String indexUrl) {
                Intent intent;
                // The signature is checked on the main thread after the URL has loaded; a failing
                // check closes the app without opening any other screen.
                if (!SignatureVerifier.getInstance(SplashActivity.this).isSignatureValid()) {
                    finish();
                    return;
                }
                // The guide path passes no URL, since GuideActivity loads it itself when its next
                // button is tapped.
                if (PreferenceStore.getInstance(SplashActivity.this).isShowGuide()) {
                    intent = new Intent(SplashActivity.this, GuideActivity.class);
                } else {
                    intent = new Intent(SplashActivity.this, MainActivity.class);
                    intent.putExtra("url", indexUrl);
                }
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                // No index URL: the splash closes rather than wait with back disabled.
                finish();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Left empty so back presses are swallowed and the user cannot leave before routing finishes.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }
}
