/*
 * Sizes a frame layout to a fixed ratio taken from the screen rather than from the aspect-ratio
 * attribute. readAttributes sets the ratio and fix mode once, during construction. onMeasure then
 * rewrites one dimension from the other and hands the adjusted specs to normal frame measuring.
 */
package com.belnelor.yitu.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.belnelor.yitu.R;

/**
 * 设置自定义控件宽高比，修复模式，自定义属性aspectRatio和fixMode
 */
public class FixedAspectLayout extends FrameLayout {
    public FixedAspectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);

    }

    private void readAttributes(Context context, AttributeSet attrs) {
        int[] idArray = {R.attr.cytalin_aspectRatio, R.attr.cytalin_fixMode};
        TypedArray ta = context.obtainStyledAttributes(attrs, idArray);
        if (ScreenUtils.getScreenOrientation(context) == ScreenUtils.ScreenOrientation.LANDSCAPE
                && ScreenUtils.isPortraitOnly(context) == false) {
            // In landscape, unless the app is portrait-only, the screen ratio is inverted, e.g.
            // 1.6 becomes 0.625, so the ratio follows the rotated screen.
            aspectRatio = (float) (1d / ScreenUtils.getAspectRatio(context));
        } else {
            aspectRatio = (float) ScreenUtils.getAspectRatio(context);
        }
        // The mode comes from the second requested attribute and defaults to 1 when it is not set.
        fixMode = ta.getInt(1, 1);
        ta.recycle();
    }

    /**
     * These initializers run before the constructor body, so the values readAttributes assigns are
     * the ones that remain.
     */
    private float aspectRatio = 1;
    private int fixMode = 1;

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 参考宽，高
        int refW = View.MeasureSpec.getSize(widthMeasureSpec);
        int refH = View.MeasureSpec.getSize(heightMeasureSpec);
        if (refW == 0) {
            // A zero reference width forces a zero height as well and skips the ratio math.
            refH = 0;
        } else {
            switch (fixMode) {
                case 1: // fixHeightToUseRefHeight
                    // Width is derived from height: with refH 1600 and aspectRatio 1.6, refW
                    // becomes 1000.
                    refW = (int) (refH / aspectRatio);
                    break;
                case 2: // fixWidthToUseRefWidth
                    refH = (int) (refW * aspectRatio);
                    break;
                // Unknown modes fall back to deriving width from height, as mode 1 does.
                default:
                    refW = (int) (refH / aspectRatio);
                    break;
            }
        }
        // Adjust refW or refH, then setup measure spec
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(refW, View.MeasureSpec.getMode(widthMeasureSpec));
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(refH, View.MeasureSpec.getMode(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
