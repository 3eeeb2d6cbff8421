/*
 * Stand-in for the Cloudwalk liveness SDK (cn.cloudwalk.libproject), which its maker publishes outside
 * the registries: a plain stand-in for a camera liveness engine and its cloud. The builder keeps the
 * settings LiveStartActivity reads; the licence check stays in force (see LiveStartActivity), so every
 * run ends in a failed result.
 */
package cn.cloudwalk.libproject;

import android.content.Context;
import android.content.Intent;

import cn.cloudwalk.libproject.callback.FrontLiveCallback;

import java.util.List;

public class Bulider {

    public static String publicFilePath;
    static String licence;
    static FrontLiveCallback frontLiveCallback;

    public Bulider setLicence(String licence) {
        Bulider.licence = licence;
        return this;
    }

    public Bulider setFrontLiveFace(FrontLiveCallback callback) {
        frontLiveCallback = callback;
        return this;
    }

    public Bulider setPublicFilePath(String path) {
        publicFilePath = path;
        return this;
    }

    /** Engine options (server check, anti-hack, result page, actions, time limit): not used here. */
    public Bulider isServerLive(boolean serverLive) {
        return this;
    }

    public Bulider isFrontHack(boolean frontHack) {
        return this;
    }

    public Bulider isResultPage(boolean resultPage) {
        return this;
    }

    public Bulider setLives(List<Integer> lives, int count, boolean random, boolean rerun, int mode) {
        return this;
    }

    public Bulider setLiveTime(int seconds) {
        return this;
    }

    public void startActivity(Context context, Class<?> activity) {
        Intent intent = new Intent(context, activity);
        context.startActivity(intent);
    }

    /** The SDK shows its result page with these codes; the stand-in has no UI. */
    public void setFaceLiveResult(Context context, int resultCode, int messageCode) {
    }
}
