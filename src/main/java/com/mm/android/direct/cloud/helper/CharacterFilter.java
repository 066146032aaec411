package com.mm.android.direct.cloud.helper;

import android.text.InputFilter;
import android.text.Spanned;

import com.mm.android.mobilecommon.utils.AccountUtils;

/**
 * Filters the whole source rather than only start..end; the result replaces the inserted text.
 */
public class CharacterFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return AccountUtils.filterInvalidChars(source.toString());
    }
}
