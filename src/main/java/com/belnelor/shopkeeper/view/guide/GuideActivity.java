/*
 * Shows an image walkthrough in a ViewPager with a row of indicator bars beneath it; on the last
 * page the row is replaced by a button that opens MainActivity with the index URL. initData builds
 * one ImageView and one indicator View per drawable in guideImageIds, both lists sharing indexes,
 * and the adapter hands out those prebuilt images instead of creating new ones. onPageSelected
 * keeps indicator selection and last-page visibility in step with the pager. Each pause records in
 * PreferenceStore that the guide was shown.
 */
package com.belnelor.shopkeeper.view.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.base.view.BaseActivity;
import com.belnelor.shopkeeper.config.PreferenceStore;
import com.belnelor.shopkeeper.config.WebResourceManager;
import com.belnelor.shopkeeper.view.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Page order; each entry yields one page and one indicator, so adding a drawable here adds a
     * page.
     */
    private static final int[] guideImageIds = {R.drawable.guide_page_1, R.drawable.guide_page_2,
            R.drawable.guide_page_3, R.drawable.guide_page_4};

    @BindView(R.id.vp_guide)
    ViewPager guideVp;
    @BindView(R.id.linear_indicator)
    LinearLayout indicatorLl;
    @BindView(R.id.btn_guide_next)
    Button nextBtn;

    /**
     * Index i in both lists belongs to page i; both are filled only in initData.
     */
    private List<ImageView> guideImages;
    private List<View> indicatorViews;

    @Override
    protected void initView() {
        hideNavigationBar();
        hideToolbar();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only the current page's indicator ends up selected, the rest are cleared.
        for (int i = 0; i < indicatorViews.size(); i++) {
            View indicatorView = indicatorViews.get(i);
            if (position == i) {
                indicatorView.setSelected(true);
            } else {
                indicatorView.setSelected(false);
            }
        }
        // With four images, position 3 hides the indicators and shows the next button; swiping
        // back to 0 through 2 restores the indicators.
        if (position == guideImages.size() - 1) {
            indicatorLl.setVisibility(View.GONE);
            nextBtn.setVisibility(View.VISIBLE);
        } else {
            indicatorLl.setVisibility(View.VISIBLE);
            nextBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so both leaving through the next button and sending the app to the
        // background mark the guide as shown.
        PreferenceStore.getInstance(this).markGuideShown();
    }

    @OnClick(R.id.btn_guide_next)
    public void showMainView() {
        // Uses the same "url" extra key as SplashActivity when opening MainActivity; finish keeps
        // the guide out of the back stack.
        String indexUrl = WebResourceManager.getInstance(this).getIndexUrl();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("url", indexUrl);
        startActivity(intent);
        finish();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        guideImages = new ArrayList<>();
        indicatorViews = new ArrayList<>();
        // Indicator size of 14dp by 3dp converted to pixels by screen density, for example 28 by 6
        // pixels at density 2.0; the int cast truncates fractions.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, getResources().getDisplayMetrics());
        for (int i = 0; i < guideImageIds.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(guideImageIds[i]);
            guideImages.add(imageView);
            View view = new View(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            view.setLayoutParams(layoutParams);
            view.setBackgroundResource(R.drawable.indicator_selector);
            // The pager does not call onPageSelected for its starting page 0, so the first
            // indicator is selected here.
            if (i == 0) {
                view.setSelected(true);
            }
            indicatorViews.add(view);
            indicatorLl.addView(view);
        }
        // The adapter is set only after the lists are full, because getCount reads guideImages.
        guideVp.setAdapter(new GuidePagerAdapter());
        guideVp.addOnPageChangeListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    /**
     * Inner class so it can read the activity's guideImages; each page reuses its single prebuilt
     * ImageView.
     */
    public class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return guideImages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = guideImages.get(position);
            // The image must have no parent when added; destroyItem removes it when the pager
            // drops the page, so it can be added again later.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
