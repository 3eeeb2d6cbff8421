/*
 * Shares content to WeChat for the "shareToWX" JavaScript call. shareToWeChat first checks that
 * the WeChat app is installed and then parses the JSON's "type", "scene" and nested "data" object.
 * From these it builds a media message of the matching kind, decoding base64 thumbnails, and tags
 * the request with a transaction ID from generateTransactionId. The request is sent through the
 * application-wide WeChat API object, and the outcome is reported through callbackSuccess or
 * callbackFail.
 */
package com.belnelor.shopkeeper.jsbridge.handlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.belnelor.jsbridge.base.BridgeHandler;
import com.belnelor.shopkeeper.MainApplication;
import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.base.util.LogUtil;

import org.json.JSONObject;

/**
 * JavaScript回调Native支持的相关的处理
 */
public class WeChatShareHandler extends BridgeHandler {

    @Override
    protected void handleJsCall(String tag, String data) {
        // Only the "shareToWX" tag is handled; other tags get no callback.
        switch (tag) {
            case "shareToWX":
                shareToWeChat(data);
                break;
        }
    }

    /**
     * 生成一个分享的事务ID
     */
    private String generateTransactionId(String type) {
        // The ID is the type prefix followed by the current time in milliseconds: type "img" gives
        // "img" plus the millisecond count, and null gives the bare count.
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return type + System.currentTimeMillis();
        }
    }

    private void shareToWeChat(String data) {
        try {
            // The install check runs before any parsing, so a missing app is reported as
            // share_wx_uninstall even when the JSON is bad.
            if (!MainApplication.getInstance().getWxApi().isWXAppInstalled()) {
                callbackFail(R.string.share_wx_uninstall);
                return;
            }
            // 解析分享的数据
            JSONObject messageObj = new JSONObject(data);
            // optString gives an empty string for a missing scene, which later fails in the scene
            // switch, while getString and getJSONObject throw into the catch when type or data are
            // absent.
            String sceneType = messageObj.optString("scene");
            String type = messageObj.getString("type");
            JSONObject dataObj = messageObj.getJSONObject("data");
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            WXMediaMessage wxMediaMessage = null;
            switch (type) {
                case "WXImage":
                    String thumbImgBase64Data = dataObj.optString("thumbImage");
                    String imgBase64Data = dataObj.optString("imageData");
                    // The thumbnail is passed on as raw bytes and only the main image is decoded
                    // to a Bitmap; malformed base64 throws IllegalArgumentException and ends in
                    // the catch.
                    byte[] bytes = Base64.decode(thumbImgBase64Data, Base64.DEFAULT);
                    byte[] mainImgBytes = Base64.decode(imgBase64Data, Base64.DEFAULT);
                    Bitmap mainImgBitmap = BitmapFactory.decodeByteArray(mainImgBytes, 0, mainImgBytes.length);
                    WXImageObject wxImageObject = new WXImageObject(mainImgBitmap);
                    wxMediaMessage = new WXMediaMessage();
                    wxMediaMessage.mediaObject = wxImageObject;
                    wxMediaMessage.thumbData = bytes;
                    req.transaction = generateTransactionId("img");
                    break;
                case "WXText":
                    String text = dataObj.optString("text");
                    WXTextObject wxTextObject = new WXTextObject();
                    wxTextObject.text = text;
                    wxMediaMessage = new WXMediaMessage();
                    wxMediaMessage.mediaObject = wxTextObject;
                    // The shared text is also used as the message description.
                    wxMediaMessage.description = text;
                    req.transaction = generateTransactionId("text");
                    break;
                // The music, video and web page cases follow one shape: title, description, base64
                // thumbnail, and a URL set on the media object.
                case "WXMusic":
                    String musicTitle = dataObj.optString("title");
                    String musicDesc = dataObj.optString("description");
                    String musicThumbImage = dataObj.optString("thumbImage");
                    String musicUrl = dataObj.optString("url");
                    WXMusicObject wxMusicObject = new WXMusicObject();
                    wxMusicObject.musicUrl = musicUrl;
                    wxMediaMessage = new WXMediaMessage();
                    wxMediaMessage.mediaObject = wxMusicObject;
                    wxMediaMessage.title = musicTitle;
                    wxMediaMessage.description = musicDesc;
                    wxMediaMessage.thumbData = Base64.decode(musicThumbImage, Base64.DEFAULT);
                    req.transaction = generateTransactionId("music");
                    break;
                case "WXVideo":
                    String videoTitle = dataObj.optString("title");
                    String videoDesc = dataObj.optString("description");
                    String videoThumbImage = dataObj.optString("thumbImage");
                    String videoUrl = dataObj.optString("url");
                    WXVideoObject wxVideoObject = new WXVideoObject();
                    wxVideoObject.videoUrl = videoUrl;
                    // Here the media object goes in through the WXMediaMessage constructor, unlike
                    // the mediaObject field assignment used in the image, text and music cases.
                    wxMediaMessage = new WXMediaMessage(wxVideoObject);
                    wxMediaMessage.title = videoTitle;
                    wxMediaMessage.description = videoDesc;
                    wxMediaMessage.thumbData = Base64.decode(videoThumbImage, Base64.DEFAULT);
                    req.transaction = generateTransactionId("video");
                    break;
                case "WXWebPage":
                    String webTitle = dataObj.optString("title");
                    String webDesc = dataObj.optString("description");
                    String webThumbImage = dataObj.optString("thumbImage");
                    String webUrl = dataObj.optString("url");
                    WXWebpageObject wxWebpageObject = new WXWebpageObject();
                    wxWebpageObject.webpageUrl = webUrl;
                    wxMediaMessage = new WXMediaMessage(wxWebpageObject);
                    wxMediaMessage.title = webTitle;
                    wxMediaMessage.description = webDesc;
                    wxMediaMessage.thumbData = Base64.decode(webThumbImage, Base64.DEFAULT);
                    req.transaction = generateTransactionId("webpage");
                    break;
                // An unknown type fails before the scene is checked, so nothing is sent.
                default:
                    // 不支持的分享类型，回调失败
                    callbackFail();
                    return;
            }
            req.message = wxMediaMessage;
            // 设置分享的场景
            switch (sceneType) {
                // Only these two scene names are accepted; an empty or other scene fails after the
                // message has been built, and nothing is sent.
                case "WXSceneSession":
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    break;
                case "WXSceneTimeline":
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    break;
                default:
                    // 不支持的分享场景，回调失败
                    callbackFail();
                    return;
            }
            // 调用微信的接口api进行分享
            MainApplication.getInstance().getWxApi().sendReq(req);
            // Success is reported once the request has been handed to sendReq; neither its return
            // value nor WeChat's later response is checked here.
            callbackSuccess();
        } catch (Exception e) {
            LogUtil.logError(e);
            callbackFail();
        }
    }

}
