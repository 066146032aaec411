/*
 * Runs a multi-step flow that binds, changes or exports an account, keyed by an integer
 * verification type passed in the launch intent. The static start methods put that type, and for
 * some callers an AccountVerification, into the intent extras. On first creation the activity
 * picks a first-step fragment from the code part of the type and places it in the container. It
 * hands the whole extras bundle to that fragment as its arguments. Back presses pop the fragment
 * back stack until only that first fragment is left.
 */
package com.mm.android.usermodule.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.entity.account.AccountVerification;
import com.mm.android.mobilecommon.utils.DensityUtils;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.status.StatusCodes;

public class UserChangeActivity extends BaseFragmentActivity {

    /**
     * Types 2, 3 and 7 start at the entry step and 4, 6 and 8 at the code step; any other value
     * also falls back to the entry step.
     */
    private Fragment createStepFragment(int type) {
        switch (type) {
            case 2:
            case 3:
            case 7:
                return UserChangeStep1Fragment.newInstance();

            case 4:
            case 6:
            case 8:
                return UserChangeStep2Fragment.newInstance();

            default:
                return UserChangeStep1Fragment.newInstance();
        }
    }

    public static void startUserChange(Activity context, int UserVerificationType) {
        Intent intent = new Intent(context, UserChangeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("USER_VERIFICATION_TYPE", UserVerificationType);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startUserChangeForResult(Activity context, int UserVerificationType, int requestCode) {
        Intent intent = new Intent(context, UserChangeActivity.class);
        intent.putExtra("USER_VERIFICATION_TYPE", UserVerificationType);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * The AccountVerification stored under "USER_VERIFICATION_PARAMETER" is what
     * UserChangeStep1Fragment reads as the current account when the type's code part is 5.
     */
    public static void startUserChangeWithParameter(Activity context, int UserVerificationType, AccountVerification accountUserChange, int requestCode) {
        Intent intent = new Intent(context, UserChangeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("USER_VERIFICATION_TYPE", UserVerificationType);
        bundle.putSerializable("USER_VERIFICATION_PARAMETER", accountUserChange);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    private void addStepFragment() {
        // The flag bits are dropped here, so a phone or email variant of the same code picks the
        // same fragment.
        Fragment fragment = createStepFragment(StatusCodes.getCodeBits(getIntent().getExtras().getInt("USER_VERIFICATION_TYPE", 0)));
        if (fragment == null)
            finish();
        else {
            fragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.comment, fragment);
            // The first fragment goes on the back stack too, so a count of 1 means only the first
            // step is showing.
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // Popping the last entry would leave an empty container, so the activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_module_user_verification_activity);
        // After recreation the fragment manager restores the fragments itself, and adding again
        // would stack a duplicate first step.
        if (savedInstanceState == null) {
            addStepFragment();

        }
    }

    @Override
    protected void onDestroy() {
        DensityUtils.hideKeyboard(this);
        super.onDestroy();
    }
}
