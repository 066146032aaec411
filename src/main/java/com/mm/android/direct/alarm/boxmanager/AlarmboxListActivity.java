/*
 * Shows the alarm boxes in a pull-to-refresh list backed by BoxManagerAdapter, which reloads its
 * devices on each resume. After each reload the list or an empty-state layout is shown, depending
 * on the adapter's count. The title add button and the add button both open AddAlarmBoxActivity,
 * as does an OK result for request code 1001.
 */
package com.mm.android.direct.alarm.boxmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.widget.PullToRefreshListView;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

public class AlarmboxListActivity extends BaseActivity implements View.OnClickListener {

	ImageView                  titleBackButton, titleAddButton, addButton;
	TextView titleText;
	PullToRefreshListView      alarmList;
	LinearLayout               noInfoLayout;
	BoxManagerAdapter     adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarmbox_list_view);
		initViews();
	}

	private void initViews() {

		initTitleBar();

		alarmList = (PullToRefreshListView)findViewById(R.id.alarmBox_list);

		noInfoLayout = (LinearLayout)findViewById(R.id.alarmbox_no_info);

		addButton = (ImageView)findViewById(R.id.add_btn);
		addButton.setOnClickListener(this);

		// Devices are loaded in onResume, not here.
		adapter = new BoxManagerAdapter(this, null, alarmList);
		alarmList.setAdapter(adapter);

	}

	private void initTitleBar() {

		titleBackButton = (ImageView)findViewById(R.id.title_left_image);
		titleBackButton.setBackgroundResource(R.drawable.title_manage_back_btn);
		titleBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});


		titleAddButton = (ImageView)findViewById(R.id.title_right_image);
		titleAddButton.setBackgroundResource(R.drawable.title_add_btn);
		titleAddButton.setVisibility(View.VISIBLE);
		titleAddButton.setOnClickListener(this);
		titleText = (TextView)findViewById(R.id.title_center);
		titleText.setText(R.string.fun_alarm_box);
	}

	/**
	 * Keeps exactly one of the empty layout and the list visible.
	 */
	private void updateEmptyView() {

		if (adapter.getCount() == 0) {
			noInfoLayout.setVisibility(View.VISIBLE);
			alarmList.setVisibility(View.GONE);
		} else {
			noInfoLayout.setVisibility(View.GONE);
			alarmList.setVisibility(View.VISIBLE);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

			// Only an OK result opens the add screen; any other result or request code does
			// nothing.
			case 1001:
				if (resultCode == Activity.RESULT_OK) {
					Intent intentAdd = new Intent(this, AddAlarmBoxActivity.class);
					startActivity(intentAdd);
				}
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.title_right_image:
			case R.id.add_btn:
				Intent intent = new Intent(this, AddAlarmBoxActivity.class);
				startActivity(intent);
			break;

		}
	}

	@Override
	public void onResume() {

		super.onResume();
		// Reload first, because updateEmptyView reads the adapter's count.
		adapter.loadDevices();
		updateEmptyView();
	}

}
