/*
 * Runs a check every five seconds while the service is alive. Each tick asks whether a debugger is
 * attached and, if so, starts MainActivity with a custom close action. The timer is created in
 * onCreate and disposed in onDestroy. Binding throws, so the service works only when started.
 */
package com.belnelor.shopkeeper.service;

import android.app.Service;
import android.content.Intent;
import android.os.Debug;
import android.os.IBinder;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import com.belnelor.shopkeeper.base.util.LogUtil;
import com.belnelor.shopkeeper.view.MainActivity;

import io.reactivex.annotations.NonNull;

import java.util.concurrent.TimeUnit;

public class SafetyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private DisposableObserver<Long> debugTimer;

    @Override
    public void onCreate() {
        super.onCreate();
        debugTimer = new DisposableObserver<Long>() {
            @Override
            public void onNext(@NonNull Long aLong) {
                checkDebugger();
            }

            @Override
            public void onError(@NonNull Throwable throwable) {

            }

            @Override
            public void onComplete() {

            }
        };
        // interval emits on RxJava's computation scheduler, so checkDebugger runs off the main
        // thread, and the first tick comes after five seconds rather than at once.
        Observable.interval(5L, TimeUnit.SECONDS).subscribe(debugTimer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (debugTimer != null) {
            debugTimer.dispose();
        }
    }

    // 连接了调试器时通知 MainActivity 关闭应用
    private void checkDebugger() {
        LogUtil.logInfo("SafetyService.checkDebug");
        if (Debug.isDebuggerConnected()) {
            LogUtil.logInfo("SafetyService.checkDebug close app");
            Intent intent = new Intent(SafetyService.this, MainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a service context,
            // which has no task of its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("com.belnelor.shopkeeper.close");
            startActivity(intent);
        }
    }
}
