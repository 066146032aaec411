/*
 * Builds the "More" menu of six table items and routes each tap to a screen: password reset by QR
 * scan, local password settings, help list, About, a remote feedback page, and country change. The
 * reset flow asks for camera permission and opens CaptureActivity with request code 124. The
 * scanned text returns through onActivityResult and handleScanResult to a HelpLaunchPresenter
 * created in initListener. As a SecurityCodeResetTask listener, onResult hides the loading view
 * and shows a success or failure toast.
 */
package com.mm.android.direct.more.view;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.devicemanager.CaptureActivity;
import com.mm.android.direct.commonmodule.widget.tableItem.TableItem;
import com.mm.android.direct.gdmssphone.view.SplashCountrySelectActivity;
import com.mm.android.direct.more.CommonWebViewActivity;
import com.mm.android.direct.more.b.HelpContract2;
import com.mm.android.direct.more.e.HelpLaunchPresenter;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.mvp.BaseMvpActivity;
import com.mm.wlan.task.SecurityCodeResetTask;

import java.util.Locale;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class MoreActivity<T extends HelpContract2.HelpPresenter> extends BaseMvpActivity<T> implements
        View.OnClickListener, SecurityCodeResetTask.SecurityCodeResetListener, HelpContract2.HelpView{

    /**
     * Set in initListener and used by handleScanResult.
     */
    protected HelpContract2.HelpPresenter presenter;
    
	@Override
	protected void initView() {
		setContentView(R.layout.cctv_more_layout);	
	}
	
	@Override
	public void onResult(int result, String msg) {
        // The loading view is hidden on both outcomes. Only result 1 counts as success. Any other
        // value shows the failure text with msg in parentheses, so msg "E1" appends "(E1)".
        hideLoading();
        if (result == 1) {
            showToastResId(R.string.more_reset_request_success);
        } else {
            showToast(getString(R.string.more_reset_request_failed) + "(" + msg + ")");
        }
	}

    protected void handleScanResult(Intent data){
        // The scanner returns its text in the "result" extra. It is logged, then passed to the
        // presenter together with the fixed string "Plus".
        String scanResult = data.getStringExtra("result");
        LogHelper.i("nxw_scan_result", scanResult, null);

        presenter.openHelp(this, scanResult.toString(), "Plus");
    }
	
	@Override
	protected void initData() {
		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(R.string.fun_more);
		ImageView ivBack = (ImageView) findViewById(R.id.title_left_image);
		ivBack.setOnClickListener(this);

        TableItem tbiModifyPassword = (TableItem) findViewById(R.id.more_reset_pwd);
        TableItem tbiLocalPassword = (TableItem) findViewById(R.id.more_password_config);
        TableItem tbiHelp = (TableItem) findViewById(R.id.more_help);
        TableItem tbiAbout = (TableItem) findViewById(R.id.more_about);
        TableItem tbiFeedback = (TableItem) findViewById(R.id.more_feedback);
        TableItem tbiCountry = (TableItem)findViewById(R.id.more_clear_country);

        tbiModifyPassword.setIconBackgroundRes(R.drawable.more_body_password_reset_n);
        tbiLocalPassword.setIconBackgroundRes(R.drawable.more_body_password_select);
        tbiHelp.setIconBackgroundRes(R.drawable.more_body_help_select);
        tbiAbout.setIconBackgroundRes(R.drawable.more_body_about_select);
        tbiFeedback.setIconBackgroundRes(R.drawable.more_body_suggestion_select);
        tbiCountry.setIconBackgroundRes(R.drawable.more_body_clear_n);

        tbiModifyPassword.setTitleText(R.string.more_reset_pwd);
        tbiLocalPassword.setTitleText(R.string.local_cfg_pwd_protect);
        tbiHelp.setTitleText(R.string.fun_help);
        tbiAbout.setTitleText(R.string.help_title_about);
        tbiFeedback.setTitleText(R.string.fun_feedback);
        tbiCountry.setTitleText(R.string.splash_country_select_change);

        tbiModifyPassword.setOnClickListener(this);
        tbiLocalPassword.setOnClickListener(this);
        tbiHelp.setOnClickListener(this);
        tbiAbout.setOnClickListener(this);
        tbiFeedback.setOnClickListener(this);
        tbiCountry.setOnClickListener(this);
	}
	
	@Override
	protected void initListener() {
        // Created here, while initPresenter is left empty.
        presenter = new HelpLaunchPresenter<>(this);
	}
	
	@Override
	protected void initPresenter() {
		
	}

	protected void exitPage(){
		// Unlike AboutActivity.exitPage, no transition animation is set.
		this.finish();
	}
	
	protected void openScanner() {
        // Only onGuarantee(String, int) acts. The other three callbacks do nothing, so no scanner opens
        // through them.
        HiPermission.create(this).checkSinglePermission(Manifest.permission.CAMERA, new PermissionCallback() {
            @Override
            public void onClose() {

            }
            @Override
            public void onFinish() {

            }

            @Override
            public void onDeny(String permission, int position) {

            }

            // Camera permission granted: open the scanner for the reset QR code
            @Override
            public void onGuarantee(String permission, int position) {
                Intent scanIntent = new Intent();
                scanIntent.setClass(MoreActivity.this, CaptureActivity.class);
                // "resetPwd" is passed as the scanner type, and the result returns to
                // onActivityResult under request code 124.
                scanIntent.putExtra("type", "resetPwd");
                startActivityForResult(scanIntent, 124);
            }
        });
	}
	
	protected void openPasswordSettings() {
		Intent intent = new Intent();
		intent.setClass(this, PasswordSettingActivity.class);
		// Request codes 1, 2 and 3 used by these screens are not handled in onActivityResult here
		// and go straight to the base class.
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}	
	
	protected void openHelp(){
		Intent intent = new Intent();
		intent.setClass(this, HelpListActivity.class);
		startActivityForResult(intent, 2);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	protected void openAbout(){
		Intent intent = new Intent();
		intent.setClass(this, AboutActivity.class);
		startActivityForResult(intent, 3);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

    protected void openFeedback() {
        String urlFeedback = "";
        Locale locale = Locale.getDefault();
        // CN gets the lang=cn query and any other country the bare page. The page opens with
        // request code 1 and no transition animation.
        if (locale.getCountry().equals("CN")) {
            urlFeedback = "https://mobile.feedback-service.example/feedback/feedback.jsp?lang=cn";
        } else {
            urlFeedback = "https://mobile.feedback-service.example/feedback/feedback.jsp";
        }

        Intent intent = new Intent();
        intent.putExtra("URL", urlFeedback);
        intent.putExtra("title_center", R.string.fun_feedback);
        intent.setClass(this, CommonWebViewActivity.class);
        startActivityForResult(intent, 1);
    }

    protected void openCountrySelect() {
        // The type "Change" is passed to the country screen, which is started without waiting for
        // a result.
        Intent intent = new Intent(this,SplashCountrySelectActivity.class);
        intent.putExtra("type", "Change");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the scanner's request code 124 is handled here, and only when data is non-null.
        // Every call still reaches the base class.
        if (requestCode == 124) {

            if (data != null) {
                handleScanResult(data);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Each table item id maps to one opener, and the back image finishes the screen.
        switch (v.getId()) {
        case R.id.title_left_image:
            exitPage();
            break;
        case R.id.more_reset_pwd:
            openScanner();
            break;
        case R.id.more_password_config:
            openPasswordSettings();
            break;
        case R.id.more_help:
            openHelp();
            break;
        case R.id.more_about:
            openAbout();
            break;
        case R.id.more_feedback:
            openFeedback();
            break;
        case R.id.more_clear_country: {
            openCountrySelect();
            break;
        }
        default:
            break;
        }

    }
}
