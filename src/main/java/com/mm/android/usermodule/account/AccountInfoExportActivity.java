/*
 * Shows the account's details ahead of a data export. A header that cannot be selected holds the
 * country name and the formatted account address. Below it is a numbered list of device serial
 * numbers from the device provider, or one unnumbered placeholder row when there are none. The
 * export button opens the user change screen with a status value from StatusCodes.sum. An
 * accountInfoExport event on the main thread closes the screen, as does the title's back arrow.
 */
package com.mm.android.usermodule.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.session.AppSession;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.base.adapter.SingleTypeAdapter;
import com.mm.android.mobilecommon.holder.ItemViewHolder;
import com.mm.android.mobilecommon.entity.account.DeviceInfo;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.utils.AccountUtils;
import com.mm.android.mobilecommon.utils.CountryUtils;
import com.mm.android.mobilecommon.widget.CircleImageView;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.bind.UserChangeActivity;
import com.mm.android.usermodule.status.StatusCodes;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountInfoExportActivity extends BaseFragmentActivity
		implements View.OnClickListener, CommonTitle.OnTitleClickListener {
	private ListView deviceList;
	/**
	 * Row strings for the adapter: either one serial per device, in provider order, or the single
	 * placeholder.
	 */
	private List<String> deviceNames;
	private SingleTypeAdapter<String> deviceAdapter;
	private List<DeviceEntity> devices;

	private CircleImageView headImage;
	private TextView countryText;
	private TextView accountText;
	private Button exportButton;
	private DeviceInfo userInfo;

	private void initExtras() {
	}

	private void initViews() {
		initTitle();

		deviceList = (ListView) findViewById(R.id.account_info_device_list_lv);
		View header = LayoutInflater.from(this).inflate(
				R.layout.user_module_account_info_export_header, null);
		// The false argument makes the header unselectable. Adapter positions exclude the header,
		// so device numbering in convert still starts at 1.
		deviceList.addHeaderView(header, null, false);

		headImage = (CircleImageView) header
				.findViewById(R.id.account_info_head_img);
		countryText = (TextView) header
				.findViewById(R.id.account_info_country_tv);
		accountText = (TextView) header
				.findViewById(R.id.account_info_account_tv);

		exportButton = (Button) findViewById(R.id.user_account_apply_export);
		exportButton.setOnClickListener(this);

		// Must be loaded before the account text below reads its address.
		userInfo = AppSession.getAccountProvider().getUserInfo();
		initExtras();

		// Stays as the placeholder when the app has no stored country code.
		String areaCode = "--";
		if (!TextUtils.isEmpty(AppSession.getAppProvider().getCountryCode(this))) {
			// Initialized just before the country name lookup that depends on it.
			CountryUtils.init(this);
			areaCode = CountryUtils.getCountryName(AppSession.getAppProvider().getCountryCode(this));
		}

		countryText.setText(areaCode);
		accountText.setText(AccountUtils.formatAccount(userInfo.getAddress()));
		loadDeviceList();
	}

	@Override
	public void onTitleClick(int id) {
		switch (id) {
		case CommonTitle.ID_LEFT:
			finish();
			break;
		default:
			break;
		}
	}

	private void initTitle() {
		CommonTitle title = (CommonTitle) findViewById(R.id.title);
		title.initView(R.drawable.user_module_title_back, 0,
				R.string.user_account_info_export);
		title.setOnTitleClickListener(this);
	}

	private void loadDeviceList() {
		deviceNames = new ArrayList<>();
		devices = AppSession.getDeviceProvider().getAllDevices(false, false);
		for (DeviceEntity device : devices) {
			deviceNames.add(device.getSN());
		}

		// Show a single "none" row when there is no device
		if (deviceNames.size() == 0) {
			// Keeps the list from being empty, so the header is always followed by a visible row.
			deviceNames.add(getString(R.string.user_account_common_none));
		}

		deviceAdapter = new SingleTypeAdapter<String>(
				R.layout.user_module_common_list_item, deviceNames, this) {
			@Override
			public void convert(ItemViewHolder holder,
							 String item, int position, ViewGroup parent) {
				TextView devName = (TextView) holder.getView(R.id.list_item);
				// The placeholder row shows unnumbered. Every other row gets position plus one, so
				// serial ABC at position 0 shows as "1. ABC".
				devName.setText(getString(R.string.user_account_common_none).equals(item) ? getString(R.string.user_account_common_none) : String.valueOf(position + 1) + ". " + item);

			}
		};

		deviceList.setAdapter(deviceAdapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.user_account_apply_export) {
			// Uses the same base as the cancellation screen, with 7 in place of 8.
			UserChangeActivity.startUserChange(this, StatusCodes.sum(1073741824, 7));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_module_account_info_export);
		// The layout must be set first, because initViews looks up every view by id.
		initViews();
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BaseEvent event) {
		super.onMessageEvent(event);
		if (event != null && event.getCode() != null) {
			String what = event.getCode();
			if ("accountInfoExport".equalsIgnoreCase(what)) {
				finish();
			}
		}
	}

}
