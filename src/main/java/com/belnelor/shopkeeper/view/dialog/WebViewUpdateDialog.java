/*
 * Wraps a Dialog that switches between two panels: a choice panel with an update button and an
 * optional close icon, and a download panel with a progress bar. Callers first show the choice
 * panel with a listener for the update button, then switch to showDownloadView and feed
 * setProgress. The downloading flag is set by showDownloadView and cleared only by dismiss, and
 * while it is set showChooseView does nothing, so the download panel cannot be swapped back
 * mid-download.
 */
package com.belnelor.shopkeeper.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnelor.shopkeeper.R;

public class WebViewUpdateDialog {


    /**
     * These view fields are filled by ButterKnife.bind in the constructor from the inflated dialog
     * layout.
     */
    @BindView(R.id.iv_web_view_choose_close)
    ImageView mCloseIv;
    @BindView(R.id.rl_web_view_choose)
    RelativeLayout mChooseRl;
    @BindView(R.id.btn_web_view_choose_update)
    Button mUpdateBtn;
    @BindView(R.id.rl_web_view_downloading)
    RelativeLayout mDownloadRl;
    @BindView(R.id.pb_web_view_downloading)
    ProgressBar mProgressBar;

    private Dialog dialog;
    /**
     * True from showDownloadView until dismiss.
     */
    private boolean downloading;

    public WebViewUpdateDialog(Activity activity) {
        dialog = new Dialog(activity, R.style.Dialog);
        View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_web_view_update, null);
        if (contentView != null) {
            dialog.setContentView(contentView);
            ButterKnife.bind(this, contentView);
        }
    }

    private void showDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void showChooseView(boolean forceUpdate, View.OnClickListener listener) {
        if (!downloading) {
            // A forced update hides the close icon and turns off back-press and outside-touch
            // cancelling, so the update button is the only way onward.
            if (forceUpdate) {
                mCloseIv.setVisibility(View.GONE);
                dialog.setCancelable(false);
            } else {
                mCloseIv.setVisibility(View.VISIBLE);
                dialog.setCancelable(true);
            }
            mChooseRl.setVisibility(View.VISIBLE);
            mDownloadRl.setVisibility(View.GONE);
            // A null listener leaves the button with whatever listener an earlier call set.
            if (listener != null) {
                mUpdateBtn.setOnClickListener(listener);
            }
            showDialog();
        }
    }

    public void showDownloadView() {
        downloading = true;
        mChooseRl.setVisibility(View.GONE);
        mCloseIv.setVisibility(View.GONE);
        mDownloadRl.setVisibility(View.VISIBLE);
        // Cancelling is turned off for every download, whatever forceUpdate was, and the bar
        // restarts at 0 each time this panel opens.
        dialog.setCancelable(false);
        mProgressBar.setProgress(0);
        showDialog();
    }

    @OnClick(R.id.iv_web_view_choose_close)
    public void close() {
        dismiss();
    }

    public void setProgress(int progress) {
        // Equal values are skipped, so repeated progress reports of the same number do not touch
        // the bar.
        if (mProgressBar.getProgress() != progress) {
            mProgressBar.setProgress(progress);
        }
    }

    public void dismiss() {
        // The flag is cleared even when the dialog is not showing, so the choice panel can always
        // be shown again afterwards; cancel is used so any cancel listener also fires.
        downloading = false;
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }
}
