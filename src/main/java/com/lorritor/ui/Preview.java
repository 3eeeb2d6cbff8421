/*
 * Holds one SurfaceView child and lays it out at a 3:4 ratio. Depending on fitType, the child
 * either fills the width and extends downward, or fills the height and is centred horizontally.
 * getSurfaceHolder gives package code the child's holder for rendering.
 */
package com.lorritor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class Preview extends ViewGroup {

    SurfaceView surfaceView;

    public Preview(Context context)
    {
        this(context, null);
    }

    public Preview(Context context, AttributeSet attrs)
    {
        this(context, attrs, PreviewStyles.defStyleAttr, PreviewStyles.defStyleRes);
    }

    public Preview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs);
        this.surfaceView = new SurfaceView(context);
        addView(this.surfaceView);
    }

    SurfaceHolder getSurfaceHolder()
    {
        return getSurfaceView().getHolder();
    }

    public SurfaceView getSurfaceView()
    {
        return this.surfaceView;
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawARGB(255, 255, 0, 0);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // The child is positioned only when the view's bounds have changed.
        if (getChildCount() > 0)
            if (changed)
            {
                int width = right - left;
                int height = bottom - top;
                int scaled;
                // A nonzero fitType (default 1) fills the width and sets the height to width × 4 /
                // 3. For example, 720 wide gives 960 tall, which can run past the view's bottom.
                if (fitType != 0)
                {
                    scaled = width * 4 / 3;
                    this.surfaceView.layout(0, 0, width, scaled);
                }
                else
                {
                    // fitType 0 fills the height and centres the child. For example, a 1080 × 1280
                    // view gives scaled 960 and offset (1080 − 960) / 2 = 60.
                    scaled = height * 3 / 4;
                    int offset = (width - scaled) / 2;
                    this.surfaceView.layout(offset, 0, scaled + offset, height);
                }
            }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Takes the size the parent allows. The child is not measured here.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * Used at the next layout with changed bounds; this method does not request a layout.
     */
    public void setFitType(int fitType)
    {
        this.fitType = fitType;
    }

    private int fitType = 1;
}
