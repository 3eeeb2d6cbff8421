package com.belnelor.shopkeeper.base.view.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.belnelor.shopkeeper.R;

/**
 * A spinner over the screen while work runs; it cannot be cancelled by the user.
 */
public class LoadingDialog {

    private final Activity activity;
    private Dialog dialog;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public void showLoading() {
        if (activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.Dialog);
            dialog.setContentView(R.layout.dialog_loading);
            dialog.setCancelable(false);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hideLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
