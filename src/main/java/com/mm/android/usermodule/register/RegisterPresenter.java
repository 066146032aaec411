package com.mm.android.usermodule.register;

import android.widget.TextView;

import com.mm.android.usermodule.R;
import com.mm.android.usermodule.base.view.BaseView;

/** The views of the country choice before registering: the chosen country and the register button. */
public class RegisterPresenter extends BaseView {
    @Override
    public int getLayoutId() {
        return R.layout.user_module_register_country_fragment;
    }

    public void setCountryName(String name) {
        ((TextView) findView(R.id.country_name)).setText(name);
    }
}
