package com.belnelor.shopkeeper.thirdpart.umeng;

import android.content.Context;
import android.webkit.WebView;

import com.belnelor.shopkeeper.base.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Hands the page's analytics calls to the analytics SDK. A page calls
 * umanalytics:{"functionName":"onEvent","arguments":["eventId", ...]}; events (with a label or
 * parameters) and page begin/end are understood.
 */
public class UMHBAnalyticsSDK {

    private static UMHBAnalyticsSDK instance;

    private final Context context;

    private UMHBAnalyticsSDK(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMHBAnalyticsSDK getInstance(Context context) {
        if (instance == null) {
            instance = new UMHBAnalyticsSDK(context);
        }
        return instance;
    }

    public void execute(String url, WebView webView) {
        try {
            JSONObject call = new JSONObject(url.substring(url.indexOf(':') + 1));
            String function = call.optString("functionName");
            JSONArray args = call.optJSONArray("arguments");
            if (args == null) {
                args = new JSONArray();
            }
            Map<String, String> params = new HashMap<>();
            switch (function) {
                case "onEvent":
                    MobclickAgent.onEvent(context, args.getString(0), params);
                    break;
                case "onEventWithLabel":
                    params.put("label", args.optString(1));
                    MobclickAgent.onEvent(context, args.getString(0), params);
                    break;
                case "onEventWithParameters":
                    JSONObject json = args.optJSONObject(1);
                    if (json != null) {
                        Iterator<String> keys = json.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            params.put(key, json.optString(key));
                        }
                    }
                    MobclickAgent.onEvent(context, args.getString(0), params);
                    break;
                case "onPageBegin":
                    MobclickAgent.onPageStart(args.getString(0));
                    break;
                case "onPageEnd":
                    MobclickAgent.onPageEnd(args.getString(0));
                    break;
                default:
                    LogUtil.logWarn("UMHBAnalyticsSDK unknown call " + function);
                    break;
            }
        } catch (Exception e) {
            LogUtil.logError(e);
        }
    }
}
