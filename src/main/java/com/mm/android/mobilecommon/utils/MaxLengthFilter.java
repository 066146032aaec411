package com.mm.android.mobilecommon.utils;

import android.text.InputFilter;

/**
 * Keeps input at most maxLength characters long.
 */
public class MaxLengthFilter extends InputFilter.LengthFilter {

    public MaxLengthFilter(int maxLength) {
        super(maxLength);
    }
}
