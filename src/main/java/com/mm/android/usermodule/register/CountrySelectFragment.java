/*
 * Handles the country step that comes before registration verification. Clicks on back, register
 * and the country row are wired to onClick. The country row opens the app's country list, and the
 * chosen country comes back as a CountrySelectEvent handled on the main thread, which updates
 * countryCode and the shown name. Register pushes a step 1 fragment whose arguments carry the
 * current countryCode and this fragment's verification type.
 */
package com.mm.android.usermodule.register;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mm.android.mobilecommon.eventbus.event.user.CountrySelectEvent;
import com.mm.android.session.AppSession;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.base.presenter.FragmentPresenter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CountrySelectFragment extends FragmentPresenter<RegisterPresenter> implements View.OnClickListener {
    /**
     * Used as is when no CountrySelectEvent arrives before the register button is pressed.
     */
    private String countryCode = "CN";
    private String countryName;

    @Override // com.mm.android.usermodule.base.presenter.FragmentPresenter
    protected void initListeners() {
        super.initListeners();
        presenter.setOnClickListener(this, R.id.title_back, R.id.regiser_button, R.id.country_button_layout);
    }

    @Override // com.mm.android.usermodule.base.presenter.FragmentPresenter
    protected Class<? extends RegisterPresenter> getPresenterClass() {
        return RegisterPresenter.class;
    }

    public void goToVerificationStep1() {
        Fragment step1Fragment = UserVerificationStep1Fragment.newInstance();
        // Reads this fragment's own arguments, so they must be set before the click; a missing key
        // gives type 0.
        int type = getArguments().getInt("USER_VERIFICATION_TYPE", 0);
        Bundle bundle = new Bundle();
        bundle.putInt("USER_VERIFICATION_TYPE", type);
        bundle.putString("USER_VERIFICATION_PARAMETER_COUNTRYS", this.countryCode);
        step1Fragment.setArguments(bundle);
        // hide(this) followed by add, rather than replace, keeps this fragment and its chosen
        // country alive under step 1. The back stack entry lets a pop bring it back with the
        // reverse animations.
        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.user_module_slide_in_right, R.anim.user_module_slide_out_left, R.anim.user_module_slide_left_back_in, R.anim.user_module_slide_right_back_out).hide(this).add(R.id.comment, step1Fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.regiser_button) {
            goToVerificationStep1();
        } else if (id == R.id.country_button_layout) {
            // Request code 1 must match the check in UserVerificationActivity.onActivityResult,
            // which turns the list's result into the CountrySelectEvent handled below.
            AppSession.getAppProvider().goCountryList(getActivity(), 1, true);
        } else if (id == R.id.title_back) {
            getActivity().finish();
        }
    }

    /**
     * Runs on the main thread, so the presenter may update views directly. countryCode changes
     * only here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CountrySelectEvent event) {
        this.countryName = event.countryName;
        this.countryCode = event.countryCode;
        presenter.setCountryName(this.countryName);
    }
}
