package com.belnelor.shopkeeper.jsbridge.handlers;

import android.content.Intent;
import android.text.TextUtils;

import com.belnelor.jsbridge.plugin.PagePlugin;
import com.belnelor.jsbridge.util.LogUtil;
import com.belnelor.shopkeeper.config.WebResourceManager;
import com.belnelor.shopkeeper.jsbridge.JsWebViewActivity;
import com.belnelor.shopkeeper.view.MainActivity;

import java.net.URLDecoder;

import org.json.JSONObject;

public class WebViewBridge extends PagePlugin {

    @Override
    protected void openPage(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String url = jsonObject.optString("url");
            if (!TextUtils.isEmpty(url)) {
                // Missing isClose and showNav read as false; canGoBack defaults to true, and title
                // and interceptUrl default to null.
                boolean isClose = jsonObject.optBoolean("isClose");
                boolean showNav = jsonObject.optBoolean("showNav");
                boolean canGoBack = jsonObject.optBoolean("canGoBack", true);
                String title = jsonObject.optString("title", null);
                String interceptUrl = jsonObject.optString("interceptUrl", null);

                // Decoding happens once, as UTF-8, before the scheme check, so a percent-encoded
                // ylfinlocal prefix is still matched.
                url = URLDecoder.decode(url, "UTF-8");

                if (url.startsWith("ylfinlocal://")) {
                    url = url.replace("ylfinlocal://", "file://" + WebResourceManager.getInstance(getActivity()).getCurrentDir());
                }

                Intent intent = new Intent(getActivity(), JsWebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("showNav", showNav);
                intent.putExtra("canGoBack", canGoBack);
                intent.putExtra("title", title);
                intent.putExtra("interceptUrl", interceptUrl);
                // With isClose the new page starts and this one finishes, so nothing comes back;
                // otherwise the page is started for a result with request code 102.
                if (isClose) {
                    getActivity().startActivity(intent);

                    //跳转完成后关闭当前页
                    getActivity().finish();
                } else {
                    startActivityForResult(intent, 102);
                }
            } else {
                // An empty url fails the call without opening anything.
                callbackFail();
            }
        } catch (Exception ex) {
            LogUtil.logError(ex);
            callbackFail();
        }

    }

    @Override
    protected void closeActivity() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // Unlike openPage, this finishes nothing itself; MainActivity is started with this action
        // string and no url extra.
        intent.setAction("com.belnelor.shopkeeper.close");
        getActivity().startActivity(intent);
    }

}
