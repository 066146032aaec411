/*
 * Turns TextWatcher into a one-method listener. Only afterTextChanged reports, with the field's
 * full current text rather than the changed range.
 */
package com.mm.android.direct.alarm.boxmanager;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Passes every change of the search field on as the whole text.
 */
public class SearchWatcher implements TextWatcher {

    public interface SearchTextListener {
        void onSearchTextChanged(String keyword);
    }

    private SearchTextListener listener;

    public SearchWatcher(SearchTextListener listener) {
        this.listener = listener;
    }

    /**
     * Left empty, like onTextChanged: the keyword is read only after the edit is applied.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // With a null listener, text changes are silently dropped.
        if (listener != null) {
            listener.onSearchTextChanged(s.toString());
        }
    }
}
