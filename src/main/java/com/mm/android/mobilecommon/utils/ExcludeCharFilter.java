package com.mm.android.mobilecommon.utils;

import java.util.regex.Pattern;

/**
 * Drops the given characters from typed input.
 */
public class ExcludeCharFilter extends RegexInputFilter {

    public ExcludeCharFilter(String excluded) {
        super("[" + Pattern.quote(excluded) + "]");
    }
}
