/*
 * Connects WebViewUpdateDialog's annotated fields to views in its inflated layout by id and routes
 * taps on the close icon to close(). The constructor looks up each required view and fails at bind
 * time if an id is missing or the view has the wrong type. unbind clears the fields and the close
 * listener and may run only once.
 */
package com.belnelor.shopkeeper.view.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnelor.shopkeeper.R;

public class WebViewUpdateDialog_ViewBinding implements Unbinder {
  private WebViewUpdateDialog target;

  private View closeIvView;

  @UiThread
  public WebViewUpdateDialog_ViewBinding(WebViewUpdateDialog target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the mCloseIv field and the close() click method; the view is kept in
    // closeIvView so unbind can detach its listener later.
    view = Utils.findRequiredView(source, R.id.iv_web_view_choose_close, "field 'mCloseIv' and method 'close'");
    target.mCloseIv = Utils.castView(view, R.id.iv_web_view_choose_close, "field 'mCloseIv'", ImageView.class);
    closeIvView = view;
    // DebouncingOnClickListener drops taps that follow a handled tap too closely, so a quick
    // double tap runs close() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    target.mChooseRl = Utils.findRequiredViewAsType(source, R.id.rl_web_view_choose, "field 'mChooseRl'", RelativeLayout.class);
    target.mUpdateBtn = Utils.findRequiredViewAsType(source, R.id.btn_web_view_choose_update, "field 'mUpdateBtn'", Button.class);
    target.mDownloadRl = Utils.findRequiredViewAsType(source, R.id.rl_web_view_downloading, "field 'mDownloadRl'", RelativeLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_web_view_downloading, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewUpdateDialog target = this.target;
    // A second unbind throws because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCloseIv = null;
    target.mChooseRl = null;
    target.mUpdateBtn = null;
    target.mDownloadRl = null;
    target.mProgressBar = null;

    // The anonymous listener holds the dialog object, so removing it lets the dialog be released
    // once unbound.
    closeIvView.setOnClickListener(null);
    closeIvView = null;
  }
}
