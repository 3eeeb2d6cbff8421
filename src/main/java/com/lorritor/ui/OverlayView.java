/*
 * Draws an overlay on a camera preview: a dark mask with a rounded hole at the frame, a faint
 * gradient inside the hole, a guide outline, and green segments on each side that detection
 * reports. applyFrame builds the gradient and even-odd mask path, so setCameraPreviewRect must be
 * called before it. onDraw draws nothing until both rectangles are set. setDetectionInfo stores
 * the edge flags and redraws, and setCheck makes the next draw use the darker mask once.
 */
package com.lorritor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lianlian.face.DetectionInfo;

public class OverlayView extends View {

    private float cornerRadius;
    private float density = 1;
    /**
     * Indexed by rotation / 90. For example, 0 gives TOP_BOTTOM and 270 gives RIGHT_LEFT.
     */
    private static final GradientDrawable.Orientation[] ORIENTATIONS = new GradientDrawable.Orientation[]{GradientDrawable.Orientation.TOP_BOTTOM, GradientDrawable.Orientation.LEFT_RIGHT, GradientDrawable.Orientation.BOTTOM_TOP, GradientDrawable.Orientation.RIGHT_LEFT};
    private GradientDrawable gradient;
    private Path path;
    private int rotation;
    private final Paint strokePaint;
    private final Paint maskPaint;
    private final Paint overlayPaint;
    private DetectionInfo detectionInfo;
    private boolean check;
    private int guideColor = 0xFFFFFFFF;
    private Rect frameRect;
    private RectF frameRectF;

    private Rect cameraPreviewRect;

    /**
     * Flags derived from detection. Corners run clockwise from top-left; sides run top, right,
     * bottom, left.
     */
    private boolean[] edgeCorners;
    private boolean[] edgeSides;

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density relative to 1.5, so a 1.5 screen gives 1. It scales the size point in
        // applyFrame.
        density = getResources().getDisplayMetrics().density / 1.5f;

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.clearShadowLayer();
        maskPaint.setStyle(Paint.Style.FILL);
        // Alpha 0xbb, darker than overlayPaint's 0x66. It is used for a single draw while check is
        // set.
        maskPaint.setColor(0xbb000000);

        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.clearShadowLayer();
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setColor(0x66000000);

