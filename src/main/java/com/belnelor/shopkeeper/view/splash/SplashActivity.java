package com.belnelor.shopkeeper.view.splash;

import android.content.Intent;
import android.os.Bundle;

import c.a.g;
import c.a.h;
import c.a.j;
import c.a.m.b.a_2;
import c.a.n.b_2;

import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.base.view.BaseActivity;
import com.belnelor.shopkeeper.config.PreferenceStore;
import com.belnelor.shopkeeper.config.SignatureVerifier;
import com.belnelor.shopkeeper.config.WebResourceManager;
import com.belnelor.shopkeeper.view.MainActivity;
import com.belnelor.shopkeeper.view.guide.GuideActivity;

/**
 * Entry screen with no routing controls of its own; it leaves as soon as the index URL has loaded.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void initView() {
        hideNavigationBar();
        hideToolbar();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Load the index URL in the background, then route to the guide or the main page
        c.a.f_2.a(new h<String>() {
            @Override
            public void a(g<String> emitter) throws Exception {
                String indexUrl = WebResourceManager.getInstance(SplashActivity.this).getIndexUrl();
                emitter.a(indexUrl);
            }
        }).b(c.a.t.a_2.b()).a(a_2.a()).a(new j<String>() {
            @Override
            public void a(b_2 d) {

            }

            @Override
            public void a(String indexUrl) {
                Intent intent;
                // An invalid signature closes the app here without opening either screen.
                if (!SignatureVerifier.getInstance(SplashActivity.this).isSignatureValid()) {
                    finish();
                    return;
                }
                // Only the main page gets the URL; the guide fetches it again itself when it
                // finishes.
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
            public void a(Throwable e) {

            }

            @Override
            public void a() {

            }
        });
    }

    /**
     * Left empty so the back button cannot close the splash screen while routing is pending.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }
}
