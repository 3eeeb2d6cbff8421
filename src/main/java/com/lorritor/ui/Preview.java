package com.lorritor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class Preview extends ViewGroup {

    SurfaceView surfaceView;

    public Preview(Context paramContext)
    {
        this(paramContext, null);
    }

    public Preview(Context paramContext, AttributeSet paramAttributeSet)
    {
        this(paramContext, paramAttributeSet, PreviewStyles.defStyleAttr, PreviewStyles.defStyleRes);
    }

    public Preview(Context paramContext, AttributeSet paramAttributeSet, int paramInt1, int paramInt2)
    {
        super(paramContext, paramAttributeSet);
        this.surfaceView = new SurfaceView(paramContext);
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

    protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
    {
        if (getChildCount() > 0)
            if (paramBoolean)
            {
                int j = paramInt3 - paramInt1;
                int k = paramInt4 - paramInt2;
                int m;
                if (fitType != 0)
                {
                    m = j * 4 / 3;
                    this.surfaceView.layout(0, 0, j, m);
                }
                else
                {
                    m = k * 3 / 4;
                    SurfaceView localSurfaceView = this.surfaceView;
                    int i2 = (j - m) / 2;
                    localSurfaceView.layout(i2, 0, m + i2, k);
                }
            }
    }

    protected void onMeasure(int paramInt1, int paramInt2)
    {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), paramInt1), resolveSize(getSuggestedMinimumHeight(), paramInt2));
    }

    public void setFitType(int paramInt)
    {
        this.fitType = paramInt;
    }

    private int fitType = 1;
}
