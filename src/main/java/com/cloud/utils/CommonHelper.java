/*
 * Maps a serial kind and a product model to a device-kind code from AppConstant, and reduces a
 * string to a bounded int hash.
 */
package com.cloud.utils;

public class CommonHelper {

    /**
     * 根据序列号类型和产品型号判断设备类型，
     * @param SN 序列号类型
     * @param productMode  产品型号
     * @return 设备类型，未知时为IPC_TYPE
     */
    public static int getDevTypeCodeBySerial(String SN,String productMode) {
        // The product model takes priority over the serial kind: SN "NVR" with model "DB11" gives
        // DB11_TYPE (5). Calling equals on the literal lets a null model fall through.
        if("Ring1XX".equals(productMode)) {
            return  AppConstant.DB10_TYPE;
        }
        if("DB11".equals(productMode)) {
            return  AppConstant.DB11_TYPE;
        }
        if("DS11".equals(productMode)) {
            return  AppConstant.DS11_TYPE;
        }
        // A null SN throws NullPointerException in this switch. Matching is case-sensitive, and
        // unknown kinds such as "XYZ" get IPC_TYPE (2).
        switch (SN) {
            case "IPC":
                return AppConstant.IPC_TYPE;
            case "NVR":
                return AppConstant.NVR_TYPE;
            case "TS":
                return AppConstant.HUB_TYPE;
            case "ARC":
                return AppConstant.ARC_TYPE;
            default:
                return AppConstant.IPC_TYPE;
        }
    }
    /**
     * 通过字符串获取hash值
     */
    public static int strToHash(String str) {
        int hash = 0;
        for (int i = 0; i < str.length(); i++) {
            // The remainder keeps hash within ±11112, so the shift cannot overflow. Characters
            // below code 96 subtract, so the result can be negative. For "ab" the hash goes 1,
            // then 32+2=34. An empty string gives 0.
            hash = ((hash << 5) + (str.charAt(i) - 96)) % 11113;
        }
        return hash;
    }
}
