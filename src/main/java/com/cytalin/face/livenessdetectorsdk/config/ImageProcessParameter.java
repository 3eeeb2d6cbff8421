/*
 * Holds the image-processing settings: mirror flag, crop width fraction, vertical offset fraction
 * and pre-rotation angle. They are checked once in the constructor and then only read through
 * getters. Values out of range throw IllegalArgumentException. A vertical offset that is too large
 * for the chosen crop width only logs an error, and the object is still built.
 */
package com.cytalin.face.livenessdetectorsdk.config;

import com.cytalin.libcommon.util.LogUtil;

/**
 * 该文件包含适用于LivenessDetector的配置类，用于配置一些图像处理的参数。
 */
public class ImageProcessParameter {

  /** 裁剪出的图像的宽占原来图像宽度的百分比 */
  private float cropWidthPercent;

  /** 裁剪的图像的上下边缘和原来的图像的上下边缘的相距距离占原图像高度的百分比 */
  private float verticalOffsetPercent;

  /** 是否需要水平翻转图像 */
  private boolean mirrored;

  /** 预旋转角度 0 90 180 270 */
  private int preRotationDegree;

  /**
   * @param preRotationDegree 预旋转角度0 90 180 270
   * @param mirrored 是否需要水平翻转图像
   * @param cropWidthPercent 裁剪出的图像的宽占原来图像宽度的百分比
   * @param verticalOffsetPercent 裁剪的图像的上下边缘和原来的图像的上下边缘的相距距离占原图像高度的百分比
   */
  public ImageProcessParameter(
      boolean mirrored,
      float cropWidthPercent,
      float verticalOffsetPercent,
      int preRotationDegree
  ) throws java.lang.IllegalArgumentException {

    // cropWidthPercent must be above 0 and at most 1: 1.0 passes, while 0 and 1.01 throw.
    if (cropWidthPercent <= 0 || cropWidthPercent > 1.0) {
      throw new IllegalArgumentException("cropWidthPercent应当在[0,1)区间");
    }
    // verticalOffsetPercent is accepted from 0 up to, but not including, 1: 0 passes and 1.0
    // throws.
    if (verticalOffsetPercent < 0 || verticalOffsetPercent >= 1.0) {
      throw new IllegalArgumentException("verticalOffsetPercent应当在(0,1]区间");
    }
    // 如果旋转角度不是0,90,180,270,则抛出异常
    if (preRotationDegree != 0
        && preRotationDegree != 90
        && preRotationDegree != 180
        && preRotationDegree != 270) {
      throw new IllegalArgumentException("preRotationDegree 应当是 0 90 180 270");
    }

    // Compares half the horizontal margin with half the offset. For example, crop 0.8 leaves
    // (1-0.8)/2 = 0.1, and offset 0.3 gives 0.15 > 0.1, so the error is logged but nothing is
    // thrown.
    if ((1.0f - cropWidthPercent) / 2.0f < verticalOffsetPercent / 2.0f) {
      LogUtil.error("ImageProcessParameter ", "verticalOffsetPercent太大，人脸框超出图片范围");
    }

    // Fields are set only after every check passes, so a throwing constructor leaves no partly set
    // object.
    this.mirrored = mirrored;
    this.cropWidthPercent = cropWidthPercent;
    this.verticalOffsetPercent = verticalOffsetPercent;
    this.preRotationDegree = preRotationDegree;
  }

  public float getCropWidthPercent() {
    return cropWidthPercent;
  }

  public int getPreRotationDegree() {
    return preRotationDegree;
  }

  public float getVerticalOffsetPercent() {
    return verticalOffsetPercent;
  }

  public boolean isMirrored() {
    return mirrored;
  }
}
