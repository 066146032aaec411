/*
 * Builds the About screen: a title bar with back, the app version read from the package manager,
 * and entries that open local HTML pages in WebViewActivity, the guide, and the user experience
 * screen. The asset paths depend only on whether the default locale's country is CN. Back, by
 * title button or key, finishes with reverse animations. Branches that compare two string literals
 * always take the same path.
 */
package com.mm.android.direct.more.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.more.UserExperienceActivity;
import com.mm.android.direct.more.WebViewActivity;
import com.mm.android.direct.more.guide.GuideActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.mvp.BaseMvpActivity;

import java.util.Locale;

/*
 * 帮助功能:说明书，关于，客户端版本信息
 */
public class AboutActivity extends BaseMvpActivity implements android.view.View.OnClickListener {
	
	private TextView versionText;
	private PackageInfo packageInfo;
	private int pendingState;
	
	/**
	 * openLog decides only a "V" prefix. For versionName 2.1 the label is followed by "V2.1" when
	 * true and by "2.1" when false.
	 */
	private void showVersion(boolean openLog){
		if(openLog){
			versionText.setText(getString(R.string.help_version_code) + "V" + packageInfo.versionName);
		}else{
			versionText.setText(getString(R.string.help_version_code) + packageInfo.versionName);
		}
	}
	
	//打开声明、使用说明书
	private void openDeclare() {
		String url = "";
		
		// The country, not the language, picks the folder. CN gives .../html-zh/help_declare.html,
		// and any other country gives .../html-en/help_declare.html.
		String country = Locale.getDefault().getCountry();
		if(country.equals("CN")){
			url = "file:///android_asset/help/html-zh/";
		}else{
			url = "file:///android_asset/help/html-en/";
		}
		
		url = url + "help_declare.html";
		
		Intent intent = new Intent();
		intent.putExtra("URL", url);
		intent.putExtra("title_center", R.string.help_declare);
		intent.setClass(this, WebViewActivity.class);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}
	
	//引导页
	private void openGuide() {
		Intent intent = new Intent();
		// true puts GuideActivity in its image mode, where back closes it and no MainActivity is
		// started.
		intent.putExtra("isCanCanle", true);
		intent.setClass(this, GuideActivity.class);
		startActivityForResult(intent, 2);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}
	
	private void openProtectGuide(){
		String url = "file:///android_asset/declare/";
		// Both sides of each comparison are literals that differ, so the condition is false and
		// the declare/ folder is kept.
		if("EasyViewerLite".equals("Plus") || "EasyViewerPlus".equals("Plus")) {
			url = "file:///android_asset/declare_easyview/";
		}

		Locale locale = Locale.getDefault();
		if (locale.getCountry().equals("CN")) {
			url = url + "Data_Protection_Guideline_CN.html";
		} else {
			url = url + "Data_Protection_Guideline.html";
		}

		Intent intent = new Intent();
		intent.putExtra("URL", url);
		intent.putExtra("title_center", R.string.user_protect_guide);
		intent.setClass(this, WebViewActivity.class);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	//  产品体验改进计划
	private void openUserExperience(){
		Intent intent = new Intent();
		intent.setClass(this, UserExperienceActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}
	
	@Override
	protected void initView() {
		setContentView(R.layout.about);	
	}
	
	@Override
	protected void initData() {
		ImageView titleLeft = (ImageView)findViewById(R.id.title_left_image);
		titleLeft.setBackgroundResource(R.drawable.title_btn_back);
		titleLeft.setVisibility(View.VISIBLE);
		titleLeft.setOnClickListener(this);
		
		TextView title = (TextView)findViewById(R.id.title_center);
		title.setText(R.string.help_title_about);
		
		versionText = (TextView) findViewById(R.id.version);
		
		// If the package lookup fails, packageInfo stays null and the version text keeps whatever
		// the layout set. showVersion is reached only after a successful lookup.
		try {
			SharedPreferences settings = getSharedPreferences("dss_config", Context.MODE_PRIVATE);
			// Read from the dss_config preferences, defaulting to false.
			boolean openLog = settings.getBoolean("openLog", false);
			
			packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			showVersion(openLog);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		findViewById(R.id.checkversion).setOnClickListener(this);
		findViewById(R.id.declare).setOnClickListener(this);
		findViewById(R.id.user_protect_guide).setOnClickListener(this);

		View logEnter = findViewById(R.id.log_enter);
		logEnter.setOnClickListener(this);
		// Only "Plus".equals("Plus") is true, so this chain always sets the about_icon_base_plus
		// background.
		if ("Lite".equals("Plus")) {
			logEnter.setBackgroundResource(R.drawable.about_icon_base_lite);
		} else if ("Plus".equals("Plus")) {
			logEnter.setBackgroundResource(R.drawable.about_icon_base_plus);
		}else if("EasyViewerLite".equals("Plus")){
			logEnter.setBackgroundResource(R.drawable.about_icon_oversea_lite);
		}else if("EasyViewerPlus".equals("Plus")){
			logEnter.setBackgroundResource(R.drawable.about_icon_oversea_plus);
		}

		View funIntroduction = findViewById(R.id.new_fun_introduction);
		funIntroduction.setOnClickListener(this);
		// The entry that opens the guide is wired to this listener but set GONE, so it is not
		// shown.
		funIntroduction.setVisibility(View.GONE);
		View btnUserExperience = findViewById(R.id.user_experience);
		btnUserExperience.setOnClickListener(this);
	}
	
	@Override
	protected void initListener() {
		
	}

	@Override
	protected void initPresenter() {
		pendingState = 0;
	}

	protected void exitPage(){
		this.finish();
		this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			exitPage();
			break;
		case R.id.log_enter:
		case R.id.checkversion:
			break;
		case R.id.declare:
			openDeclare();
			break;
		case R.id.new_fun_introduction:
			openGuide();
			break;
		case R.id.user_protect_guide:
			openProtectGuide();
			break;
		case R.id.user_experience:
			openUserExperience();
			break;

		default:
			break;
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// exitPage finishes first, and the key is still handed to the base class afterwards.
			exitPage();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
