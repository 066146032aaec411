/*
 * Shows one entry per key type found in the lock's register info and opens the key list for the
 * tapped type. Types are collected from the register info in the launching intent. Rows for code,
 * card and finger are shown only when their type code appears, and the bluetooth row is always
 * hidden. The same intent, with pwdType added, goes to KeyDisplayActivity, and any returned intent
 * replaces it so that names changed downstream travel with the next launch.
 */
package com.mm.android.direct.alarm.part;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.NET_OUT_GET_SMART_LOCK_REGISTER_INFO;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

import java.util.ArrayList;
import java.util.List;

public class KeyManagerActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private ImageView rightImage;
	private View codeView;
	private View cardView;
	private View fingerView;
	private View bluetoothView;
	private NET_OUT_GET_SMART_LOCK_REGISTER_INFO registerInfo;
	/**
	 * emType of every register entry, with duplicates kept; only membership is ever checked.
	 */
	private List<Integer> typeList;

	private void loadIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			registerInfo = (NET_OUT_GET_SMART_LOCK_REGISTER_INFO) intent.getSerializableExtra("outGetParam");
			typeList = new ArrayList<Integer>();
			for (int i = 0; i < registerInfo.stuRegisterInfo.length; i ++) {
				typeList.add(registerInfo.stuRegisterInfo[i].emType);
			}
		}
	}

	private void initViews() {
		initTitleBar();
		codeView = findViewById(R.id.alarm_key_manager_code);
		cardView = findViewById(R.id.alarm_key_manager_card);
		fingerView = findViewById(R.id.alarm_key_manager_finger);
		bluetoothView = findViewById(R.id.alarm_key_manager_bluetooth);
		codeView.setOnClickListener(this);
		cardView.setOnClickListener(this);
		fingerView.setOnClickListener(this);
		bluetoothView.setOnClickListener(this);
		bluetoothView.setVisibility(View.GONE);
		updateVisibility();
	}

	private void openKeyList(int keyType) {
		// Modifies this activity's own intent rather than a copy, so each launch overwrites the
		// pwdType left there by the previous one.
		Intent intent = getIntent();
		intent.setClass(KeyManagerActivity.this, KeyDisplayActivity.class);
		intent.putExtra("pwdType", keyType);
		startActivityForResult(intent, 88);
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.title_center)).setText(R.string.part_detail_key_manager_title);
		backButton = (ImageView) findViewById(R.id.title_left_image);
		backButton.setBackgroundResource(R.drawable.title_manage_back_btn);
		rightImage = (ImageView) findViewById(R.id.title_right_image);
		rightImage.setVisibility(View.INVISIBLE);
		backButton.setOnClickListener(this);
	}

	/**
	 * Visibility depends only on which codes are in typeList: 2 shows the code row, 1 the card row
	 * and 3 the finger row. With an empty list the loop body never runs, so the rows keep their
	 * layout visibility.
	 */
	private void updateVisibility() {
		for (int i = 0; i < typeList.size(); i ++) {
			if (typeList.contains(2)) {
				codeView.setVisibility(View.VISIBLE);
			} else {
				codeView.setVisibility(View.GONE);
			}
			
			if (typeList.contains(1)) {
				cardView.setVisibility(View.VISIBLE);
			} else {
				cardView.setVisibility(View.GONE);
			}
			
			if (typeList.contains(3)) {
				fingerView.setVisibility(View.VISIBLE);
			} else {
				fingerView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned intent becomes this activity's intent whatever the result code, including
		// the list screen's intent with changedPwdDetailList; openKeyList then forwards it.
		if (data != null) {
			setIntent(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// These codes match the ones updateVisibility tests and the ones KeyDisplayActivity uses
		// for its filter and title.
		int pwdType = -1;
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			return;
		case R.id.alarm_key_manager_code:
			pwdType = 2;
			break;
		case R.id.alarm_key_manager_card:
			pwdType = 1;
			break;
		case R.id.alarm_key_manager_finger:
			pwdType = 3;
			break;
		default:
			return;
		}

		openKeyList(pwdType);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_key_manager);
		loadIntentData();
		initViews();
	}
}