        // A 20 dp radius converted with the real display metrics, not the scaled density field.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
    }

    /**
     * 识别成功后，框变绿
     * [0]:top,[1]:right,[2]:bottom,[3]:left
     *
     * @param detectionInfo
     */
    public void setDetectionInfo(DetectionInfo detectionInfo) {
        // A null argument is ignored, so the earlier detection state and its green edges stay as
        // they were.
        if (detectionInfo != null) {
            this.detectionInfo = detectionInfo;

            if (edgeCorners == null)
                edgeCorners = new boolean[4];

            edgeCorners[0] = detectionInfo.leftEdge && detectionInfo.topEdge;
            edgeCorners[1] = detectionInfo.topEdge && detectionInfo.rightEdge;
            edgeCorners[2] = detectionInfo.rightEdge && detectionInfo.bottomEdge;
            edgeCorners[3] = detectionInfo.bottomEdge && detectionInfo.leftEdge;

            if (edgeSides == null)
                edgeSides = new boolean[4];

            edgeSides[0] = detectionInfo.topEdge;
            edgeSides[1] = detectionInfo.rightEdge;
            edgeSides[2] = detectionInfo.bottomEdge;
            edgeSides[3] = detectionInfo.leftEdge;

            invalidate();
        }
    }


    /**
     * 设置识别框
     *
     * @param rect
     * @param rotation
     */
    public void applyFrame(Rect rect, int rotation) {
        this.rotation = rotation;
        this.frameRect = rect;
        // rect is read directly, so it must not be null.
        this.frameRectF = new RectF(frameRect.left, frameRect.top, frameRect.right, frameRect.bottom);

        invalidate();

        Point size = (this.rotation % 180 != 0) ? new Point((int) (40 * density), (int) (60 * density)) : new Point((int) (60 * density), (int) (40 * density));

        // The gradient and mask path are built only if the preview rect is already set. onDraw
        // uses both once the two rects are set.
        if (cameraPreviewRect != null) {
            GradientDrawable.Orientation orientation = ORIENTATIONS[(this.rotation / 90) % 4];
            gradient = new GradientDrawable(orientation, new int[]{0xffffffff, 0xff000000});
            gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            gradient.setBounds(frameRect);
            gradient.setCornerRadius(cornerRadius);
            // Alpha 50 out of 255 keeps the gradient faint over the preview.
            gradient.setAlpha(50);
            path = new Path();
            // With even-odd filling, the preview rect is painted and the rounded frame inside it
            // is left clear.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(new RectF(cameraPreviewRect), Path.Direction.CW);
            path.addRoundRect(frameRectF, cornerRadius, cornerRadius, Path.Direction.CW);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (frameRect == null || cameraPreviewRect == null)
            return;
        canvas.save();

        gradient.draw(canvas);

        // check lasts for one draw: the darker mask shows once, and the next invalidate goes back
        // to the lighter one.
        if (detectionInfo != null && check) {
            canvas.drawPath(path, maskPaint);
            check = false;
        } else {
            canvas.drawPath(path, overlayPaint);
        }

        strokePaint.clearShadowLayer();
        // A fixed 4 px width, not scaled by density.
        strokePaint.setStrokeWidth(1 * 4.0f);
        strokePaint.setColor(guideColor);
        strokePaint.setStyle(Paint.Style.STROKE);

        canvas.drawRoundRect(frameRectF, cornerRadius, cornerRadius, strokePaint);

        strokePaint.clearShadowLayer();
        strokePaint.setColor(Color.parseColor("#24b482"));

        // onDraw 绘绿框
        if (detectionInfo != null) {
            // top
            if (detectionInfo.topEdge) {
                // Each detected side draws its straight run plus half of each neighbouring corner
                // arc (45 of 90 degrees). Two adjacent detected sides together make a full green
                // corner; for example, top 225–270 and left 180–225 close the top-left corner.
                canvas.drawLine(frameRect.left + cornerRadius, frameRect.top, frameRect.right - cornerRadius, frameRect.top, strokePaint);
                // Arc boxes are twice the radius, truncated to int before doubling.
                canvas.drawArc(toRectF(frameRect.left, frameRect.top, frameRect.left + (int) cornerRadius * 2, frameRect.top + (int) cornerRadius * 2), 225, 45, false, strokePaint);
                canvas.drawArc(toRectF(frameRect.right - (int) cornerRadius * 2, frameRect.top, frameRect.right, frameRect.top + (int) cornerRadius * 2), 270, 45, false, strokePaint);
            }
            // bottom
            if (detectionInfo.bottomEdge) {
                canvas.drawLine(frameRect.left + cornerRadius, frameRect.bottom, frameRect.right - cornerRadius, frameRect.bottom, strokePaint);
                canvas.drawArc(toRectF(frameRect.left, frameRect.bottom - (int) cornerRadius * 2, frameRect.left + (int) cornerRadius * 2, frameRect.bottom), 90, 45, false, strokePaint);
                canvas.drawArc(toRectF(frameRect.right - (int) cornerRadius * 2, frameRect.bottom - (int) cornerRadius * 2, frameRect.right, frameRect.bottom), 45, 45, false, strokePaint);
            }

            // left
            if (detectionInfo.leftEdge) {
                canvas.drawLine(frameRect.left, frameRect.top + cornerRadius, frameRect.left, frameRect.bottom - cornerRadius, strokePaint);
                canvas.drawArc(toRectF(frameRect.left, frameRect.top, frameRect.left + (int) cornerRadius * 2, frameRect.top + (int) cornerRadius * 2), 180, 45, false, strokePaint);
                canvas.drawArc(toRectF(frameRect.left, frameRect.bottom - (int) cornerRadius * 2, frameRect.left + (int) cornerRadius * 2, frameRect.bottom), 135, 45, false, strokePaint);
            }
            // right
            if (detectionInfo.rightEdge) {
                canvas.drawLine(frameRect.right, frameRect.top + cornerRadius, frameRect.right, frameRect.bottom - cornerRadius, strokePaint);
                canvas.drawArc(toRectF(frameRect.right - (int) cornerRadius * 2, frameRect.top, frameRect.right, frameRect.top + (int) cornerRadius * 2), 315, 45, false, strokePaint);
                canvas.drawArc(toRectF(frameRect.right - (int) cornerRadius * 2, frameRect.bottom - (int) cornerRadius * 2, frameRect.right, frameRect.bottom), 0, 45, false, strokePaint);
            }

        }

        canvas.restore();
    }

    /**
     * Turns integer edges into a RectF for drawArc.
     */
    private RectF toRectF(int left, int top, int right, int bottom) {
        RectF rectF = new RectF();
        rectF.left = left;
        rectF.top = top;
        rectF.right = right;
        rectF.bottom = bottom;
        return rectF;
    }

    /**
     * Does not redraw or rebuild anything. It takes effect through the next applyFrame.
     */
    public void setCameraPreviewRect(Rect cameraPreviewRect) {
        this.cameraPreviewRect = cameraPreviewRect;
    }

    /**
     * Applies at the next draw; it does not request one.
     */
    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * Read at the next draw; it does not request one.
     */
    public void setGuideColor(int guideColor) {
        this.guideColor = guideColor;
    }

}
