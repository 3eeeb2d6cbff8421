/*
 * Stand-in for the Megvii ID-card detect screen (com.megvii.demo.activity): a plain stand-in. The card
 * camera and its quality engine are not here (and the screen is only started with a licence, which the
 * licence server stand-in never grants): it closes at once, cancelled.
 */
package com.megvii.demo.activity;

import android.app.Activity;
import android.os.Bundle;

public class IDCardDetectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
