/*
 * Hosts the soft-AP setup wizard by swapping step fragments into device_soft_ap_content. Fragments
 * register through setCurrentFragment, and the activity uses that fragment to decide what Back and
 * the exit dialog do. Back moves one step earlier, rebuilding earlier steps with the current
 * fragment's arguments; at step 7 it shows the exit dialog, and at step 8 it is ignored. The
 * activity also holds the module from the "module" extra and an SDK login handle that fragments
 * set and read.
 */
package com.mm.android.direct.commonmodule.devicesoftap;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;

public class DeviceSoftAPActivity extends BaseFragmentActivity {

    private CommonAlertDialog.Builder exitDialog;

    /**
     * Stays null until a fragment registers itself. Until then, Back falls through to the default
     * behaviour.
     */
    private BaseFragment currentFragment;

    private boolean skipExitDialog = false;

    private DeviceModule moduleInfo;

    /**
     * A value of -1 means no login is held, and the exit dialog checks this before logging out.
     */
    private long loginHandle = -1;

    /**
     * commitAllowingStateLoss lets the swap go through even after the activity's state has been
     * saved, where commit would throw.
     */
    private void showFragment(BaseFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.device_soft_ap_content, fragment);
        ft.commitAllowingStateLoss();
    }

    private void initModule() {
        String module = getIntent().getStringExtra("module");
        moduleInfo = new DeviceModule(module);
    }

    /**
     * Built once in onCreate. The dialog cannot be cancelled by outside taps or Back, so the user
     * must choose one of its buttons.
     */
    private void initExitDialog() {
        exitDialog = new CommonAlertDialog.Builder(this);
        exitDialog.setMessage(R.string.device_soft_ap_exit_tips);
        exitDialog.setCancelable(false);
        exitDialog.setConfirmButton(R.string.common_confirm,
                new CommonAlertDialog.OnAlertButtonClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {
                        // Step 8 fragments finish the flow themselves through finishWithoutAdd.
                        // Every other step finishes this activity directly.
                        if (currentFragment instanceof DeviceSoftAPStep8EditDeviceFragment) {
                            ((DeviceSoftAPStep8EditDeviceFragment) currentFragment).finishWithoutAdd();
                        } else if (currentFragment instanceof DeviceSoftAPStep8EditDeviceDoorFragment) {
                            ((DeviceSoftAPStep8EditDeviceDoorFragment) currentFragment).finishWithoutAdd();
                        } else {
                            // The login is released only when leaving from step 5 with a live
                            // handle. The handle is then reset, so a second logout is never
                            // attempted.
                            if (currentFragment instanceof DeviceSoftAPStep5ShowWifiListFragment
                                    && loginHandle != -1) {
                                INetSDK.Logout(loginHandle);
                                loginHandle = -1;
                            }

                            DeviceSoftAPActivity.this.finish();
                        }

                        dialog.dismiss();
                    }
                });
        exitDialog.setCancelButton(R.string.common_cancel,
                new CommonAlertDialog.OnAlertButtonClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    private void showGuideFragment() {
        BaseFragment fragment = new DeviceSoftAPStep1GuideFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.device_soft_ap_content, fragment);
        ft.commitAllowingStateLoss();
    }

    private void showSetWifiFragment() {
        BaseFragment fragment = new DeviceSoftAPStep2SetWifiFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.device_soft_ap_content, fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Does nothing if called before onCreate has built the dialog.
     */
    public void showExitDialog() {
        if (exitDialog != null) {
            this.exitDialog.show();
        }
    }

    public void setLoginHandle(long handle) {
        this.loginHandle = handle;
    }

    public void setCurrentFragment(BaseFragment fragment) {
        this.currentFragment = fragment;
    }

    public void setSkipExitDialog(boolean skip) {
        this.skipExitDialog = skip;
    }

    public String getModuleName() {
        return moduleInfo.getName();
    }

    public long getLoginHandle() {
        return loginHandle;
    }

    @Override
    public void onBackPressed() {
        if (currentFragment instanceof DeviceSoftAPStep1GuideFragment) {
            finish();
        } else if (currentFragment instanceof DeviceSoftAPStep2SetWifiFragment) {
            showGuideFragment();
        } else if (currentFragment instanceof DeviceSoftAPStep3EditInfoFragment) {
            // Steps 4 and 5 both return to step 3, and step 6 returns to step 5. The new fragment
            // takes the current fragment's Bundle, so entered data carries back.
            showSetWifiFragment();
        } else if (currentFragment instanceof DeviceSoftAPStep4WifiConfigFragment) {
            Bundle b = currentFragment.getArguments();
            BaseFragment fragment = new DeviceSoftAPStep3EditInfoFragment();
            fragment.setArguments(b);
            showFragment(fragment);
        } else if (currentFragment instanceof DeviceSoftAPStep5ShowWifiListFragment) {
            Bundle b = currentFragment.getArguments();
            BaseFragment fragment = new DeviceSoftAPStep3EditInfoFragment();
            fragment.setArguments(b);
            showFragment(fragment);
        } else if (currentFragment instanceof DeviceSoftAPStep6EditSSIDFragment) {
            Bundle b = currentFragment.getArguments();
            BaseFragment fragment = new DeviceSoftAPStep5ShowWifiListFragment();
            fragment.setArguments(b);
            showFragment(fragment);
        } else if (currentFragment instanceof DeviceSoftAPStep7ConfirmNetFragment) {
            // Step 7 asks for confirmation instead of moving back.
            showExitDialog();
        } else if (currentFragment instanceof DeviceSoftAPStep8EditDeviceFragment) {
            // do nothing.
        } else if (currentFragment instanceof DeviceSoftAPStep8EditDeviceDoorFragment) {
            // do nothing.
        } else {
            // Reached when no fragment is registered or the registered type is not listed above.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_soft_ap);

        // The module must be set before the guide fragment builds its view, because that fragment
        // calls getModuleName, which dereferences moduleInfo.
        initModule();
        initExitDialog();
        showGuideFragment();
    }
}
