/*
 * Static text helpers: measure the drawn pixel width of a string with a Paint, and classify
 * characters as ASCII punctuation, CJK punctuation, opening brackets or closing brackets.
 */
package com.mm.android.messagemodule.ui.widget;

import android.graphics.Paint;

/**
 * 文本处理类
 */

public class TextUtil {
    /**
     * 获取文本宽度
     **/
    public static int measureTextWidth(String text, Paint paint) {
        // Null or empty text, or a null paint, returns 0 instead of throwing.
        if (text == null || text.equals("") || paint == null) {
            return 0;
        }
        int len = text.length();
        float[] widths = new float[len];
        // Fills widths with one advance value per char of text, in order.
        paint.getTextWidths(text, widths);
        float textWidth = 0;
        for (int j = 0; j < len; j++) {
            // The running sum is kept as float and rounded up once at the end, so fractions add up:
            // widths 2.6 and 2.6 give 6 (from 5.2), not 4.
            textWidth = textWidth + widths[j];
        }
        return (int) Math.ceil(textWidth);
    }

    /**
     * 替换文本中的空格
     */
    public static String replaceSpaces(String srcString) {
        return srcString.replaceAll(" ", " ");
    }

    /**
     * 是否为ASCII标点符号
     */
    public static boolean isAsciiPunctuation(char c) {
        // Together the four ranges cover every printable ASCII character that is neither a letter,
        // a digit nor a space: '-' (0x2D) is true, '0' (0x30) is false.
        if (c >= 0x21 && c <= 0x2F) {
            return true;
        }
        if (c >= 0x3A && c <= 0x40) {
            return true;
        }
        if (c >= 0x5B && c <= 0x60) {
            return true;
        }
        if (c >= 0x7B && c <= 0x7E) {
            return true;
        }
        return false;
    }

    /**
     * 是否为中文标点符号
     */
    public static boolean isCjkPunctuation(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        // Any char in these three Unicode blocks counts, so the last block also matches fullwidth
        // letters and digits, not only punctuation.
        if (block == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            return true;
        }
        return false;
    }

    /**
     * 左括号
     */
    public static boolean isLeftBracket(char c) {
        // Holds fullwidth and ASCII openers; isRightBracket lists the matching closers in the same
        // order.
        switch (c) {
            case '“':
            case '《':
            case '（':
            case '【':
            case '(':
            case '<':
            case '[':
            case '{':
                return true;
        }
        return false;
    }

    /**
     * 右括号
     */
    public static boolean isRightBracket(char c) {
        switch (c) {
            case '”':
            case '》':
            case '）':
            case '】':
            case ')':
            case '>':
            case ']':
            case '}':
                return true;
        }
        return false;
    }

}
