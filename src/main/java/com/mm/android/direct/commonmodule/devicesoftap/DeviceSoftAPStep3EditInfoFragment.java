/*
 * Runs the third step of soft-AP setup, collecting the device serial number, user name and
 * password. The bundle from getArguments is stored in onCreate, and its deviceSN entry prefills
 * the serial field. On Next the same bundle gets deviceSN, userName and password added before it
 * is passed to step 4. The serial can also come from the camera scanner, which opens once the
 * camera permission is granted; its result comes back in onActivityResult. The back button returns
 * to a new Wi-Fi step.
 */
package com.mm.android.direct.commonmodule.devicesoftap;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.alarm.boxmanager.CustomEditText;
import com.mm.android.direct.cctv.devicemanager.CaptureActivity;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class DeviceSoftAPStep3EditInfoFragment extends BaseFragment implements View.OnClickListener {
    private CustomEditText snField;
    private CustomEditText userNameField;
    private CustomEditText passwordField;
    /**
     * This is the same Bundle object the fragment was created with. Next writes into it, so step
     * 4, and any later return to this step, sees the entered values.
     */
    private Bundle arguments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.device_soft_ap_step3_editinfo, container, false);
        initViews(rootView);
        // This must run after initViews because it writes into snField. Step 2 only supplies
        // deviceIP, so a serial appears here only when step 4 sends its bundle back.
        fillSerialNumber();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is read in onCreate so it is ready before onCreateView fills the serial
        // field.
        initArguments();
    }

    /**
     * 初始化参数
     */
    private void initArguments() {
        if (getActivity() != null) {
            ((DeviceSoftAPActivity) getActivity()).setCurrentFragment(this);
        }
        arguments = getArguments();
    }

    /**
     * 初始化布局控件
     * @param rootView 子布局
     */
    private void initViews(View rootView) {
        View titleLayout = rootView.findViewById(R.id.deivce_soft_ap_step3_editinfo_title);
        TextView centerText = (TextView) titleLayout.findViewById(R.id.title_center);
        centerText.setText(R.string.device_soft_ap_step3_device_info);
        ImageView backButton = (ImageView) titleLayout.findViewById(R.id.title_left_image);
        backButton.setBackgroundResource(R.drawable.title_manage_back_btn);
        backButton.setOnClickListener(this);
        snField = (CustomEditText) rootView.findViewById(R.id.deivce_soft_ap_step3_editinfo_edit_sn);
        userNameField = (CustomEditText) rootView.findViewById(R.id.deivce_soft_ap_step3_editinfo_edit_user_name);
        passwordField = (CustomEditText) rootView.findViewById(R.id.deivce_soft_ap_step3_editinfo_edit_password);
        userNameField.setText("admin");
        ImageView scanImg = (ImageView) rootView.findViewById(R.id.deivce_soft_ap_step3_editinfo_pic_scan);
        scanImg.setOnClickListener(this);
        View nextButton = rootView.findViewById(R.id.deivce_soft_ap_step3_editinfo_next_btn);
        nextButton.setOnClickListener(this);
        // The user name starts as admin; the cursor is placed at the end of the trimmed text and
        // the field takes focus.
        userNameField.setSelection(userNameField.getText().toString().trim().length());
        userNameField.requestFocus();
    }

    /**
     * 对序列号进行填充
     */
    private void fillSerialNumber() {
        if (arguments != null) {
            String sn = arguments.getString("deviceSN");
            snField.setText(sn);
        }
    }

    private void showFragment(BaseFragment fragment) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.device_soft_ap_content, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Checks run in order and the first failure chooses the toast: empty serial, serial already
     * stored, empty user name, then empty password. Every failing branch sets messageId, so -1 is
     * never shown.
     */
    private boolean validateInputs() {
        boolean validate = true;
        int messageId = -1;
        if ("".equals(snField.getText().toString().trim())) {
            validate = false;
            messageId = R.string.dev_msg_sn_null;
        } else if (DeviceDao2.getInstance().existsByIpPortType(snField.getText().toString().trim(), "0", 2) ||
                DeviceDao2.getInstance().existsByIpPortType(snField.getText().toString().trim(), "37777", 2)) {
            validate = false;
            messageId = R.string.dev_msg_dev_exsit;
        } else if ("".equals(userNameField.getText().toString().trim())) {
            validate = false;
            messageId = R.string.dev_msg_username_null;
        } else if ("".equals(passwordField.getText().toString().trim())) {
            validate = false;
            messageId = R.string.common_msg_pwd_modify_pwd_not_null;
        }
        if (!validate) {
            showToastResource(messageId);
            return false;
        } else {
            return true;
        }
    }

    //进入第二步添加WiFi页面
    private void showWifiFragment() {
        DeviceSoftAPStep2SetWifiFragment fragment = new DeviceSoftAPStep2SetWifiFragment();
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.device_soft_ap_content, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void handleHostMessage(Message msg) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 124 is the request code used when the scanner starts. Results that arrive without data
        // are ignored.
        if (requestCode == 124 && data != null) {
            String rets = data.getExtras().getString("result");
            {
                // The scanned text passes through stripAfterColon first. A non-empty result clears
                // any error on the field, but the field text is replaced only when the result is
                // at most 32 characters, so a longer value leaves the old serial in place.
                String sn = AlarmBoxHelper.stripAfterColon(rets);
                if (!TextUtils.isEmpty(sn)) {
                    snField.setError(null);
                }
                if (sn.length() <= 32) {
                    snField.setText(sn);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (CommonUtils3.isFastTap()) {
            return;
        }
        BaseFragment fragment;
        switch (v.getId()) {
            //点击返回第2步添加WiFi页面
            case R.id.title_left_image:
                // Back creates a new step 2 fragment with no arguments; it registers its own
                // receiver and reads the Wi-Fi state again.
                showWifiFragment();
                break;
            case R.id.deivce_soft_ap_step3_editinfo_pic_scan:
                // The scan is skipped when the fragment has no activity, because both the
                // permission helper and the scanner intent need one.
                if (getActivity() != null) {
                    // The scanner opens only from the onGuarantee(String, int) callback. The other callbacks
                    // do nothing.
                    HiPermission.create(getActivity()).checkSinglePermission(Manifest.permission.CAMERA, new PermissionCallback() {
                        @Override
                        public void onClose() {

                        }

                        @Override
                        public void onGuarantee(String permission, int position) {
                            Intent intent = new Intent(getActivity(), CaptureActivity.class);
                            startActivityForResult(intent, 124);
                        }

                        @Override
                        public void onDeny(String permission, int position) {

                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                }
                break;
            case R.id.deivce_soft_ap_step3_editinfo_next_btn:
                if (validateInputs()) {
                    // The values are trimmed before they are stored, and they join the deviceIP
                    // entry that step 2 already placed in the bundle.
                    arguments.putString("deviceSN", snField.getText().toString().trim());
                    arguments.putString("userName", userNameField.getText().toString().trim());
                    arguments.putString("password", passwordField.getText().toString().trim());
                    fragment = new DeviceSoftAPStep4WifiConfigFragment();
                    fragment.setArguments(arguments);
                    showFragment(fragment);
                }
                break;
            default:
                break;
        }
    }
}
