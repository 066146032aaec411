/*
 * Builds the "More" screen: six table rows plus a back button, all sent to one onClick that starts
 * the matching screen. The reset-password row first asks for the camera permission, and only when
 * it is granted opens the scanner with request code 124. onActivityResult passes the scanned text
 * to the presenter created in initPresenter. The presenter reports back through onResult, which
 * hides the loading state and shows a success or failure toast.
 */
package com.mm.android.direct.more;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.devicemanager.CaptureActivity;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.widget.tableItem.TableItem;
import com.mm.android.direct.gdmssphone.view.SplashCountrySelectActivity;
import com.mm.android.direct.more.b.HelpContract2;
import com.mm.android.direct.more.e.HelpLaunchPresenter;
import com.mm.android.direct.more.view.AboutActivity;
import com.mm.android.direct.more.view.PasswordSettingActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.wlan.task.SecurityCodeResetTask;

import java.util.Locale;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class MoreFragment<T extends HelpContract2.HelpPresenter> extends BaseMvpFragment<T> implements View.OnClickListener, SecurityCodeResetTask.SecurityCodeResetListener, HelpContract2.HelpView {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setLandscape(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here (false); the container adds it.
        return inflater.inflate(R.layout.cctv_more_layout, container, false);
    }

    /**
     * Each row gets an icon, a title and this fragment as listener; the ids used here must match
     * the cases in onClick.
     */
    private void setupMoreItems(View contentView) {
        TextView title = (TextView) contentView.findViewById(R.id.title_center);
        title.setText(R.string.fun_more);
        ImageView backup = (ImageView) contentView.findViewById(R.id.title_left_image);
        backup.setOnClickListener(this);

        TableItem resetPwdItem = (TableItem) contentView.findViewById(R.id.more_reset_pwd);
        TableItem setPwdItem = (TableItem) contentView.findViewById(R.id.more_password_config);
        TableItem helpItem = (TableItem) contentView.findViewById(R.id.more_help);
        TableItem aboutItem = (TableItem) contentView.findViewById(R.id.more_about);
        TableItem feedBackItem = (TableItem) contentView.findViewById(R.id.more_feedback);
        TableItem changeCountryItem = (TableItem) contentView.findViewById(R.id.more_clear_country);

        resetPwdItem.setIconBackgroundRes(R.drawable.more_body_password_reset_n);
        setPwdItem.setIconBackgroundRes(R.drawable.more_body_password_select);
        helpItem.setIconBackgroundRes(R.drawable.more_body_help_select);
        aboutItem.setIconBackgroundRes(R.drawable.more_body_about_select);
        feedBackItem.setIconBackgroundRes(R.drawable.more_body_suggestion_select);
        changeCountryItem.setIconBackgroundRes(R.drawable.more_body_clear_n);

        resetPwdItem.setTitleText(R.string.more_reset_pwd);
        setPwdItem.setTitleText(R.string.local_cfg_pwd_protect);
        helpItem.setTitleText(R.string.fun_help);
        aboutItem.setTitleText(R.string.help_title_about);
        feedBackItem.setTitleText(R.string.fun_feedback);
        changeCountryItem.setTitleText(R.string.splash_country_select_change);

        resetPwdItem.setOnClickListener(this);
        setPwdItem.setOnClickListener(this);
        helpItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        feedBackItem.setOnClickListener(this);
        changeCountryItem.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    protected void goBack() {
        CommonUtils3.handleBackPressed(this);
    }

    @Override
    protected void initViews(View contentView) {
        setupMoreItems(contentView);
    }

    @Override
    public void onResult(int resultId, String errorCode) {
        hideLoading();
        if (resultId == 1) {
            showToastResId(R.string.more_reset_request_success);
        } else {
            showToast(getString(R.string.more_reset_request_failed) + "(" + errorCode + ")");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 124, the scanner, is handled; null data is ignored and resultCode is not
        // checked. super still runs for every request.
        if (requestCode == 124) {
            if(null != data) {
                handleScanResult(data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.more_reset_pwd:
                requestCameraScan();
                break;
            case R.id.more_password_config:
                openPasswordSettings();
                break;
            case R.id.more_help:
                openHelpList();
                break;
            case R.id.more_about:
                openAbout();
                break;
            case R.id.more_feedback:
                openFeedback();
                break;
            case R.id.more_clear_country:
                openCountrySelect();
                break;
            // The title bar's left image acts as back and goes to goBack.
            case R.id.title_left_image:
                goBack();
                break;
        }
    }

    protected void openCountrySelect() {
        Intent intent = new Intent(getContext(), SplashCountrySelectActivity.class);
        // The "type" extra "Change" is passed to the country selection screen as it stands.
        intent.putExtra("type", "Change");
        startActivity(intent);
    }

    protected void openFeedback() {
        // Same feedback URL choice as the help list: the CN locale adds "lang=cn". The request
        // code is 1, and this fragment's onActivityResult does nothing for it.
        String url = Locale.getDefault().getCountry().equals("CN") ? "https://mobile.cloudservice.example/feedback/feedback.jsp?lang=cn" : "https://mobile.cloudservice.example/feedback/feedback.jsp";
        Intent intent = new Intent();
        intent.putExtra("URL", url);
        int id = R.string.fun_feedback;
        intent.putExtra("title_center", id);
        intent.setClass(getContext(), CommonWebViewActivity.class);
        startActivityForResult(intent, 1);
    }

    protected void openAbout() {
        Intent intent = new Intent();
        intent.setClass(getContext(), AboutActivity.class);
        // Request codes 3 here, 2 for help and 1 for password settings have no handling in
        // onActivityResult.
        startActivityForResult(intent, 3);
    }

    protected void openHelpList() {
        Intent intent = new Intent();
        intent.setClass(getContext(), HelpListActivity.class);
        startActivityForResult(intent, 2);
    }

    protected void openPasswordSettings() {
        Intent intent = new Intent();
        intent.setClass(getContext(), PasswordSettingActivity.class);
        startActivityForResult(intent, 1);
    }

    protected void requestCameraScan() {
        // The scanner starts only from the onGuarantee(String, int) callback. The other three callbacks do
        // nothing.
        HiPermission.create(getContext()).checkSinglePermission(Manifest.permission.CAMERA, new PermissionCallback() {
            @Override
            public void onClose() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onDeny(String permission, int position) {

            }

            @Override
            public void onGuarantee(String permission, int position) {
                Intent intent = new Intent();
                intent.setClass(getContext(), CaptureActivity.class);
                intent.putExtra("type", "resetPwd");
                // Request code 124 must match the check in onActivityResult, or the scan result is
                // dropped.
                startActivityForResult(intent, 124);
            }
        });
    }

    protected void handleScanResult(Intent intent) {
        String result = intent.getStringExtra("result");
        LogHelper.i("nxw_scan_result", result, null);
        // The scanned text and the fixed "Plus" argument are passed to the presenter's openHelp
        // together with this fragment.
        presenter.openHelp(this, result.toString(), "Plus");
    }

    @Override
    protected void initPresenter() {
        // The unchecked cast gives the presenter this fragment as its view; presenter must be set
        // before handleScanResult uses it.
        presenter = (T) new HelpLaunchPresenter(this);
    }

}
