/*
 * Wraps one native decrypter object, kept as a handle where 0 means none exists. Callers use
 * initRule first, then decryptData any number of times, then release; finalize also calls release
 * as a fallback.
 */
package com.mm.android.direct.commonmodule.utility;

import com.mm.android.dahua.utility.LogHelper;

public class Decrypter {
    public static int RESULT_CODE_1 = 1;
    public static int RESULT_CODE_2 = 2;
    public static int RESULT_CODE_3 = 3;
    public static int RESULT_CODE_4 = 4;
    public static int RESULT_CODE_5 = 5;
    public static int SUCCESS_RESULT = 0;
    public static int ERROR_NULL_HANDLE = 99;

    private long handle = 0;

    public static native long createDecrypter(int ruleIndex);
    public static native int decryptDataWithoutHead(long handle, byte[] encData, int encDataLen, String idcode, byte[] decData, int[] decDataLen);
    public static native int destroyDecrypter(long handle);

    /**
     * Returns -1 when the native create gives back 0, else 0; the handle is stored either way.
     */
    public int initRule(int ruleIndex) {
        handle = createDecrypter(ruleIndex);

        return (handle == 0) ? -1 : 0;
    }

    /**
     * Without a handle it returns 99 and skips the native call; otherwise it passes the native
     * return code straight through, where 0 is success.
     */
    public int decryptData(byte[] encData, int encDataLen, String idcode, byte[] decData , int[] decDataLen) {
        if(0 == handle){
            LogHelper.d("decrypter", "decryptDataWithoutHead handle is null", (StackTraceElement)null);
            return ERROR_NULL_HANDLE;
        }
        int ret = decryptDataWithoutHead(handle, encData, encDataLen, idcode, decData, decDataLen);
        if(SUCCESS_RESULT == ret){
            LogHelper.d("decrypter", "decryptDataWithoutHead success!", (StackTraceElement)null);
        } else {
            LogHelper.d("decrypter", "decryptDataWithoutHead fail， ret = " + ret, (StackTraceElement)null);
        }

        return ret;
    }

    /**
     * Zeroing the handle makes repeat calls, including the one from finalize, do nothing.
     */
    public void release() {
        if(0 != handle){
            LogHelper.d("decrypter", "destroyDecrypter!", (StackTraceElement)null);
            destroyDecrypter(handle);
            handle = 0;
        }
    }

    @Override
    protected void finalize() {
        release();
    }
}
