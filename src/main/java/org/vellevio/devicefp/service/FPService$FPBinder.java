package org.vellevio.devicefp.service;

import android.os.Binder;
import android.text.TextUtils;

import org.vellevio.devicefp.inter.FPCallback;

/**
 * 接口 继承android Binder 来应用绑定到服务  帮助类 binder类
 */
public class FPService$FPBinder extends Binder {
    /**
     * The service that created this binder.
     */
    final FPService service;

    FPService$FPBinder(FPService service) {
        this.service = service;
    }

    /**
     * 设置服务回调，并把已缓存的数据交给回调处理
     */
    public void setCallback(FPCallback callback) {
        // A null callback is ignored. The existing callback and cached data stay as they are.
        if (callback == null) return;
        FPService.callback = callback;
        // Each cached item is delivered to the new callback and then cleared, so it is delivered
        // at most once. The order is fixed: result, event, message, data.
        if (!TextUtils.isEmpty(FPService.cachedResult)) {
            FPService.notifyResult(FPService.getInstance(), FPService.cachedResult);
            FPService.setCachedResult((String) null);
        }
        if (!TextUtils.isEmpty(FPService.cachedEvent)) {
            // The event is replayed with its saved arguments and extras. All three are cleared
            // together afterwards.
            FPService.notifyEvent(FPService.getInstance(), FPService.cachedEvent, FPService.cachedEventArgs, FPService.cachedEventExtras);
            FPService.cachedEvent = null;
            FPService.cachedEventArgs = null;
            FPService.cachedEventExtras = null;
        }
        if (!TextUtils.isEmpty(FPService.cachedMessage)) {
            FPService.notifyMessage(FPService.getInstance(), FPService.cachedMessage);
            FPService.cachedMessage = null;
        }
        if (!TextUtils.isEmpty(FPService.cachedData)) {
            // Data and its extras are delivered together and cleared together.
            FPService.notifyData(FPService.getInstance(), FPService.cachedData, FPService.cachedDataExtras);
            FPService.cachedData = null;
            FPService.cachedDataExtras = null;
        }
    }

    /**
     * 设置服务根目录的设置
     */
    public void setRootUrl(String rootUrl) {
        // Stored without any checks. FPAgent.setRootUrl performs the trimming and validation
        // before calling this.
        FPService.rootUrl = rootUrl;
    }
}
