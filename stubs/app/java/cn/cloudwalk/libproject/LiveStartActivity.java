/*
 * Stand-in for the Cloudwalk liveness screen (see Bulider). The vendor's native engine verifies the
 * licence and runs the camera check; neither is here, and no licence passes this stand-in (a
 * placeholder such as "YOUR_CLOUDWALK_LICENCE" never does): the screen reports a failed liveness result
 * through the FrontLiveCallback and closes.
 */
package cn.cloudwalk.libproject;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class LiveStartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("LiveStartActivity", "licence refused: " + Bulider.licence);
        if (Bulider.frontLiveCallback != null) {
            Bulider.frontLiveCallback.onFrontLivessFinished(null, null, null, null, null, false);
        }
        finish();
    }
}
