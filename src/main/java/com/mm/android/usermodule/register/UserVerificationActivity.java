/*
 * Hosts the two-step verification flow. The activity is started for a result with a verification
 * type. onCreate places a step 1 fragment, whose arguments are the intent extras plus the app's
 * country code, into the container and onto the back stack. A country list result with request
 * code 1 is rebroadcast as a CountrySelectEvent for subscribed fragments. Back pops fragments
 * until only the first one remains, then finishes the activity.
 */
package com.mm.android.usermodule.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.eventbus.event.user.CountrySelectEvent;
import com.mm.android.mobilecommon.utils.DensityUtils;
import com.mm.android.session.AppSession;
import com.mm.android.usermodule.R;

import org.greenrobot.eventbus.EventBus;

public class UserVerificationActivity extends BaseFragmentActivity {
    private boolean isChinaRegion;

    /**
     * The type travels under "USER_VERIFICATION_TYPE", which the fragments read to choose their
     * presenter class. The caller gets the outcome in onActivityResult under requestCode.
     */
    public static void startVerification(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, UserVerificationActivity.class);
        intent.putExtra("USER_VERIFICATION_TYPE", type);
        activity.startActivityForResult(intent, requestCode);
    }

    private void addStep1Fragment() {
        Fragment step1Fragment = UserVerificationStep1Fragment.newInstance();
        // Reuses the intent's extras bundle as the fragment arguments, so it assumes the activity
        // was started with extras, as startVerification does.
        Bundle bundle = getIntent().getExtras();
        bundle.putString("USER_VERIFICATION_PARAMETER_COUNTRYS", AppSession.getAppProvider().getCountryCode((Context) this));
        step1Fragment.setArguments(bundle);
        if (step1Fragment == null) {
            finish();
            return;
        }
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.add(R.id.comment, step1Fragment);
        // Putting the first fragment on the back stack makes the count 1 here. That is why
        // onBackPressed and the fragments' goBack only pop when the count is above 1.
        tx.addToBackStack(null);
        tx.commitAllowingStateLoss();
    }

    @Override // android.support.v4.app.FragmentActivity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one passed to goCountryList by
        // CountrySelectFragment.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Posting to the default EventBus, instead of calling a fragment directly, lets
            // whichever fragment is subscribed, such as CountrySelectFragment, receive the chosen
            // name and code.
            EventBus.getDefault().post(new CountrySelectEvent(data.getStringExtra("ACCOUNT_COUNTRY"), data.getStringExtra("ACCOUNT_COUNTRY_CODE")));
        }
    }

    @Override
    public void onBackPressed() {
        // For example, with step 1 and step 2 on the stack the count is 2, so back returns to step
        // 1. With only step 1 the count is 1, so the activity finishes instead of leaving an empty
        // container.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override // android.support.v4.app.FragmentActivity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_module_user_verification_activity);
        this.isChinaRegion = AppSession.getAppProvider().getAppType() == 1;
        addStep1Fragment();
    }

    @Override // android.support.v4.app.FragmentActivity
    protected void onDestroy() {
        // The keyboard is hidden while the activity still exists, before super.onDestroy tears it
        // down.
        DensityUtils.hideKeyboard(this);
        super.onDestroy();
    }
}
