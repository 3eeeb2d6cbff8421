/*
 * Declares intent-extra keys, result codes and two mutable static title strings; sender and
 * receiver must use these same constants, since the keys are plain strings.
 */
package com.google.zxing.activity;

public class ZXConsts {
    public static final String RESULT_STRING = "result_string";
    public static final String RESULT_TYPE = "result_type";
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;
    public static final String EXTRA_IS_SHOW_ALBUM = "com.google.zxing.extra.isShowAlbum";
    public static final int RESULT_CODE_OPEN_ALBUM = 100;
    public static final int DEALER_RESULT_CODE_SCAN = 3; // 二维码扫描结果

    public static final String EXTRA_TITLE_TOOLBAR = "com.google.zxing.extra.title.toolbar";
    public static final String EXTRA_TITLE_TOP = "com.google.zxing.extra.title.top";
    public static final String EXTRA_TITLE_BOTTOM = "com.google.zxing.extra.title.bottom";

    /**
     * These are mutable statics, not constants: one value is shared across the process, and each
     * is null until something assigns it.
     */
    public static String sTopTitle;
    public static String sBottomTitle;
}
