package com.mm.android.mobilecommon.utils;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * Account text helpers: masking an account for display, counting and filtering input.
 */
public class AccountUtils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /** Characters an account name may not hold: markup, quotes, slashes and emoji. */
    private static final Pattern INVALID = Pattern.compile("[<>\"'\\\\/&%]|[\\x{1F000}-\\x{1FFFF}]|[\\x{2600}-\\x{27BF}]");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /**
     * "abcdef@x.com" shows as "ab****@x.com"; a name without "@" is masked as a phone.
     */
    public static String formatEmail(String email) {
        if (email == null || !email.contains("@")) {
            return formatPhone(email);
        }
        int at = email.indexOf('@');
        String name = email.substring(0, at);
        String shown = name.length() <= 2 ? name.substring(0, Math.min(1, name.length())) : name.substring(0, 2);
        return shown + "****" + email.substring(at);
    }

    /**
     * "13812345678" shows as "138****5678"; text of 7 characters or fewer is left as it is.
     */
    public static String formatPhone(String phone) {
        if (phone == null || phone.length() <= 7) {
            return phone == null ? "" : phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public static String formatAccount(String account) {
        return isEmail(account) ? formatEmail(account) : formatPhone(account);
    }

    public static String formatAddress(String address) {
        return formatEmail(address);
    }

    public static String formatName(String name) {
        return formatPhone(name);
    }

    /**
     * Half-width length: characters outside ASCII count twice.
     */
    public static int getLength(CharSequence text) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }

    public static int getByteCount(String text) {
        return text == null ? 0 : text.getBytes(StandardCharsets.UTF_8).length;
    }

    /**
     * At least 8 characters mixing at least two of letters, digits and other signs.
     */
    public static boolean isPasswordStrong(String password) {
        if (password == null || password.length() < 8) {
            return false;
        }
        int kinds = 0;
        if (password.matches(".*[A-Za-z].*")) {
            kinds++;
        }
        if (password.matches(".*[0-9].*")) {
            kinds++;
        }
        if (password.matches(".*[^A-Za-z0-9].*")) {
            kinds++;
        }
        return kinds >= 2;
    }

    public static String filterInvalidChars(String text) {
        return text == null ? "" : INVALID.matcher(text).replaceAll("");
    }
}
