/*
 * Runs the fourth step of soft-AP setup. It logs in to the device using the IP, user name and
 * password carried in the bundle and asks the device for the Wi-Fi access points it can see. The
 * query starts in onCreate through a WlanQueryTask, and its answer arrives in onResult. onResult
 * passes the login handle to the host activity, then either moves to step 5 with the list or shows
 * a wrong-password panel or a retry panel. Retry runs the same query again, while back and change
 * password return to step 3 with the same bundle.
 */
package com.mm.android.direct.commonmodule.devicesoftap;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.NET_OUT_WLAN_ACCESSPOINT;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.wlan.task.WlanQueryTask;

public class DeviceSoftAPStep4WifiConfigFragment extends BaseFragment implements View.OnClickListener, WlanQueryTask.WlanQueryListener {
    private View connectingView;
    private View errorPwdView;
    private View errorRetryView;
    private Bundle arguments;
    /**
     * True only after the last query failed with one of the login error codes; onResult hands it
     * to the activity through setSkipExitDialog.
     */
    private boolean pwdError = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.device_soft_ap_step4_wificonfig, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The query starts here, before onCreateView builds the panels that onResult later
        // switches between.
        startConnect();
    }

    /**
     * 开始进行连接
     */
    private void startConnect() {
        if (getActivity() != null) {
            ((DeviceSoftAPActivity) getActivity()).setCurrentFragment(this);
        }
        arguments = getArguments();
        String ip;
        String userName;
        String password;
        // No query is started when the fragment has no arguments.
        if (arguments != null) {
            ip = arguments.getString("deviceIP");
            userName = arguments.getString("userName");
            password = arguments.getString("password");
            // Results come back to this fragment's onResult, since the fragment is passed in as
            // the listener.
            new WlanQueryTask(this, ip, userName, password).execute();
        }
    }

    /**
     * 初始化布局控件
     *
     * @param rootView 子布局
     */
    private void initViews(View rootView) {
        View titleLayout = rootView.findViewById(R.id.deivce_soft_ap_step4_wificonifg_title);
        TextView centerText = (TextView) titleLayout.findViewById(R.id.title_center);
        centerText.setText(R.string.add_devices_wifi);
        ImageView backButton = (ImageView) titleLayout.findViewById(R.id.title_left_image);
        backButton.setBackgroundResource(R.drawable.title_manage_back_btn);
        backButton.setOnClickListener(this);
        ImageView closeButton = (ImageView) titleLayout.findViewById(R.id.title_right_image);
        closeButton.setBackgroundResource(R.drawable.common_title_close);
        // Unlike steps 2 and 3, this title shows a close button, which asks the host activity to
        // show its exit dialog.
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(this);

        connectingView = rootView.findViewById(R.id.deivce_soft_ap_step4_wificonifg_connecting);
        errorPwdView = rootView.findViewById(R.id.deivce_soft_ap_step4_wificonifg_error_pwd);
        errorRetryView = rootView.findViewById(R.id.deivce_soft_ap_step4_wificonifg_error_tryagain);
        View changePwdButton = rootView.findViewById(R.id.deivce_soft_ap_step4_wificonifg_change_pwd);
        changePwdButton.setOnClickListener(this);
        View retryButton = rootView.findViewById(R.id.deivce_soft_ap_step4_wificonifg_try_again);
        retryButton.setOnClickListener(this);
    }

    private void showFragment(BaseFragment fragment) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.device_soft_ap_content, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void handleHostMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        if (CommonUtils3.isFastTap()) {
            return;
        }
        BaseFragment fragment;
        String ip;
        String userName;
        String password;
        switch (v.getId()) {
            case R.id.title_left_image:
                // Back and change password both rebuild step 3 with the same bundle, so its serial
                // field refills from deviceSN and the values entered there are kept.
                fragment = new DeviceSoftAPStep3EditInfoFragment();
                fragment.setArguments(arguments);
                showFragment(fragment);
                break;
            case R.id.title_right_image:
                if (getActivity() != null) {
                    ((DeviceSoftAPActivity) getActivity()).showExitDialog();
                }
                break;
            case R.id.deivce_soft_ap_step4_wificonifg_change_pwd:
                fragment = new DeviceSoftAPStep3EditInfoFragment();
                fragment.setArguments(arguments);
                showFragment(fragment);
                break;
            case R.id.deivce_soft_ap_step4_wificonifg_try_again:
                if (arguments != null) {
                    ip = arguments.getString("deviceIP");
                    userName = arguments.getString("userName");
                    password = arguments.getString("password");
                    // The new query is launched first; then the panels reset to the connecting
                    // state and the password flag is cleared until onResult reports again.
                    new WlanQueryTask(this, ip, userName, password).execute();
                    connectingView.setVisibility(View.VISIBLE);
                    errorPwdView.setVisibility(View.GONE);
                    errorRetryView.setVisibility(View.GONE);
                    pwdError = false;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(int error, NET_OUT_WLAN_ACCESSPOINT aps, long loginHandle) {
        // Results that arrive after the fragment is detached are dropped, since neither the views
        // nor the activity can be used.
        if (getActivity() != null && isAdded()) {
            ((DeviceSoftAPActivity) getActivity()).setLoginHandle(loginHandle);
            if (error == 0) {
                pwdError = false;
                // The access point result is stored under ssids as a Serializable in the same
                // bundle, so step 5 also gets the IP and the credentials.
                arguments.putSerializable("ssids", aps);
                BaseFragment fragment = new DeviceSoftAPStep5ShowWifiListFragment();
                fragment.setArguments(arguments);
                showFragment(fragment);
            } else {
                // 用户名或密码错误相关的错误码
                if (error == -2147483548 || error == -2147483531
                        || error == -2147483547) {
                    pwdError = true;
                    connectingView.setVisibility(View.GONE);
                    errorPwdView.setVisibility(View.VISIBLE);
                    errorRetryView.setVisibility(View.GONE);
                } else {
                    pwdError = false;
                    connectingView.setVisibility(View.GONE);
                    errorPwdView.setVisibility(View.GONE);
                    errorRetryView.setVisibility(View.VISIBLE);
                }
            }
            ((DeviceSoftAPActivity) getActivity()).setSkipExitDialog(pwdError);
        }
    }
}
