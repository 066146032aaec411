/*
 * Presenter that forwards view requests to a model built once in the constructor: resolveText and
 * deliver pass straight to the model, refresh pushes the model's country list to the view, and
 * readIntent keeps the intent's "type" extra.
 */
package com.mm.android.direct.gdmssphone.presenter;

import android.content.Intent;

import com.mm.android.direct.gdmssphone.contract.CountryContract;
import com.mm.android.direct.gdmssphone.data.CountryProvider;
import com.mm.android.direct.gdmssphone.data.LogoutHandler;

public class BasePresenter<T extends CountryContract.View2, F extends CountryProvider> extends
        com.mm.android.mobilecommon.mvp.BasePresenter<T> implements
        CountryContract.Presenter {
    protected F model;
    private String type;

    public BasePresenter(T view) {
        super(view);
        // Runs after super(view), so viewRef is already set; an override in a subclass runs before
        // that subclass's own field initializers.
        createModel();
    }

    @Override
    public String resolveText(String value) {
        return model.getNameForValue(value);
    }

    @Override
    public void refresh() {
        viewRef.get().showCountryList(model.getCountryList());
    }

    @Override
    public void readIntent(Intent intent) {
        super.readIntent(intent);
        type = intent.getStringExtra("type");
    }

    protected void createModel() {
        model = (F) new LogoutHandler(viewRef.get().getViewContext());
    }

    @Override
    public void deliver(String key) {
        model.handleLogout(key);
    }
}
