// Stand-in for the native decrypter library behind Decrypter, which can't be had. It hands out
// handles for the rules asked for but decodes nothing: every decrypt reports failure with no output.
package com.mm.shadows;

import com.mm.android.direct.commonmodule.utility.Decrypter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(Decrypter.class)
public class ShadowDecrypter {
    private static final Map<Long, Integer> rules = new HashMap<>();
    private static long nextHandle = 1;

    @Implementation
    protected static synchronized long createDecrypter(int ruleIndex) {
        long h = nextHandle++;
        rules.put(h, ruleIndex);
        return h;
    }

    @Implementation
    protected static int decryptDataWithoutHead(long handle, byte[] encData, int encDataLen, String idcode,
                                                byte[] decData, int[] decDataLen) {
        if (decDataLen != null && decDataLen.length > 0) {
            decDataLen[0] = 0;
        }
        return rules.containsKey(handle) ? Decrypter.RESULT_CODE_1 : Decrypter.ERROR_NULL_HANDLE;
    }

    @Implementation
    protected static synchronized int destroyDecrypter(long handle) {
        return rules.remove(handle) == null ? Decrypter.ERROR_NULL_HANDLE : Decrypter.SUCCESS_RESULT;
    }
}
