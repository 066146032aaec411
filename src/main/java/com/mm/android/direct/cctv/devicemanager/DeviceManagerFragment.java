/*
 * Shows the device manager list: cloud devices under a header row with id -1, and local devices
 * under a header row with id -2. Cloud devices come from the per-user DeviceDao and local devices
 * from DeviceDao2 types 0 to 3. loadDevices or filterDevices rebuilds deviceItems, setItems copies
 * it into DeviceAdapter, and the cloudExpanded/localExpanded pair picks one of four adapter views
 * before notifyDataSetChanged. Card mode lets the user tick up to 10 unshared devices and send
 * them to a password screen or to a QR code. Swipe refresh and event-bus messages reload the list
 * through deviceListResult, and onActivityResult turns child-activity results into preview
 * fragments.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cloud.buss.task.DeviceListTask;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.nosaas.oem.OEMMoudle;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.AddAlarmDeviceActivity;
import com.mm.android.direct.alarm.box.AlarmBoxFragment;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxDetailActivity;
import com.mm.android.direct.cctv.devicemanager.view.DeviceFunctionActivity;
import com.mm.android.direct.cctv.devicemanager.view.DeviceManagerDeviceCardPwdActivity;
import com.mm.android.direct.cctv.devicemanager.view.DeviceManagerSynchronizeFragment;
import com.mm.android.direct.cctv.devicemanager.view.DeviceTypeActivity;
import com.mm.android.direct.cctv.preview.LivePreviewFragment;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.widget.PullToRefreshListView;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.door.DoorDeviceConnectTypeActivity;
import com.mm.android.direct.door.DoorPreviewFragment;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.DeviceQueryEvent;
import com.mm.android.mobilecommon.eventbus.event.DeviceRefreshEvent;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.wlan.task.CompressedDeviceCodec;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceManagerFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, DeviceListTask.DeviceListCallBack {
	/**
	 * Set true at the end of onResume and false in onPause. The delayed DeviceQueryEvent handler
	 * checks it, so that reload only runs while the fragment is resumed.
	 */
	private boolean resumed;
	/**
	 * Tapping header row -1 toggles cloudExpanded and header row -2 toggles localExpanded.
	 * Together they pick the adapter view: both true gives showAll, cloud only gives
	 * filterSelected, local only gives showUnselectedOnly, and neither gives showSpecialOnly.
	 */
	private boolean cloudExpanded, localExpanded;
	/**
	 * Keeps its own copies of the items, so a rebuilt deviceItems shows only after setItems and
	 * one of the view methods run.
	 */
	private DeviceAdapter deviceAdapter;
	/**
	 * Working list that loadDevices and filterDevices clear and refill in place. Header rows use
	 * ids -1 and -2, and real devices follow them.
	 */
	private List<DeviceInfo> deviceItems;

	private PullToRefreshListView listView;
	private ImageView titleRightImage, titleLeftImage, titleLeftExImage,
			titleCenterImage, scanImage;
	private TextView titleText, titleRightText;
	private PopupWindow addTypePopup;
	private Activity activity;
	private View searchLayout, titleArea;
	private View searchNormalView, searchView, cancelView, loginLayout;
	private EditText searchEdit;
	private SwipeRefreshLayout refreshLayout;

	private LinearLayout deviceCardLayout;
	/**
	 * While true, a tap on a row toggles its subscribed flag instead of opening the device, and
	 * deviceCardLayout acts as the export button. onResume and the title_rightex_image click set
	 * it back to false.
	 */
	private boolean cardMode = false;
	private ProgressDialog pd;


	/**
	 * Builds the add-device popup once, from onCreateView. Each option's click goes to onClick,
	 * which maps the view id to a handleAddType key.
	 */
	private void initAddTypePopup() {
		// The popup covers the screen. Tapping the layout root dismisses it.
		this.addTypePopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		View panel = LayoutInflater.from(this.getActivity()).inflate(
				R.layout.device_manager_add_device_type_pop, null);
		this.addTypePopup.setContentView(panel);
		// The transparent background is paired with outside-touch so that a touch outside the
		// panel closes the popup.
		this.addTypePopup.setBackgroundDrawable(new ColorDrawable(0));
		this.addTypePopup.setOutsideTouchable(true);
		panel.findViewById(R.id.device_manager_add_device_type_layout)
				.setOnClickListener(this);
		panel.findViewById(R.id.device_manager_add_device_type_cctv)
				.setOnClickListener(this);
		panel.findViewById(R.id.device_manager_add_device_type_vto)
				.setOnClickListener(this);
		panel.findViewById(R.id.device_manager_add_device_type_alarm)
				.setOnClickListener(this);
		panel.findViewById(R.id.device_manager_add_device_type_online)
				.setOnClickListener(this);

		// The two literals are identical, so this branch always runs and only the cctv and online
		// entries stay visible.
		if ("com.mm.android.direct.qseeplus".equals("com.mm.android.direct.qseeplus")) {
			panel.findViewById(R.id.device_manager_add_device_type_vto).setVisibility(View.GONE);
			panel.findViewById(R.id.device_manager_add_device_type_alarm).setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the swipe-to-refresh container to onRefresh. Refresh is enabled only when the OEM
	 * module needs a cloud account and a cloud number is set, and onResume evaluates the same
	 * condition again.
	 */
	private void initRefreshLayout(View panel) {
		this.refreshLayout = (SwipeRefreshLayout) panel.findViewById(R.id.devicemanager_refresh_layout);
		this.refreshLayout.setOnRefreshListener(this);
		this.refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.holo_blue_light);

		this.refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		this.refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light);

		this.refreshLayout.setEnabled(OEMMoudle.instance().isNeedCloudAccount() &&
				!TextUtils.isEmpty(AppSession.getCloudSession().getCloudNumber()));
	}

	/**
	 * Closes the popup first, then starts the matching screen. Each screen has its own request
	 * code for onActivityResult: 100 for cctv, 301 for door, 302 for alarm and 303 for online. An
	 * unknown key only closes the popup.
	 */
	private void handleAddType(String type) {
		this.addTypePopup.dismiss();
		if ("cctv".equals(type)) {
			Intent intent = new Intent();
			intent.setClass(this.activity, DeviceTypeActivity.class);
			this.startActivityForResult(intent, 100);
		} else if ("door".equals(type)) {
			Intent intent = new Intent();
			intent.setClass(DeviceManagerFragment.this.getActivity(),
					DoorDeviceConnectTypeActivity.class);
			this.startActivityForResult(intent, 301);
		} else if ("alarm".equals(type)) {
			Intent intent = new Intent(DeviceManagerFragment.this.getActivity(),
					AddAlarmDeviceActivity.class);
			this.startActivityForResult(intent, 302);
		} else if ("online".equals(type)) {
			ConnectivityManager cm = (ConnectivityManager) DeviceManagerFragment.this
					.getActivity().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			// The online flow needs Wi-Fi to be connected. Any other state shows a dialog that
			// cannot be cancelled, and nothing is started.
			NetworkInfo.State state = cm.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			if (state != NetworkInfo.State.CONNECTED) {
				CommonAlertDialog.Builder b = new CommonAlertDialog.Builder(
						this.getActivity());
				b.setMessage(R.string.no_wifi_tips).setCancelButton(
						R.string.common_confirm,
						new CommonAlertDialog.OnAlertButtonClickListener() {
							@Override
							public void onClick(CommonAlertDialog dialog, int which) {
								dialog.dismiss();
							}
						}).setCancelable3(false).show();
			} else {
				Intent intent = new Intent(
						DeviceManagerFragment.this.getActivity(),
						DeviceOnlineActivity.class);
				startActivityForResult(intent, 303);
			}
		}
	}

	/**
	 * Returns the search bar to its collapsed state and shows loginLayout, which holds the card
	 * button, again. It neither clears the search text nor reloads the list; onResume reloads
	 * before calling it.
	 */
	private void resetSearchViews() {
		this.searchView.setVisibility(View.GONE);
		this.searchNormalView.setVisibility(View.VISIBLE);
		this.cancelView.setVisibility(View.GONE);
		this.loginLayout.setVisibility(View.VISIBLE);
		this.hideKeyboard();
	}

	/**
	 * Runs on every text change in the search box. Empty or whitespace-only text rebuilds
	 * deviceItems with header rows only, so while the search is open and empty the list shows just
	 * the headers. For example, with a cloud account the list becomes [-1, -2] and the current
	 * expansion flags choose the view.
	 */
	private void filterDevices(String name) {
		if (name == null || "".equals(name.trim())) {
			this.deviceItems.clear();
			if (OEMMoudle.instance().isNeedCloudAccount()) {
				DeviceInfo all = new DeviceInfo();
				all.setId(-1);
				this.deviceItems.add(all);
			}
			if (OEMMoudle.instance().isNeedCloudAccount()) {
				DeviceInfo local = new DeviceInfo();
				local.setId(-2);
				this.deviceItems.add(local);
			}
			this.deviceAdapter.setItems(this.deviceItems);
			if (this.cloudExpanded && this.localExpanded) {
				this.deviceAdapter.showAll();
			} else {
				if (this.cloudExpanded) {
					deviceAdapter.filterSelected();
				} else if (this.localExpanded) {
					deviceAdapter.showUnselectedOnly();
				} else {
					deviceAdapter.showSpecialOnly();
				}
			}
			this.deviceAdapter.notifyDataSetChanged();
			return;
		}
		// Non-empty text adds the cloud header and matching cloud devices only when a cloud number
		// is set. For example, "cam" gives [-1, cloud matches, -2, type 0 matches … type 3
		// matches].
		this.deviceItems.clear();
		String cloudNum = AppSession.getCloudSession().getCloudNumber();
		if (!TextUtils.isEmpty(cloudNum)) {
			DeviceInfo all = new DeviceInfo();
			all.setId(-1);
			this.deviceItems.add(all);
			String username = AppSession.getUserSession().getUsername(3);
			DeviceDao oldDao = DeviceDao.getInstance(getActivity(), username);
			List<DeviceEntity> allDeviceOld = oldDao.getAllDeviceListLikeName(name);
			for (DeviceEntity deviceEntity : allDeviceOld) {
				DeviceInfo device = deviceEntity.toDevice();
				this.deviceItems.add(device);
			}
		}
		if (OEMMoudle.instance().isNeedCloudAccount()) {
			DeviceInfo local = new DeviceInfo();
			local.setId(-2);
			this.deviceItems.add(local);
		}
		
		// Local matches are added in type order 0, 1, 2, 3, which is the order they appear in
		// under the local header.
		List<DeviceInfo> devices = DeviceDao2.getInstance().searchDevicesByName(name, 0);
		this.deviceItems.addAll(devices);
		devices = DeviceDao2.getInstance().searchDevicesByName(name, 1);
		this.deviceItems.addAll(devices);
		devices = DeviceDao2.getInstance().searchDevicesByName(name, 2);
		this.deviceItems.addAll(devices);
		devices = DeviceDao2.getInstance().searchDevicesByName(name, 3);
		this.deviceItems.addAll(devices);

		this.deviceAdapter.setItems(this.deviceItems);
		// Search results force both sections open so that every match is visible.
		this.cloudExpanded = true;
		this.localExpanded = true;
		if (this.cloudExpanded && this.localExpanded) {
			this.deviceAdapter.showAll();
		} else {
			if (this.cloudExpanded) {
				deviceAdapter.filterSelected();
			} else if (this.localExpanded) {
				deviceAdapter.showUnselectedOnly();
			} else {
				deviceAdapter.showSpecialOnly();
			}
		}
		this.deviceAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Attaches the adapter and the row click handler. It is called from onCreateView, from
	 * onResume and when card mode ends, and each call replaces the previous listener.
	 */
	private void setupListView() {
		this.listView.setAdapter(this.deviceAdapter);

		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final DeviceInfo item = (DeviceInfo) parent
						.getItemAtPosition(position);
				// A header row only changes the expansion flags and the view. For example, with
				// both flags open, tapping -1 closes the cloud side and leaves showUnselectedOnly,
				// which lists the items whose isShared is false.
				if (item.getId() < 0) { // 系统类型
					if (item.getId() == -1) { // 云设备
						cloudExpanded = !cloudExpanded;
					} else if (item.getId() == -2) { // 本地设备
						localExpanded = !localExpanded;
					}
					if (cloudExpanded && localExpanded) {
						deviceAdapter.showAll();
					} else {
						if (cloudExpanded) {
							deviceAdapter.filterSelected();
						} else if (localExpanded) {
							deviceAdapter.showUnselectedOnly();
						} else {
							deviceAdapter.showSpecialOnly();
						}
					}
					deviceAdapter.notifyDataSetChanged();
				} else {
					// Shared devices cannot be ticked in card mode. The limit uses countSelected
					// over visible rows: at 10 or more, a tap can only untick an already
					// subscribed row, and the max toast is shown in both cases.
					if (cardMode) {
						if(item.isShared()) {
							return;
						}
						if (deviceAdapter.countSelected() >= 10) {
							if (item.isSubscribed()) {
								item.setSubscribed(!item.isSubscribed());
							}
                            showToastResource(R.string.dev_ouput_max);
						} else {
							item.setSubscribed(!item.isSubscribed());
						}
						deviceAdapter.notifyDataSetChanged();

						// The header select-all icon mirrors isAllSelected after every toggle.
						boolean isAllSelected = deviceAdapter.isAllSelected();
						titleLeftExImage.setSelected(isAllSelected);
						if (isAllSelected) {
							titleLeftExImage
									.setBackgroundResource(R.drawable.common_nav_selectall_n);
						} else {
							titleLeftExImage
									.setBackgroundResource(R.drawable.common_nav_cancelall_n);
						}

						// The card button is enabled and fully opaque only while at least one
						// visible non-header device is subscribed. Otherwise it is disabled and
						// dimmed to half alpha.
						List<DeviceInfo> selectedItems = new ArrayList<DeviceInfo>();
						for (DeviceInfo deviceInfo : deviceAdapter.getVisibleItems()) {
							if(deviceInfo.getId() != -2 
									&& deviceInfo.getId() != -1
									&& deviceInfo.isSubscribed()) {
								selectedItems.add(deviceInfo);
							}
						}

						if (selectedItems.size() > 0) {
							deviceCardLayout.setEnabled(true);
							deviceCardLayout.setAlpha(1);
						} else {
							deviceCardLayout.setEnabled(false);
							deviceCardLayout.setAlpha(0.5f);
						}
					}else {
						// Outside card mode, rows with group 3 open AlarmBoxDetailActivity with
						// request 302. Every other row opens DeviceFunctionActivity, with request
						// 201 for ids of 1000000 and above and 200 otherwise. onActivityResult
						// treats 200 and 201 the same way.
						searchEdit.clearFocus();
						DeviceManagerFragment.this.hideKeyboard();
						Intent intent;
						if (item.getGroupId() == 3) {
							intent = new Intent(DeviceManagerFragment.this
									.getActivity(),
									AlarmBoxDetailActivity.class);
							intent.putExtra("name", item.getName());
							intent.putExtra("sn", item.getSn());
							intent.putExtra("id", item.getId());
							intent.putExtra("type",
									item.getState());
							intent.putExtra("deviceType", 3);
							intent.putExtra("action", 0);
							intent.putExtra("flag", true);
							startActivityForResult(intent, 302);
						} else {
							intent = new Intent();
							intent.putExtra("device", item);
							intent.setClass(DeviceManagerFragment.this
									.getActivity(), DeviceFunctionActivity.class);
							if (item.getId() >= 1000000) {
								startActivityForResult(intent, 201);
							}else {
								startActivityForResult(intent, 200);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Same screen and request code as the cctv option in handleAddType, but with a slide
	 * transition. It is reached after request 1001 returns RESULT_OK.
	 */
	private void startDeviceTypeActivity() {
		Intent intent = new Intent();
		intent.setClass(this.activity, DeviceTypeActivity.class);
		startActivityForResult(intent, 100);
		this.activity.overridePendingTransition(R.anim.activity_right,
				R.anim.activity_left);
	}

	/**
	 * Setting pd to null after dismissing makes a second call a no-op, as happens when onDestroy
	 * runs after an earlier dismissal.
	 */
	protected void dismissProgress() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
			pd = null;
		}
	}

	private void dismissAddTypePopup() {
		if (this.addTypePopup != null) {
			this.addTypePopup.dismiss();
		}
	}

	/**
	 * Rebuilds deviceItems in this order: the -1 header when a cloud account is needed, cloud
	 * devices from the old DeviceDao, the -2 header or the no-account fallback, then DeviceDao2
	 * devices for types 0 to 3. It does not update the adapter, so callers follow it with setItems
	 * and a view method to show the new list.
	 */
	private void loadDevices() {
		this.deviceItems.clear();
		if (OEMMoudle.instance().isNeedCloudAccount()) {
			DeviceInfo all = new DeviceInfo();
			all.setId(-1);
			this.deviceItems.add(all);
		}
		if (!TextUtils.isEmpty(AppSession.getCloudSession().getCloudNumber())) {
			String username = AppSession.getUserSession().getUsername(3);
			// Cloud devices are read from the old per-user store only when a cloud number is set
			// and the application is not yet ready.
			if (!MyApplication.getInstance().isReady) {
				DeviceDao oldDao = DeviceDao.getInstance(getActivity(), username);
				List<DeviceEntity> allDeviceOld = oldDao.getALLDeviceList();
				for (DeviceEntity deviceEntity : allDeviceOld) {
					this.deviceItems.add(deviceEntity.toDevice());
				}
			}
		}
		if (OEMMoudle.instance().isNeedCloudAccount()) {
			DeviceInfo local = new DeviceInfo();
			local.setId(-2);
			this.deviceItems.add(local);
		}else {
			localExpanded = true;
			if(deviceAdapter != null) {
				deviceAdapter.showUnselectedOnly();
			}
		}
		
		// For example, with no cloud account and two type-0 devices and one type-2 device, the
		// list becomes [t0, t0, t2] with no headers.
		List<DeviceInfo> devices = DeviceDao2.getInstance().getDecryptedDevicesByType(0);
		this.deviceItems.addAll(devices);
		devices = DeviceDao2.getInstance().getDecryptedDevicesByType(1);
		this.deviceItems.addAll(devices);
		devices = DeviceDao2.getInstance().getDecryptedDevicesByType(2);
		this.deviceItems.addAll(devices);
		devices = DeviceDao2.getInstance().getDecryptedDevicesByType(3);
		this.deviceItems.addAll(devices);
	}


	@Override
	public void handleHostMessage(Message msg) {

	}

	/**
	 * Called by DeviceListTask after onRefresh and by the delayed DeviceQueryEvent handler with
	 * 20000. The spinner stops first in every case. Codes other than 20000 leave the list
	 * untouched, and 40004 and 40005 also suppress the failure toast.
	 */
	@Override
	public void deviceListResult(int resultType) {
		refreshLayout.setRefreshing(false);
		LogHelper.i("blue", "deviceListResult over", null);
		if(!isVisible()) {
			LogHelper.i("blue", "deviceListResult return", null);
			return;
		}
		LogHelper.i("blue", "deviceListResult not return", null);

		if(resultType != 20000) {
			if(resultType != 40004 && resultType != 40005) {
				showToastResource(R.string.cloud_device_list_refresh_fail_toast);
			}
			return;
		}
		// The search text is cleared before loadDevices because the text watcher runs
		// filterDevices. Done afterwards, that would replace the fresh list with header rows only.
		this.searchEdit.setText("");
		loadDevices();
		this.deviceAdapter.setItems(this.deviceItems);
		if (this.cloudExpanded && this.localExpanded) {
			deviceAdapter.showAll();
		} else {
			if (this.cloudExpanded) {
				deviceAdapter.filterSelected();
			} else if (this.localExpanded) {
				deviceAdapter.showUnselectedOnly();
			} else {
				deviceAdapter.showSpecialOnly();
			}
		}
		this.deviceAdapter.notifyDataSetChanged();

		// In card mode the select-all icon goes back to the not-selected state after a reload.
		if(this.cardMode) {
			this.titleLeftExImage.setSelected(false);
			this.titleLeftExImage
					.setBackgroundResource(R.drawable.common_nav_cancelall_n);
		}
	}

	/**
	 * Sends each child-activity result to the matching request code and result code. super
	 * receives every result at the end, except request 8, which returns early.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 8 with result 1000 shows the door preview inside DoorActivity, built from the
		// returned extras.
		if (requestCode == 8) {
			if (resultCode == 1000) {
				DoorPreviewFragment devicePreviewFragment = new DoorPreviewFragment();
				devicePreviewFragment.setArguments(data.getExtras());
				if (this.getActivity() instanceof DoorActivity) {
					((DoorActivity) this.getActivity()).replaceFragment(
							devicePreviewFragment, R.id.content);
				}
				DoorActivity.instance.updateMenuSelection(0, 0);
			}
			return;
		}


		// Request 100 can also reach the next branch
		// when its result is 101.
		if ((requestCode == 100 || requestCode == 102) && resultCode == Activity.RESULT_OK) {
			// data may be null even with RESULT_OK, and then only the reload runs. When DeviceScan
			// is true, the imported count fills the dev_import_num string; for example,
			// DeviceScanNum 3 becomes the argument 3.
			if (data != null) {
				boolean isScan = data.getBooleanExtra("DeviceScan", false);
				int scanNum = data.getIntExtra("DeviceScanNum", 0);
				if(isScan) {
					String message = String.format(getResources().getString(R.string.dev_import_num), scanNum);
					CommonAlertDialog.Builder b = new CommonAlertDialog.Builder(
							this.getActivity());
					b.setCancelable3(false).setMessage(message)
						.setConfirmButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener() {
							
							@Override
							public void onClick(CommonAlertDialog dialog, int which) {
								dialog.dismiss();
							}
						}).show();
				}
			}
			loadDevices();
			this.deviceAdapter.notifyDataSetChanged();
		} else if ((requestCode == 100 || requestCode == 104) && resultCode == 101) {
			String backDeviceListFlag = data.getStringExtra("back_device_list");
			if (backDeviceListFlag != null && backDeviceListFlag.equals("true")) {
				loadDevices();
				this.deviceAdapter.notifyDataSetChanged();
			} else if (this.activity instanceof CCTVMainActivity) {
				LivePreviewFragment devicePreviewFragment = new LivePreviewFragment();
				devicePreviewFragment.setArguments(data.getExtras());
				((CCTVMainActivity) this.activity)
						.switchFragment(devicePreviewFragment);
				CCTVMainActivity.instance
						.selectMenuItem(CCTVMainActivity.instance
								.findMenuPosition(1));
			} else if (this.activity instanceof DoorActivity) {
				DoorPreviewFragment devicePreviewFragment = new DoorPreviewFragment();
				devicePreviewFragment.setArguments(data.getExtras());
				((DoorActivity) this.getActivity()).replaceFragment(
						devicePreviewFragment, R.id.content);
				DoorActivity.instance.updateMenuSelection(0, 0);
			}
		} else if ((requestCode == 200 || requestCode == 201) && resultCode == 101) {
			LogHelper.d("blue", "edit device result start preview", null);
			String backDeviceListFlag = data.getStringExtra("back_device_list");
			if (backDeviceListFlag != null && backDeviceListFlag.equals("true")) {
				loadDevices();
				this.deviceAdapter.notifyDataSetChanged();
			} else if (this.activity instanceof CCTVMainActivity) {
				if (data != null && "AlarmBox".equals(data.getStringExtra("DeviceType"))) {
					AlarmBoxFragment alarmBoxFragment = new AlarmBoxFragment();
					Bundle arg = new Bundle();
					DeviceInfo alarmBoxInfo = DeviceDao2.getInstance().getDeviceById(data.getIntExtra("box_id", -1));
					arg.putSerializable("alarmBoxInfo", alarmBoxInfo);
					alarmBoxFragment.setArguments(arg);
					((CCTVMainActivity) this.activity).switchFragment(alarmBoxFragment);
					CCTVMainActivity.instance.selectMenuItem(CCTVMainActivity.instance.findMenuPosition(102));

				} else if (data != null && "Door".equals(data.getStringExtra("DeviceType"))) {
					DoorPreviewFragment doorPreviewFragment = new DoorPreviewFragment();
					doorPreviewFragment.setArguments(data.getExtras());
					((CCTVMainActivity) this.activity).switchFragment(doorPreviewFragment);
					CCTVMainActivity.instance.selectMenuItem(CCTVMainActivity.instance.findMenuPosition(101));
				} else {
					LivePreviewFragment devicePreviewFragment = new LivePreviewFragment();
					devicePreviewFragment.setArguments(data.getExtras());
					((CCTVMainActivity) this.activity).switchFragment(devicePreviewFragment);
					CCTVMainActivity.instance.selectMenuItem(CCTVMainActivity.instance.findMenuPosition(1));
				}

			}
		} else if (requestCode == 301 && resultCode == 1000) {
			// 门口机
			DoorPreviewFragment doorPreviewFragment = new DoorPreviewFragment();
			doorPreviewFragment.setArguments(data.getExtras());
			((CCTVMainActivity) this.activity).switchFragment(doorPreviewFragment);
			CCTVMainActivity.instance.selectMenuItem(CCTVMainActivity.instance
					.findMenuPosition(101));
		} else if (requestCode == 302 && resultCode == 101 && this.activity instanceof CCTVMainActivity) {
			DeviceInfo alarmBoxInfo = DeviceDao2.getInstance().getDeviceById(data.getIntExtra("box_id", -1));
			AlarmBoxFragment alarmBoxFragment = new AlarmBoxFragment();
			Bundle arg = new Bundle();
			arg.putSerializable("alarmBoxInfo", alarmBoxInfo);
			alarmBoxFragment.setArguments(arg);
			((CCTVMainActivity) this.activity).switchFragment(alarmBoxFragment);
			CCTVMainActivity.instance.selectMenuItem(CCTVMainActivity.instance.findMenuPosition(102));
		} else if (requestCode == 303 && resultCode == 101 && this.activity instanceof CCTVMainActivity) {
			// 增加在线设备
			LivePreviewFragment devicePreviewFragment = new LivePreviewFragment();
			devicePreviewFragment.setArguments(data.getExtras());
			((CCTVMainActivity) this.activity).switchFragment(devicePreviewFragment);
			CCTVMainActivity.instance.selectMenuItem(CCTVMainActivity.instance.findMenuPosition(1));
		} else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			startDeviceTypeActivity();
		} else if(requestCode == 112) {
			refreshLayout.setRefreshing(true);
			onRefresh();
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * One handler for the search bar, the popup options, the title buttons and the card button,
	 * dispatched by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Opening search clears the text, which through the watcher reduces the list to header
			// rows until the user types. The title area and loginLayout are hidden while
			// searching.
			case R.id.device_search_normal:
				this.searchView.setVisibility(View.VISIBLE);
				this.searchNormalView.setVisibility(View.GONE);
				this.cancelView.setVisibility(View.VISIBLE);
				this.searchEdit.requestFocus();
				this.searchEdit.setText("");
				this.loginLayout.setVisibility(View.GONE);
				this.showKeyboard();
				titleArea.setVisibility(View.GONE);
				break;
			// Cancelling search restores the bars and reloads the full list with both sections
			// open.
			case R.id.device_search_cancel:
				this.searchView.setVisibility(View.GONE);
				this.searchNormalView.setVisibility(View.VISIBLE);
				this.cancelView.setVisibility(View.GONE);
	
				this.loginLayout.setVisibility(View.VISIBLE);
				hideKeyboard();
				
				loadDevices();
				this.deviceAdapter.setItems(this.deviceItems);
				this.cloudExpanded = true;
				this.localExpanded = true;
				if (this.cloudExpanded && this.localExpanded) {
					deviceAdapter.showAll();
				} else {
					if (this.cloudExpanded) {
						deviceAdapter.filterSelected();
					} else if (this.localExpanded) {
						deviceAdapter.showUnselectedOnly();
					} else {
						deviceAdapter.showSpecialOnly();
					}
				}
				this.deviceAdapter.notifyDataSetChanged();
				titleArea.setVisibility(View.VISIBLE);
				break;
			case R.id.device_manager_add_device_type_layout:
				this.addTypePopup.dismiss();
				break;
			case R.id.device_manager_add_device_type_cctv:
				this.handleAddType("cctv");
				break;
			case R.id.device_manager_add_device_type_vto:
				this.handleAddType("door");
				break;
			case R.id.device_manager_add_device_type_alarm:
				this.handleAddType("alarm");
				break;
			case R.id.device_manager_add_device_type_online:
				this.handleAddType("online");
				break;
			case R.id.title_right_image:
				this.addTypePopup.showAsDropDown(v);
				break;
			// After the back handling, the menu selection moves to the entry found for 3, but only
			// inside CCTVMainActivity.
			case R.id.title_left_image:
				CommonUtils3.handleBackPressed(this);
				if (this.activity instanceof CCTVMainActivity) {
			   		CCTVMainActivity.instance.selectMenuItem(CCTVMainActivity.instance.findMenuPosition(3));
				}
				
				break;
			// The scanner starts only after the camera permission is granted, with type deviceScan
			// and request 121. A denial does nothing.
			case R.id.title_rightex_image2:
				HiPermission.create(this.activity).checkSinglePermission(Manifest.permission.CAMERA, new PermissionCallback() {
					@Override
					public void onDeny(String permissionName, int position) {

					}

					@Override
					public void onGuarantee(String permissionName, int position) {
						Intent intent = new Intent();
						intent.setClass(DeviceManagerFragment.this.activity, CaptureActivity.class);
						intent.putExtra("type", "deviceScan");
						DeviceManagerFragment.this.startActivityForResult(intent, 121);
					}

					@Override
					public void onClose() {

					}

					@Override
					public void onFinish() {

					}
				});
				break;
			// Select-all works on visible, non-header, unshared devices. It does nothing when
			// there are none and refuses with the max toast when there are more than 10; for
			// example, 12 such devices leave all selections unchanged.
			case R.id.title_leftex_image:
				List<DeviceInfo> selectedAll = new ArrayList<>();
				for (DeviceInfo deviceInfo : deviceAdapter.getVisibleItems()) {
					if(deviceInfo.getId() != -2 && deviceInfo.getId() != -1 && !deviceInfo.isShared()) {
						selectedAll.add(deviceInfo);
					}
				}
				if (selectedAll.isEmpty()) {
					return;
				}
				if (selectedAll.size() > 10) {
					showToastResource(R.string.dev_ouput_max);
					return;
				}

				// The icon's selected state records which way the last toggle went. selectAll also
				// forces localExpanded and re-filters before it sets the flags.
				if (titleLeftExImage.isSelected()) {
					titleLeftExImage.setSelected(false);
					titleLeftExImage.setBackgroundResource(R.drawable.common_nav_cancelall_n);
					deviceAdapter.selectAll(false);
					deviceCardLayout.setEnabled(false);
					deviceCardLayout.setAnimation(CommonUtils3.createFadeAnimation());
					deviceCardLayout.setAlpha(0.5f);
				} else {
					titleLeftExImage.setSelected(true);
					titleLeftExImage.setBackgroundResource(R.drawable.common_nav_selectall_n);
					deviceAdapter.selectAll(true);
					deviceCardLayout.setEnabled(true);
					deviceCardLayout.clearAnimation();
					deviceCardLayout.setAlpha(1f);
				}
				break;
			// The first press enters card mode. A press while in card mode exports the current
			// selection.
			case R.id.device_manager_device_card:
				if (this.cardMode) {
					// Opening the local section before collecting makes sure ticked local devices
					// are among the visible items read below.
					localExpanded = true;
					if (cloudExpanded && localExpanded) {
						deviceAdapter.showAll();
					} else {
						if (cloudExpanded) {
							deviceAdapter.filterSelected();
						} else if (localExpanded) {
							deviceAdapter.showUnselectedOnly();
						} else {
							deviceAdapter.showSpecialOnly();
						}
					}

					final List<DeviceInfo> selectedItems = new ArrayList<DeviceInfo>();
					for(DeviceInfo deviceInfo : deviceAdapter.getVisibleItems()) {
						if(deviceInfo.getId() != -2 
								&& deviceInfo.getId() != -1
								&& deviceInfo.isSubscribed()) {
							selectedItems.add(deviceInfo);
						}
					}
					// Nothing is exported when nothing is ticked or when more than 10 are ticked.
					// The selection is copied into an ArrayList so that it can go into the intent
					// extra as Serializable.
					if(selectedItems.isEmpty()) {
						return;
					}
					
					if (selectedItems.size() > 10) {
						showToastResource(R.string.dev_ouput_max);
						return;
					}
					
					final ArrayList<DeviceInfo> selectedDevices = new ArrayList<DeviceInfo>();
					selectedDevices.addAll(selectedItems);
					// Both dialog buttons export. Confirm passes the devices to the password
					// screen under allDevice. Cancel encodes them with CompressedDeviceCodec and
					// an empty second argument and opens QRCodeActivity with the result.
					CommonAlertDialog.Builder b = new CommonAlertDialog.Builder(activity);
					b.setMessage(R.string.device_manager_export_device_tips)
							.setConfirmButton(
									R.string.common_confirm,
									new CommonAlertDialog.OnAlertButtonClickListener() {

										@Override
										public void onClick(
												CommonAlertDialog dialog,
												int which) {
											
											Intent intent = new Intent();
										    intent.putExtra("allDevice",
										    		selectedDevices);
										    intent.setClass(
										    		activity,
										    		DeviceManagerDeviceCardPwdActivity.class);
										    startActivity(intent);
										}
									}).setCancelButton(
									R.string.common_cancel,
									new CommonAlertDialog.OnAlertButtonClickListener() {
										@Override
										public void onClick(CommonAlertDialog dialog, int which) {
											String encodeResult = CompressedDeviceCodec.getInstance().encodeDevices(selectedDevices, "");
											Intent intent = new Intent(getActivity(), QRCodeActivity.class);
											intent.putExtra("encodeResult", encodeResult);
											startActivity(intent);
										}
									}).show();

				}
				else {
					// Entering card mode hides search and scan, swaps the title buttons and
					// unticks every visible device. The card button stays disabled until a row is
					// ticked.
					searchLayout.setVisibility(View.GONE);
					this.cardMode = true;
					if(scanImage != null) {
						scanImage.setVisibility(View.GONE);
					}
					titleLeftImage.setVisibility(View.INVISIBLE);
					titleLeftExImage.setVisibility(View.VISIBLE);
					titleRightText.setVisibility(View.VISIBLE);
					titleRightImage.setVisibility(View.INVISIBLE);
	
					titleText.setText(R.string.dev_device_card_title);
					titleLeftExImage.setSelected(false);
					titleLeftExImage
							.setBackgroundResource(R.drawable.common_nav_cancelall_n);
					deviceAdapter.selectAll(false);
					deviceAdapter.notifyDataSetChanged();
					deviceCardLayout.setEnabled(false);
					deviceCardLayout.setAlpha(0.5f);
	
				}
				break;
			// Leaving card mode restores the normal title and re-binds the list click handler. The
			// card button is enabled again so that the next press can re-enter card mode;
			// subscribed flags are left as they are.
			case R.id.title_rightex_image:
				searchLayout.setVisibility(View.VISIBLE);
	
				this.cardMode = false;
				if(scanImage != null) {
					scanImage.setVisibility(View.VISIBLE);
				}
				this.setupListView();
	
				titleText.setText(R.string.fun_dev_manage);
				titleLeftExImage.setVisibility(View.GONE);
				titleLeftImage.setVisibility(View.VISIBLE);
				titleRightText.setVisibility(View.GONE);
				titleRightImage.setVisibility(View.VISIBLE);
				deviceCardLayout.setEnabled(true);
				deviceCardLayout.clearAnimation();
				deviceCardLayout.setAlpha(1f);
				break;
			default:
		}
	}

	/**
	 * The host activity is cached here for the click handlers and for the instanceof checks in
	 * onActivityResult. The keep-screen-on flag is cleared and portrait is requested before
	 * super.onCreate runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.activity = this.getActivity();
		CommonUtils3.initAppConfig(this.activity);
		this.activity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.setLandscape(false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// deviceItems is loaded before the adapter is built because the adapter copies the list
		// when it is constructed. The adapter starts in showSpecialOnly, and without a cloud
		// account it switches to showUnselectedOnly.
		View panel = inflater.inflate(R.layout.device_manager, container, false);
		this.titleArea = panel.findViewById(R.id.title_area);
		
		scanImage = (ImageView) panel.findViewById(R.id.title_rightex_image2);
		scanImage.setOnClickListener(this);

		this.titleText = (TextView) panel.findViewById(R.id.title_center);
		this.titleText.setText(R.string.fun_dev_manage);

		this.titleLeftImage = (ImageView) panel
				.findViewById(R.id.title_left_image);
		this.titleLeftImage.setVisibility(View.VISIBLE);
		this.titleLeftImage.setOnClickListener(this);

		this.titleRightImage = (ImageView) panel
				.findViewById(R.id.title_right_image);
		this.titleRightImage.setBackgroundResource(R.drawable.title_add_btn);
		this.titleRightImage.setVisibility(View.VISIBLE);
		this.titleRightImage.setOnClickListener(this);

		this.titleLeftExImage = (ImageView) panel
				.findViewById(R.id.title_leftex_image);
		this.titleLeftExImage.setOnClickListener(this);

		this.titleRightText = (TextView) panel
				.findViewById(R.id.title_rightex_image);
		this.titleRightText.setOnClickListener(this);

		this.loginLayout = panel.findViewById(R.id.login_layout);
		this.loginLayout.setVisibility(View.VISIBLE);
		// The card button sits inside loginLayout, so hiding loginLayout during search hides the
		// card button too.
		this.deviceCardLayout = (LinearLayout) loginLayout
				.findViewById(R.id.device_manager_device_card);
		this.deviceCardLayout.setOnClickListener(this);

		this.deviceItems = new ArrayList<>();
		loadDevices();
		this.deviceAdapter = new DeviceAdapter(this.activity,
				R.layout.device_item, this.deviceItems);
		if (!OEMMoudle.instance().isNeedCloudAccount()) {
			deviceAdapter.showUnselectedOnly();
			deviceAdapter.notifyDataSetChanged();
		}
		this.listView = (PullToRefreshListView) panel
				.findViewById(R.id.device_listview);
		this.setupListView();


		this.searchLayout = panel.findViewById(R.id.alarm_device_search_layout);

		this.searchNormalView = panel.findViewById(R.id.device_search_normal);
		this.searchNormalView.setOnClickListener(this);

		this.searchView = panel.findViewById(R.id.device_search_search);
		this.cancelView = panel.findViewById(R.id.device_search_cancel);
		this.cancelView.setOnClickListener(this);
		this.searchEdit = (EditText) panel
				.findViewById(R.id.device_search_search_edit);
		// Every change re-filters, including programmatic setText("") calls from the search
		// handlers and deviceListResult.
		this.searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterDevices(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});

		this.initRefreshLayout(panel);
		this.initAddTypePopup();
		return panel;
	}

	/**
	 * Shows the title area again and closes the progress dialog and the popup if either is open.
	 */
	@Override
	public void onDestroy() {
		if(titleArea != null) {
			this.titleArea.setVisibility(View.VISIBLE);
		}
		dismissProgress();
		dismissAddTypePopup();
		super.onDestroy();
	}

	/**
	 * Runs on the main thread, so each Handler here posts to the main looper. A finished device
	 * query reloads after 300 ms only while resumed. A DeviceRefreshEvent reloads after 100 ms
	 * with both sections open, whatever the lifecycle state.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BaseEvent event) {
		if(event instanceof DeviceQueryEvent) {
			if(!"CODE_QUERY_DEVICE_OVER".equals(event.getCode())) {
				return;
			}
			new android.os.Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(resumed) {
						deviceListResult(20000);
					}
				}
			}, 300);

		} else if(event instanceof DeviceRefreshEvent) {
			new android.os.Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					cloudExpanded = true;
					localExpanded = true;
					loadDevices();
					deviceAdapter.setItems(deviceItems);
					deviceAdapter.showAll();
					deviceAdapter.notifyDataSetChanged();
				}
			}, 100);
		}
	}

	/**
	 * Clears resumed so that a pending DeviceQueryEvent reload is skipped while the fragment is
	 * paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}

	/**
	 * Starts a cloud device-list fetch with the current user name and cloud number. The result
	 * comes back through deviceListResult on this fragment. Both the swipe gesture and request 112
	 * trigger it.
	 */
	@Override
	public void onRefresh() {
		String username = AppSession.getUserSession().getUsername(3);
		String cloudNum = AppSession.getCloudSession().getCloudNumber();
		LogHelper.i("info", username + "---" + cloudNum, null);

		new DeviceListTask(getActivity(), username, cloudNum, this).execute("");
	}

	/**
	 * Reloads the list and applies a view from the current flags, then forces both flags open and
	 * switches to showAll. It also leaves card mode, collapses search and marks the fragment
	 * resumed. Refresh is enabled again only under the same cloud condition as initRefreshLayout.
	 */
	@Override
	public void onResume() {
		if(titleArea != null) {
			this.titleArea.setVisibility(View.VISIBLE);
		}

		this.loadDevices();
		this.deviceAdapter.setItems(this.deviceItems);
		if (this.cloudExpanded && this.localExpanded) {
			deviceAdapter.showAll();
		} else {
			if (this.cloudExpanded) {
				deviceAdapter.filterSelected();
			} else if (this.localExpanded) {
				deviceAdapter.showUnselectedOnly();
			} else {
				deviceAdapter.showSpecialOnly();
			}
		}
		this.deviceAdapter.notifyDataSetChanged();


		this.cloudExpanded = true;
		this.localExpanded = true;
		this.deviceAdapter.showAll();
		searchLayout.setVisibility(View.VISIBLE);

		this.cardMode = false;
		if(scanImage != null) {
			scanImage.setVisibility(View.VISIBLE);
		}
		this.setupListView();

		titleText.setText(R.string.fun_dev_manage);
		titleLeftExImage.setVisibility(View.GONE);
		titleLeftImage.setVisibility(View.VISIBLE);
		titleRightText.setVisibility(View.GONE);
		titleRightImage.setVisibility(View.VISIBLE);

		deviceCardLayout.setEnabled(true);
		deviceCardLayout.clearAnimation();
		deviceCardLayout.setAlpha(1f);

		this.resetSearchViews();
		resumed = true;

		if (refreshLayout != null) {
			refreshLayout.setEnabled(OEMMoudle.instance().isNeedCloudAccount() &&
					!TextUtils.isEmpty(AppSession.getCloudSession().getCloudNumber()));
		}

		super.onResume();
	}

	/**
	 * Holds allItems, a copy of the last setItems list, and visibleItems, the rows actually shown.
	 * The view methods rebuild visibleItems from allItems but do not notify, so callers call
	 * notifyDataSetChanged afterwards.
	 */
	private class DeviceAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int itemLayoutId;
		private List<DeviceInfo> allItems;
		private List<DeviceInfo> visibleItems;

		public DeviceAdapter(Context context, int itemLayoutId,
				List<DeviceInfo> items) {
			this.inflater = LayoutInflater.from(context);
			this.itemLayoutId = itemLayoutId;

			this.allItems = new ArrayList<>();
			this.visibleItems = new ArrayList<>();

			// The passed list is copied, so later changes to deviceItems are invisible here until
			// setItems is called again.
			this.allItems.addAll(items);

			this.showSpecialOnly();
		}
		
		
		public void showAll() {
			this.visibleItems.clear();
			this.visibleItems.addAll(this.allItems);
		}

		/**
		 * Replaces allItems only. visibleItems keeps the old rows until showAll or a filter method
		 * rebuilds it.
		 */
		public void setItems(List<DeviceInfo> items) {
			this.allItems.clear();
			this.allItems.addAll(items);
		}

		/**
		 * Forces the outer localExpanded to true and re-filters through the outer deviceAdapter
		 * reference, which is this instance. It then sets subscribed on every visible unshared
		 * item and notifies.
		 */
		public void selectAll(boolean isSelected) {
			localExpanded = true;
			if (cloudExpanded && localExpanded) {
				deviceAdapter.showAll();
			} else {
				if (cloudExpanded) {
					deviceAdapter.filterSelected();
				} else if (localExpanded) {
					deviceAdapter.showUnselectedOnly();
				} else {
					deviceAdapter.showSpecialOnly();
				}
			}
			
			for (DeviceInfo info : this.visibleItems) {
				if(!info.isShared())
					info.setSubscribed(isSelected);
			}
			this.notifyDataSetChanged();
		}

		/**
		 * Keeps shared items and the two header rows. It is the view used when only the cloud
		 * section is open.
		 */
		public void filterSelected() {
			this.visibleItems.clear();
			for (DeviceInfo info : this.allItems) {
				if(info.isShared()) {
					this.visibleItems.add(info);
				}
				if (info.getId() == -1 || info.getId() == -2) {
					this.visibleItems.add(info);
				}
			}
		}

		/**
		 * Keeps every item whose isShared is false. It is the view used when only the local
		 * section is open.
		 */
		public void showUnselectedOnly() {
			this.visibleItems.clear();
			for (DeviceInfo info : this.allItems) {
				if(!info.isShared()) {
					this.visibleItems.add(info);
				}
			}
		}
		
		/**
		 * Keeps only the header rows, for when both sections are closed and for the initial state.
		 */
		public void showSpecialOnly() {
			this.visibleItems.clear();
			for (DeviceInfo info : this.allItems) {
				if (info.getId() == -1 || info.getId() == -2) {
					this.visibleItems.add(info);
				}
			}
		}
		
		/**
		 * Returns false as soon as a visible, non-header, unshared device is unsubscribed, so an
		 * empty list counts as all selected. For example, [-1, A unticked, -2] gives false.
		 */
		public boolean isAllSelected() {
			for (DeviceInfo deviceInfo : this.visibleItems) {
				if(deviceInfo.getId() != -2 
						&& deviceInfo.getId() != -1
						&& !deviceInfo.isShared()
						&& !deviceInfo.isSubscribed()) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Counts only visible subscribed rows with an id above 0. Headers and a device with id 0
		 * are not counted toward the limit of 10.
		 */
		public int countSelected() {
			int num = 0;
			for (DeviceInfo deviceInfo : this.visibleItems) {
				if (deviceInfo.getId() > 0 && deviceInfo.isSubscribed()) {
					num++;
				}
			}
			return num;
		}

		/**
		 * Returns the live list rather than a copy, and the fragment's loops read it directly.
		 */
		public List<DeviceInfo> getVisibleItems() {
			return this.visibleItems;
		}

		@Override
		public int getCount() {
			return this.visibleItems.size();
		}

		@Override
		public Object getItem(int position) {
			return this.visibleItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through ViewHolder, so each branch sets padding, background and the
		 * visibility of every child again to clear the state left by the previous row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DeviceInfo item = this.visibleItems.get(position);
			View view;
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				view = this.inflater.inflate(this.itemLayoutId, null);
				view.setBackgroundResource(R.color.colour_title_background_n);
				holder.root = view.findViewById(R.id.root);
				holder.icon = (ImageView) view.findViewById(R.id.device_icon);
				holder.descText = (TextView) view.findViewById(R.id.device_item_desc);
				holder.arrow = (ImageView) view.findViewById(R.id.device_arrow);
				holder.stateImage = (ImageView) view.findViewById(R.id.device_state_img);
				holder.syncView = view.findViewById(R.id.device_item_local_synchronize);
				holder.line = view.findViewById(R.id.line);
				
				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				view = convertView;
			}

			// Device rows have ids of 0 and above. For unshared devices the icon is first chosen
			// from whether an IP is set, then replaced by the group icon for groups 0 to 3. For
			// example, group 1 with an empty IP shows the vto icon.
			if (item.getId() >= 0) {
				holder.root.setPadding(
						getResources().getDimensionPixelSize(R.dimen.dp12),
						getResources().getDimensionPixelSize(R.dimen.dp8), 
						getResources().getDimensionPixelSize(R.dimen.dp4), 
						getResources().getDimensionPixelSize(R.dimen.dp8));
				holder.root.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
				holder.arrow.setVisibility(View.VISIBLE);
				holder.syncView.setVisibility(View.GONE);
				if (!item.isShared()) {
					holder.line.setVisibility(View.VISIBLE);
					if(item.getIp() == null || "".equals(item.getIp())) {
						holder.icon.setBackgroundResource(R.drawable.devicemanager_device_error_select);
					}else {
						holder.icon.setBackgroundResource(R.drawable.devicemanager_device_select);
					}
					holder.icon.setVisibility(View.VISIBLE);

					if (item.getGroupId() == 0) {
						holder.icon.setBackgroundResource(R.drawable.common_list_livepreview_n);
					} else if (item.getGroupId() == 1) {
						holder.icon.setBackgroundResource(R.drawable.common_list_vto_n);
					} else if (item.getGroupId() == 2 || item.getGroupId() == 3) {
						holder.icon.setBackgroundResource(R.drawable.common_list_alrambox_n);
					}

					// In card mode the arrow becomes a checkbox whose selected state follows
					// isSubscribed.
					if (cardMode) {
						holder.arrow.setImageResource(R.drawable.common_body_check_selector);
						if (item.isSubscribed()) {
							holder.arrow.setSelected(true);
						} else {
							holder.arrow.setSelected(false);
						}
					} else {
						holder.arrow
								.setImageResource(R.drawable.devicemanager_arrow_select);
					}

					holder.descText.setText(item.getName());
					holder.descText.setTextColor(getResources().getColor(
							R.color.qsee_common_text_color));
					holder.descText.setTextSize(18);

					// The local-sync badge shows only for sortIndex 1 while a cloud number is set.
					String cloudNunber = AppSession.getCloudSession().getCloudNumber();
					if (item.getSortIndex() == 1
							&& !TextUtils.isEmpty(cloudNunber)) {
						holder.stateImage.setVisibility(View.VISIBLE);
						holder.stateImage.setBackgroundResource(R.drawable.devicemanager_synchro_list_localdevice_n);
					} else {
						holder.stateImage.setVisibility(View.GONE);
					}
				} else {
					// Shared devices take their name from the entity and are greyed in card mode,
					// where tapping them does nothing. The share badge shows when the entity's
					// isShared is 1.
					holder.line.setVisibility(View.VISIBLE);
					 holder.arrow.setImageResource(R.drawable.devicemanager_arrow_select);
					 holder.icon.setVisibility(View.VISIBLE);
					 holder.descText.setText(item.getEntity().getDeviceName());
					 if(cardMode) {
						 holder.descText.setTextColor(Color.GRAY);
					 }else {
						 holder.descText.setTextColor(getResources().getColor(R.color.qsee_common_text_color));
					 }

					if (item.getGroupId() == 0) {
						holder.icon.setBackgroundResource(R.drawable.common_list_livepreview_n);
					} else if (item.getGroupId() == 1) {
						holder.icon.setBackgroundResource(R.drawable.common_list_vto_n);
					} else if (item.getGroupId() == 2 || item.getGroupId() == 3) {
						holder.icon.setBackgroundResource(R.drawable.common_list_alrambox_n);
					}
					 holder.descText.setTextSize(18);
					 
					 if(item.getEntity().getIsShared() == 1) {
						 holder.stateImage.setVisibility(View.VISIBLE);
						 holder.stateImage.setBackgroundResource(R.drawable.devicemanager_synchro_list_share_n);
					 }else {
						 holder.stateImage.setVisibility(View.GONE);
					 }
				}
			} else if (item.getId() == -1) {
				holder.root.setPadding(
						getResources().getDimensionPixelSize(R.dimen.dp12),
						getResources().getDimensionPixelSize(R.dimen.dp4), 
						getResources().getDimensionPixelSize(R.dimen.dp4), 
						getResources().getDimensionPixelSize(R.dimen.dp4));
				holder.root.setBackgroundResource(R.color.colour_all_background_n);
				holder.line.setVisibility(View.GONE);
				holder.icon.setVisibility(View.GONE);
				holder.descText.setText(R.string.cloud_device);
				holder.descText.setTextSize(14);
				holder.descText.setTextColor(getResources().getColor(
						R.color.qsee_common_text_color));
				holder.arrow.setVisibility(View.GONE);

				holder.syncView.setVisibility(View.GONE);
				holder.stateImage.setVisibility(View.GONE);
			} else if (item.getId() == -2) {
				holder.root.setPadding(
						getResources().getDimensionPixelSize(R.dimen.dp12),
						getResources().getDimensionPixelSize(R.dimen.dp4), 
						getResources().getDimensionPixelSize(R.dimen.dp4), 
						getResources().getDimensionPixelSize(R.dimen.dp4));
				holder.root.setBackgroundResource(R.color.colour_all_background_n);
				holder.line.setVisibility(View.GONE);
				holder.icon.setVisibility(View.GONE);
				holder.descText.setText(R.string.local_device);
				holder.descText.setTextSize(14);
				holder.descText.setTextColor(getResources().getColor(
						R.color.qsee_common_text_color));
				holder.arrow.setVisibility(View.GONE);
				holder.stateImage.setVisibility(View.GONE);

				if (OEMMoudle.instance().isNeedSynchronize()) {
					holder.syncView.setVisibility(View.VISIBLE);
				} else {
					holder.syncView.setVisibility(View.GONE);
				}
				holder.syncView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The sync dialog opens only with a cloud number set and at least one type
						// 0 to 3 device whose sortIndex is 0.
						if (TextUtils.isEmpty(AppSession.getCloudSession().getCloudNumber())) {
							return;
						}

						List<DeviceInfo> devices = new ArrayList<>();
						List<DeviceInfo> items = DeviceDao2.getInstance().getDevicesByType(0);
						for (DeviceInfo deviceInfo : items) {
							if (deviceInfo.getSortIndex() == 0) {
								devices.add(deviceInfo);
							}
						}
						items = DeviceDao2.getInstance().getDevicesByType(1);
						for (DeviceInfo deviceInfo : items) {
							if (deviceInfo.getSortIndex() == 0) {
								devices.add(deviceInfo);
							}
						}
						items = DeviceDao2.getInstance().getDevicesByType(2);
						for (DeviceInfo deviceInfo : items) {
							if (deviceInfo.getSortIndex() == 0) {
								devices.add(deviceInfo);
							}
						}
						items = DeviceDao2.getInstance().getDevicesByType(3);
						for (DeviceInfo deviceInfo : items) {
							if (deviceInfo.getSortIndex() == 0) {
								devices.add(deviceInfo);
							}
						}
						if(devices == null || devices.size() <= 0) {
							return;
						}

						DeviceManagerSynchronizeFragment deviceManagerSynchronizeFragment = new DeviceManagerSynchronizeFragment();
						deviceManagerSynchronizeFragment.show(
								getActivity().getSupportFragmentManager(), "deviceManagerSynchronizeFragment");
					}
				});

			}

			return view;
		}
	}

	/**
	 * Caches one row's child views and is stored as that row's tag for reuse in getView.
	 */
	static class ViewHolder {
		View root;
		ImageView icon;
		TextView descText;
		ImageView arrow;
		ImageView stateImage;
		View syncView;
		View line;
	}
}
