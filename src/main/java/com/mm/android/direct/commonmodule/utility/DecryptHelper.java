package com.mm.android.direct.commonmodule.utility;

public class DecryptHelper {
    public static int RESULT_FAILED = -1;
    public static int RESULT_NONE = 0;
    public static int RESULT_ONE = 1;
    public static int RESULT_TWO = 2;
    public static int RESULT_THREE = 3;
    public static int RESULT_FOUR = 4;
    public static int RESULT_FIVE = 5;
    public static int RESULT_ERROR_99 = 99;

    public static int STATE_NONE = RESULT_NONE;
    public static int STATE_ONE = RESULT_ONE;
    public static int STATE_TWO = RESULT_TWO;
    public static int STATE_THREE = RESULT_THREE;
    public static int STATE_ERROR_99 = RESULT_ERROR_99;

    /**
     * initRule receives ordinal(), so the order of these constants is the native rule index.
     * Reordering them changes which rule is used.
     */
    public enum DecryptRule{
        RULE_EASY4IP,
        RULE_LECHANGE,
        RULE_DAHUAPASS,
    }

    /**
     * Decrypts the data with the RULE_EASY4IP rule.
     */
    public static int decryptWithDefaultRule(byte[] encData, int encDataLen, String serial,
                                             byte[] decryptData, int[] state) {
        // Creates a new native decrypter on every call and releases it before returning.
        // initRule's result is not checked, so a failed create shows up as 99 from decryptData.
        Decrypter decrypter = new Decrypter();
        try {
            decrypter.initRule(DecryptRule.RULE_EASY4IP.ordinal());
            return decrypter.decryptData(encData, encDataLen, serial, decryptData, state);
        } finally {
            decrypter.release();
        }
    }


}
