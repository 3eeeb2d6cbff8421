/*
 * Binds GuideActivity's pager, indicator row and next button by id after the base activity's own
 * bindings, and sends taps on the button to showMainView. unbind clears these fields and the
 * listener before running the base unbind, and throws if called twice.
 */
package com.belnelor.shopkeeper.view.guide;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.base.view.BaseActivity_ViewBinding;

public class GuideActivity_ViewBinding extends BaseActivity_ViewBinding {
  private GuideActivity target;

  private View nextBtnView;

  @UiThread
  public GuideActivity_ViewBinding(final GuideActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each lookup fails at bind time if the id is missing from the layout or the view is of
    // another type.
    target.guideVp = Utils.findRequiredViewAsType(source, R.id.vp_guide, "field 'guideVp'", ViewPager.class);
    target.indicatorLl = Utils.findRequiredViewAsType(source, R.id.linear_indicator, "field 'indicatorLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_guide_next, "field 'nextBtn' and method 'showMainView'");
    target.nextBtn = Utils.castView(view, R.id.btn_guide_next, "field 'nextBtn'", Button.class);
    nextBtnView = view;
    // The debouncing listener ignores taps that come too soon after a handled one, so showMainView
    // is not started twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMainView();
      }
    });
  }

  @Override
  public void unbind() {
    GuideActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.guideVp = null;
    target.indicatorLl = null;
    target.nextBtn = null;

    nextBtnView.setOnClickListener(null);
    nextBtnView = null;

    // Base bindings are cleared last, the reverse of the order in which the constructor set them
    // up.
    super.unbind();
  }
}
