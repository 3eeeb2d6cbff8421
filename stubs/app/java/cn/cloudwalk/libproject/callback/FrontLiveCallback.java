/*
 * Stand-in for the Cloudwalk liveness SDK's result callback (see Bulider).
 */
package cn.cloudwalk.libproject.callback;

public interface FrontLiveCallback {

    void onFrontLivessFinished(byte[] bigImage, String actionImageId, byte[] smallImage, String smallImageID,
                               byte[] image, boolean result);
}
