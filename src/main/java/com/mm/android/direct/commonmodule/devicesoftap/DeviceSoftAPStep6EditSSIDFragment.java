/*
 * Asks for the password of the access point chosen in step 5, read from the "ssidInfo" argument,
 * and sends it to the device. onCreate stores the arguments and registers with the host activity,
 * and onCreateView builds the views before filling in the SSID name. The next button runs a
 * WlanConfigTask with the device address and login from the arguments plus the trimmed password.
 * onResult then opens step 7 on success or step 5 on failure. Back also returns to step 5 with the
 * same Bundle, which still holds "ssids" so that step can rebuild its list.
 */
package com.mm.android.direct.commonmodule.devicesoftap;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.NET_WLAN_ACCESSPOINT_INFO;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.widget.PasswordEditTextEasy4Ip;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.wlan.task.WlanConfigTask;

import java.io.UnsupportedEncodingException;

public class DeviceSoftAPStep6EditSSIDFragment extends BaseFragment implements View.OnClickListener, WlanConfigTask.WlanConfigListener {

    private TextView ssidName;

    private Bundle arguments;

    /**
     * Set in fillSsidName and passed unchanged to WlanConfigTask.
     */
    private NET_WLAN_ACCESSPOINT_INFO ssidInfo;

    private PasswordEditTextEasy4Ip passwordEdit;


    private void registerActivity() {
        if (getActivity() != null) {
            ((DeviceSoftAPActivity) getActivity()).setCurrentFragment(this);
        }
        arguments = getArguments();
    }


    private void initViews(View parent) {
        View titleView = parent.findViewById(R.id.deivce_soft_ap_step6_edit_ssid_title);
        TextView title = (TextView) titleView.findViewById(R.id.title_center);
        title.setText(R.string.add_devices_wifi);
        ImageView imageButton = (ImageView) titleView.findViewById(R.id.title_left_image);
        imageButton.setBackgroundResource(R.drawable.title_manage_back_btn);
        imageButton.setOnClickListener(this);


        ssidName = (TextView) parent.findViewById(R.id.deivce_soft_ap_step6_edit_ssid_name);
        passwordEdit = (PasswordEditTextEasy4Ip) parent.findViewById(R.id.deivce_soft_ap_step6_edit_ssid_password);

        View button = parent.findViewById(R.id.deivce_soft_ap_step6_edit_ssid_next_btn);
        button.setOnClickListener(this);
    }


    /**
     * With null arguments this does nothing, leaving the name blank and ssidInfo null.
     */
    private void fillSsidName() {
        if (arguments != null) {
            ssidInfo = (NET_WLAN_ACCESSPOINT_INFO) arguments.getSerializable("ssidInfo");
            try {
                ssidName.setText(new String(ssidInfo.szSSID, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * commitAllowingStateLoss lets the swap commit from the task callback even after the activity
     * saved its state.
     */
    private void replaceFragment(BaseFragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.device_soft_ap_content, fragment);
        ft.commitAllowingStateLoss();
    }


    /**
     * Success moves to step 7. Failure returns to the step 5 list with the same arguments, whereas
     * step 5 itself stays put on failure. A result that arrives after this fragment left its
     * activity, as after a turn of the phone, has no screen to update and is dropped.
     */
    @Override
    public void onResult(int result) {
        dismissProgress();
        if (getActivity() == null) {
            return;
        }

        // Both outcomes choose a fragment here, and a single replaceFragment call at the end shows
        // it.
        BaseFragment fragment = null;
        if (result == 1) {
            showToastResource(R.string.emap_save_success);

            fragment = new DeviceSoftAPStep7ConfirmNetFragment();
            fragment.setArguments(arguments);
        } else {
            showToastResource(R.string.emap_save_failed);


            // A new step 5 instance rereads "ssids" from the same arguments to redraw the list.
            fragment = new DeviceSoftAPStep5ShowWifiListFragment();
            fragment.setArguments(arguments);
        }

        replaceFragment(fragment);
    }


    @Override
    public void handleHostMessage(Message msg) {

    }


    @Override
    public void onClick(View v) {
        if (CommonUtils3.isFastTap()) {
            return;
        }
        
        switch (v.getId()) {
            case R.id.title_left_image: {
                DeviceSoftAPStep5ShowWifiListFragment fragment = new DeviceSoftAPStep5ShowWifiListFragment();
                fragment.setArguments(arguments);
                replaceFragment(fragment);
            }
            break;
            case R.id.deivce_soft_ap_step6_edit_ssid_next_btn: {
                // The check uses the trimmed text, so whitespace alone counts as empty. Example: "
                // " shows the toast, and no task starts.
                if ("".equals(passwordEdit.getText().toString().trim())) {
                    showToastResource(R.string.common_msg_pwd_modify_pwd_not_null);
                    break;
                }

                showProgress(R.string.common_msg_wait, false);

                String deviceIP = arguments.getString("deviceIP");
                String userName = arguments.getString("userName");
                String password = arguments.getString("password");
                // The trimmed text is what reaches the device, so "ab " is sent as "ab".
                WlanConfigTask wlanConfigTask = new WlanConfigTask(this, deviceIP, userName, password, ssidInfo, passwordEdit.getText().toString().trim());
                wlanConfigTask.execute();
            }
            break;
            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.device_soft_ap_step6_edit_ssid, container, false);
        initViews(rootView);
        // Must follow initViews, because it writes into ssidName.
        fillSsidName();
        return rootView;
    }

}
