/*
 * Pure integer helpers for status values. The top two bits of an int are treated as flags and the
 * low 30 bits as a code. Separate functions map which of two strings are empty to small status
 * numbers.
 */
package com.mm.android.usermodule.status;

import android.text.TextUtils;

public class StatusCodes {

    /**
     * 0xC0000000 selects bits 31 and 30, and CODE_MASK is its complement, so getFlagBits(s) +
     * getCodeBits(s) == s for any s.
     */
    private static final int REAL_MASK = 0xC0000000;
    private static final int CODE_MASK = 0x3FFFFFFF;

    public static int getFlagBits(int status) {
        return status & REAL_MASK;
    }

    /**
     * Addition equals a bitwise OR only when the two parts share no bits. For example,
     * sum(0x40000000, 5) is 0x40000005, the value whose flag and code parts they are.
     */
    public static int sum(int flagBits, int status) {
        return flagBits + status;
    }

    public static int getCodeBits(int status) {
        return status & CODE_MASK;
    }

    /**
     * Flips bit 30 only, so 0x40000005 becomes 5 and 5 becomes 0x40000005; bit 31 and the code
     * stay unchanged.
     */
    public static int toggleFlag(int status) {
        return status ^ 0x40000000;
    }

    /**
     * A non-empty phone gives 5 regardless of mail; otherwise the result is 3 with mail empty and
     * 2 with mail present. Every branch assigns res, so -1 is never returned.
     */
    public static int getAccountStatus(String phone,
                                       String mail) {
        int res = -1;
        boolean p = TextUtils.isEmpty(phone);
        boolean m = TextUtils.isEmpty(mail);
        if (p) {
            if (m) {
                res = 3;
            } else {
                res = 2;
            }
        } else {
            res = 5;
        }
        return res;
    }

    /**
     * Four outcomes: both present gives 4, phone only gives 5, password only gives 2, and neither
     * gives 3.
     */
    public static int getCredentialStatus(String phone,
                                          String pwd) {
        int res = -1;
        boolean p = TextUtils.isEmpty(phone);
        boolean pw = TextUtils.isEmpty(pwd);
        if (p) {
            if (pw) {
                res = 3;
            } else {
                res = 2;
            }
        } else {
            if (pw) {
                res = 5;
            } else {
                res = 4;
            }
        }

        return res;
    }

    public static int getAccountOnlyStatus(String phone) {
        int res = -1;
        boolean p = TextUtils.isEmpty(phone);
        if (p) {
            res = 3;
        } else {
            res = 5;
        }
        return res;
    }

    /**
     * For type 0, the mail argument is passed as the password to getCredentialStatus; any other
     * type ignores mail.
     */
    public static int getStatus(String phone,
                                String mail,
                                int type) {
        int res = -1;
        if (type == 0) {
            res = getCredentialStatus(phone, mail);
        } else {
            res = getAccountOnlyStatus(phone);
        }
        return res;
    }
}
