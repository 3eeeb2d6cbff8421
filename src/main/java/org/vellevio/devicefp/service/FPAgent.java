/*
 * Static facade that turns app calls into Intents for FPService. Each public entry checks its
 * arguments and throws FPException on a failed check. It then puts a "startInt" code on an Intent
 * (0 init, 1 event, 2 login, 3 track data) along with the call's extras, starts the service, and
 * binds it through one shared connection. A callback or root URL is held in a static field while
 * no binder is set. Once setBinder has stored a binder, those setters hand the value straight to
 * it and clear the field.
 */
package org.vellevio.devicefp.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.text.TextUtils;

import org.vellevio.devicefp.DebugLog;
import org.vellevio.devicefp.FPServiceConnection;
import org.vellevio.devicefp.exception.FPException;
import org.vellevio.devicefp.inter.FPCallback;

public class FPAgent {

    /**
     * Pending root URL. It is non-null only between setRootUrl and its delivery to a binder, or
     * when set directly through setRootUrlValue.
     */
    private static String rootUrl = null;
    /**
     * Pending callback, held under the same rule as rootUrl.
     */
    private static FPCallback callback = null;
    /**
     * Binder reference. It changes only through setBinder and is null until then.
     */
    private static FPService.FPBinder binder = null;
    /**
     * A single connection instance is reused for every bindService call in this class.
     */
    private static ServiceConnection serviceConnection = new FPServiceConnection();

    private FPAgent() {}

