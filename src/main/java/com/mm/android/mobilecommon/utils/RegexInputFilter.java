package com.mm.android.mobilecommon.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops every typed character that the regular expression matches, e.g. " " keeps spaces out and
 * "[^0-9]" lets only digits in.
 */
public class RegexInputFilter implements InputFilter {
    private final String regex;

    public RegexInputFilter(String regex) {
        this.regex = regex;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String typed = source.subSequence(start, end).toString();
        String kept = typed.replaceAll(regex, "");
        // null keeps the input as typed
        return kept.equals(typed) ? null : kept;
    }
}
