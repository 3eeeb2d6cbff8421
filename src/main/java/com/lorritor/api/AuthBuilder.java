package com.lorritor.api;

import android.app.Activity;
import android.content.Intent;

import com.lorritor.component.AuthComponent;
import com.lorritor.net.ApiClient;
import com.lorritor.ui.SuperActivity;

/**
 * Entry of the SDK: holds the partner's order and signature, chains the components in the order
 * they are added and starts SuperActivity, which runs them and reports each through the listener.
 */
public class AuthBuilder {
    /**
     * These are static and shared: each start() overwrites them, so only the latest session's
     * values are visible.
     */
    public static String PARTNER_ORDER_NUMBER;
    public static String PUB_KEY;
    public static String SIGN_TIME;
    public static String SIGN;
    /** Issued by the server with the first OCR result; later requests carry it. */
    public static String PACKAGE_SESSION_ID;
    /** Notify URL of the component that runs now. */
    public static String URL_NOTIFY;
    /** The chain and listener of the last start(), read by SuperActivity. */
    public static AuthComponent firstComponent;
    public static OnResultListener onResultListener;

    private final String partnerOrderId;
    private final String pubKey;
    private final String signTime;
    private final String sign;
    private final OnResultListener listener;
    private AuthComponent first;
    private AuthComponent last;

    public AuthBuilder(String partnerOrderId, String pubKey, String signTime, String sign, OnResultListener listener) {
        this.partnerOrderId = partnerOrderId;
        this.pubKey = pubKey;
        this.signTime = signTime;
        this.sign = sign;
        this.listener = listener;
    }

    /**
     * Components run in the order added. Without any addFollow, firstComponent is null.
     */
    public AuthBuilder addFollow(AuthComponent component) {
        if (first == null) {
            first = component;
        } else {
            last.setNext(component);
        }
        last = component;
        return this;
    }

    public void start(Activity activity) {
        PARTNER_ORDER_NUMBER = partnerOrderId;
        PUB_KEY = pubKey;
        SIGN_TIME = signTime;
        SIGN = sign;
        // Cleared on each start, so no session id or notify URL from an earlier run is carried
        // over.
        PACKAGE_SESSION_ID = null;
        URL_NOTIFY = null;
        firstComponent = first;
        onResultListener = listener;
        // ApiClient is initialised before SuperActivity is launched.
        ApiClient.INSTANCE.init(activity);
        activity.startActivity(new Intent(activity, SuperActivity.class));
    }
}
