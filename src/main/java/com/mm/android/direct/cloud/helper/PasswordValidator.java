/*
 * Checks a new password and its confirmation and returns a status code. It returns 59999 if either
 * is empty, 60003 for a length outside 8 to 32, 60002 when isValidPassword rejects it, 60001 when
 * the two differ, and 60000 when all checks pass. The checks run in that order, so a short
 * password with a different confirmation reports 60003.
 */
package com.mm.android.direct.cloud.helper;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordValidator {
    public static int checkPasswords(String pwd, String cfmpwd) {
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(cfmpwd)) {
            return 59999;
        }
        // Validate the length of password
        if (pwd.length() < 8 || pwd.length() > 32) {
            return 60003;
        } else if (!isValidPassword(pwd)) {
            return 60002;
        } else if(!pwd.equals(cfmpwd)){
            return 60001;
        }
        return 60000;
    }

    /**
     * Rejects a password made only of digits, only lowercase letters, only uppercase letters or
     * only the listed symbols. For example, "abcdefgh" fails and "abcdefg1" passes; any character
     * outside all four sets, such as a space, also makes it pass.
     */
    public static boolean isValidPassword(String pwd) {
        Pattern digitsOnly = Pattern.compile("[0-9]*");
        Matcher digitsMatcher = digitsOnly.matcher(pwd);
        if(digitsMatcher.matches()){
            return false;
        }
        Pattern lowercaseOnly = Pattern.compile("[a-z]*");
        Matcher lowercaseMatcher = lowercaseOnly.matcher(pwd);
        if(lowercaseMatcher.matches()){
            return false;
        }
        Pattern uppercaseOnly = Pattern.compile("[A-Z]*");
        Matcher uppercaseMatcher = uppercaseOnly.matcher(pwd);
        if(uppercaseMatcher.matches()){
            return false;
        }
        Pattern symbolsOnly = Pattern.compile("[\\!\\#\\$\\%\\(\\)\\*\\+\\,\\-\\.\\/\\<\\=\\>\\?\\@\\[\\\\\\]\\^\\_\\`\\{\\|\\}\\~]*");
        Matcher symbolsMatcher = symbolsOnly.matcher(pwd);
        if(symbolsMatcher.matches()){
            return false;
        }
        return true;
    }

}
