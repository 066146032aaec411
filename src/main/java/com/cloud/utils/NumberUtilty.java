package com.cloud.utils;

/** Number checks for text read from cloud answers. */
public class NumberUtilty {
    /** Whether the text is a whole number that fits an int, e.g. "20000" or "-1"; null and "" are not. */
    public static boolean isInteger(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
