/*
 * Maps an integer capture status to a Chinese prompt telling the user how to hold and position the
 * ID card.
 */
package com.cytalin.face.idcardcaptorsdk.capture.frame;

/**
 * 采集过程中提供的提示信息.
 */

public class GuideMessages {


    /**
     * Several codes share text: 3, 10 and 11 give the same occlusion prompt, 4 and 6 the same
     * clarity prompt, and any code outside 0 to 11 falls back to the prompt used for 2.
     */
    public static String getGuideMessage(int status) {
        switch (status) {
            case 8:
                return "离得太远, 请将身份证跟边框四角对齐";
            case 9:
                return "离得太近, 请将身份证跟边框四角对齐";
            case 10:
                return "请不要遮挡身份证, 将身份证跟边框四角对齐";
            case 3:
                return "请不要遮挡身份证, 将身份证跟边框四角对齐";
            case 2:
                return "请将身份证跟边框四角对齐, 不要遮挡";
            case 1:
                return "请保持此姿势, 不要晃动";
            case 0:
                return "捕获成功";
            case 5:
                return "身份证反光, 调整光照";
            case 7:
                return "请不要晃动";
            case 11:
                return "请不要遮挡身份证, 将身份证跟边框四角对齐";
            case 4:
                return "请保持身份证清晰";
            case 6:
                return "请保持身份证清晰";
        }
        return "请将身份证跟边框四角对齐, 不要遮挡";
    }
}