    /**
     * 初始化
     *
     * @param context 应用上下文
     * @param appNum 访问编码
     * @param url 以 "url" 传给服务的参数
     */
    public static void init(Context context, String appNum, String url) {
        if (context == null || TextUtils.isEmpty(appNum) || TextUtils.isEmpty(url)) {
            throw new FPException("necessary param is null");
        }
        // Trimming happens after the emptiness check, so the values sent are free of surrounding
        // whitespace.
        appNum = appNum.trim();
        url = url.trim();
        DebugLog.debug("FPAgent." + "init" + "()");

        // Starting and binding go through the application context rather than the caller's
        // component context.
        context = context.getApplicationContext();
        Intent intent = new Intent(context, FPService.class);
        intent.putExtra("startInt", 0);
        intent.putExtra("app_num", appNum);
        intent.putExtra("url", url);
        context.startService(intent);
        // The bind Intent carries no extras; the init data travels only with the startService
        // Intent.
        context.bindService(new Intent(context, FPService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 设置注册回调
     *
     * @param callback 回调
     */
    public static void setCallback(FPCallback callback) {
        if (callback == null) {
            throw new FPException("necessary param is null");
        }
        // The callback is stored first. If a binder already exists, it is forwarded at once and
        // the pending field is reset to null.
        FPAgent.callback = callback;
        if (binder != null) {
            binder.setCallback(callback);
            FPAgent.callback = null;
        }
    }

    /**
     * 设置服务器根路径
     *
     * @param context 上下文
     * @param rootUrl 服务器根路径
     */
    public static void setRootUrl(Context context, String rootUrl) {
        if (context == null || TextUtils.isEmpty(rootUrl)) {
            throw new FPException("necessary param is null");
        }

        // 删除多余的/
        while (rootUrl != null && rootUrl.length() > 0 && rootUrl.lastIndexOf("/") == rootUrl.length() - 1) {
            rootUrl = rootUrl.substring(0, rootUrl.length() - 1);
        }

        // 校验格式是否正确
        if (TextUtils.isEmpty(rootUrl)) {
            throw new FPException("rootUrl format err");
        }

        FPAgent.rootUrl = rootUrl;
        // With a binder the value goes to it directly. Without one, the service is started and
        // bound with no extras, and the value stays in the static field.
        if (binder != null) {
            binder.setRootUrl(rootUrl);
            FPAgent.rootUrl = null;
        } else {
            Context applicationContext = context.getApplicationContext();
            applicationContext.startService(new Intent(applicationContext, FPService.class));
            applicationContext.bindService(new Intent(applicationContext, FPService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 触发事件
     *
     * @param context 应用上下文
     * @param scene 触发场景
     *
     * @param user_name 触发业务场景登录名
     */
    public static void onEvent(Context context, Integer scene, String user_name) {
        if (context == null || scene == null) {
            throw new FPException("necessary param is null");
        }
        // The short overload sends the literal key "NULL" and no optional identifiers, so none of
        // those extras are added.
        startEventService("NULL", context, scene, user_name, null, null, null, null, null);
    }

    /**
     * 触发事件
     *
     * @param context 应用上下文
     * @param scene 触发场景
     * @param user_name 用户标志 1
     * @param ser_num1 用户标志 2
     * @param ser_num2 用户标志 3
     * @param ser_num3 用户标志 4
     * @param applyId 设置 applyId
     * @param version 设置版本号
     */
    public static void onEvent(Context context, Integer scene, String user_name, String ser_num1, String ser_num2, String ser_num3, String applyId, String version) {
        if (context == null || scene == null) {
            throw new FPException("necessary param is null");
        }
        // Same path as the short overload, but it also passes the optional identifiers, applyId
        // and version.
        startEventService("NULL", context, scene, user_name, ser_num1, ser_num2, ser_num3, applyId, version);
    }

    /**
     * 登陆事件
     *
     * @param context 应用上下文
     * @param login_result 登录结果，只能为0或1
     */
    public static void onLogin(Context context, Integer login_result) {
        if (context == null || login_result == null) {
            throw new FPException("necessary param is null");
        }
        // Only 0 and 1 pass; for example, 2 throws even though it is non-null.
        if (login_result != 0 && login_result != 1) {
            throw new FPException("loginRst should be 0 or 1.");
        }
        context = context.getApplicationContext();
        Intent intent = new Intent(context, FPService.class);
        intent.putExtra("startInt", 2);
        intent.putExtra("loginRst", login_result);
        context.startService(intent);
        context.bindService(new Intent(context, FPService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 设置参数追踪
     *
     * @param context 上下文
     * @param trackData 跟踪数据
     * @param ser_num1 用户标志1
     * @param ser_num2 用户标志2
     * @param ser_num3 用户标志3
     * @param applyId 客户端的申请信息编码
     * @param version 版本号
     */
    public static void sendTrackData(Context context, String trackData, String ser_num1, String ser_num2, String ser_num3, String applyId, String version) {
        if (context == null || TextUtils.isEmpty(trackData)) {
            throw new FPException("necessary param is null");
        }
        context = context.getApplicationContext();
        Intent intent = new Intent(context, FPService.class);
        intent.putExtra("startInt", 3);
        intent.putExtra("trackData", trackData);

        // Empty optional values are left out rather than sent as empty strings. The keys here are
        // "serNum1" to "serNum3", unlike the "ser_num1" to "ser_num3" keys that startEventService
        // uses.
        if (!TextUtils.isEmpty(ser_num1)) {
            intent.putExtra("serNum1", ser_num1);
        }
        if (!TextUtils.isEmpty(ser_num2)) {
            intent.putExtra("serNum2", ser_num2);
        }
        if (!TextUtils.isEmpty(ser_num3)) {
            intent.putExtra("serNum3", ser_num3);
        }
        if (!TextUtils.isEmpty(applyId)) {
            intent.putExtra("applyId", applyId);
        }
        if (!TextUtils.isEmpty(version)) {
            intent.putExtra("version", version);
        }

        context.startService(intent);
        context.bindService(new Intent(context, FPService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Both onEvent overloads use this method. The scene becomes a string extra, for example 7
     * becomes "7". Each non-empty optional value is trimmed before it is added. orgLocalKey must
     * be non-null because it is trimmed unconditionally.
     */
    private static void startEventService(String orgLocalKey, Context context, Integer scene, String user_name, String ser_num1, String ser_num2, String ser_num3, String applyId, String version) {
        context = context.getApplicationContext();
        Intent intent = new Intent(context, FPService.class);
        intent.putExtra("startInt", 1);
        intent.putExtra("scene", String.valueOf(scene));
        if (!TextUtils.isEmpty(user_name)) {
            intent.putExtra("user_name", user_name.trim());
        }
        if (!TextUtils.isEmpty(ser_num1)) {
            intent.putExtra("ser_num1", ser_num1.trim());
        }
        if (!TextUtils.isEmpty(ser_num2)) {
            intent.putExtra("ser_num2", ser_num2.trim());
        }
        if (!TextUtils.isEmpty(ser_num3)) {
            intent.putExtra("ser_num3", ser_num3.trim());
        }
        if (!TextUtils.isEmpty(applyId)) {
            intent.putExtra("applyId", applyId.trim());
        }
        if (!TextUtils.isEmpty(version)) {
            intent.putExtra("version", version.trim());
        }
        intent.putExtra("org_local_key", orgLocalKey.trim());
        context.startService(intent);
        context.bindService(new Intent(context, FPService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public static FPService.FPBinder getBinder() {
        return binder;
    }

    public static String getRootUrl() {
        return rootUrl;
    }

    /**
     * Assigns the value directly and returns it, with no slash stripping and no forwarding to the
     * binder.
     */
    public static String setRootUrlValue(String rootUrl) {
        return FPAgent.rootUrl = rootUrl;
    }

    public static FPCallback getCallback() {
        return callback;
    }

    /**
     * Assigns the callback directly and returns it, skipping the null check and binder forwarding
     * in setCallback.
     */
    public static FPCallback setCallbackValue(FPCallback callback) {
        return FPAgent.callback = callback;
    }

    /**
     * Only stores the binder and returns it. Pending rootUrl or callback values are not pushed to
     * it here.
     */
    public static FPService.FPBinder setBinder(FPService.FPBinder binder) {
        return FPAgent.binder = binder;
    }

}
