package com.mm.android.direct.cloud.helper;

import android.text.InputFilter;
import android.text.Spanned;

import com.mm.android.mobilecommon.utils.AccountUtils;

/**
 * Filters only the inserted range start..end of the source; the result replaces the inserted text.
 */
public class CharacterFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return AccountUtils.filterInvalidChars(source.subSequence(start, end).toString());
    }
}
