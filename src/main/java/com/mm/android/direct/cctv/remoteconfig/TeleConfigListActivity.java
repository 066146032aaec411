/*
 * Shows a two-level menu of remote device settings, read from a raw XML resource, and opens the
 * editor screen for whichever leaf entry is tapped. loadData parses the menu into allItems and
 * starts a LoadConfigTask; onLoaded then trims the entries the device cannot use and builds alarm
 * input labels. A group row expands or collapses by inserting rows into or removing them from
 * visibleItems, which the adapter renders. A leaf row opens ChannelChooseActivity with the menu id
 * as its request code. onActivityResult stores the picked index in channelId, alarmInChannel or
 * alarmBoxChannel and starts a query on a singleton manager. The matching callback reads that
 * field back, puts it into the editor intent and resets most of these fields to 0.
 */
package com.mm.android.direct.cctv.remoteconfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_EXALARMINPUT_INFO;
import com.company.NetSDK.CFG_FLASH_LIGHT;
import com.company.NetSDK.CFG_LOCAL_EXT_ALARME_INFO;
import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_NETALARMIN_INFO;
import com.company.NetSDK.CFG_NET_MONITOR_ABORT_INFO;
import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.NET_CFG_COAXIAL_LIGHT_INFO;
import com.company.NetSDK.NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS;
import com.company.NetSDK.NET_OUT_GET_PIR_ALARM_PARAM;
import com.mm.Component.Login.LoginHandle;
import com.mm.a.b.alarm.AlarmManager;
import com.mm.device.config.ConfigTaskManager;
import com.mm.a.b.exalarm.ExAlarmManager;
import com.mm.localalarm.LocalExtAlarmManager;
import com.mm.motion.MotionQueryTask;
import com.mm.a.b.netalarm.NetAlarmManager;
import com.mm.netmonitor.NetMonitorManager;
import com.mm.logic.module.record.RecordQueryTask;
import com.mm.a.b.shelter.GetShelterTask;
import com.mm.device.config2.ConfigDispatcher;
import com.mm.android.direct.cctv.remoteconfig.account.ModifyPasswordActivity;
import com.mm.android.direct.cctv.remoteconfig.alarmboxin.AlarmboxInActivity;
import com.mm.android.direct.cctv.remoteconfig.alarmmotion.AlarmMotionActivity;
import com.mm.android.direct.cctv.remoteconfig.alarmnet.AlarmNetActivity;
import com.mm.android.direct.cctv.remoteconfig.alarmoutline.AlarmIpcOutlineActivity;
import com.mm.android.direct.cctv.remoteconfig.alarmoutside.AlarmIpcOutsideActivity;
import com.mm.android.direct.cctv.remoteconfig.blinddetect.BlindDetectConfigActivity;
import com.mm.android.direct.cctv.remoteconfig.blinddetect.BlindDetectController;
import com.mm.android.direct.cctv.remoteconfig.encode.ChannelConfigActivity;
import com.mm.android.direct.cctv.remoteconfig.encode.ChannelConfigManager;
import com.mm.android.direct.cctv.remoteconfig.flashlight.FlashlightConfigActivity;
import com.mm.android.direct.cctv.remoteconfig.motiondetect.MotionDetectConfigActivity;
import com.mm.android.direct.cctv.remoteconfig.motiondetect.MotionDetectConfigSetter;
import com.mm.android.direct.cctv.remoteconfig.pir.LightConfigActivity;
import com.mm.android.direct.cctv.remoteconfig.recordplan.RecordPlanConfigActivity;
import com.mm.android.direct.cctv.remoteconfig.recordplan.RecordPlanManager;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.ListElement;
import com.mm.android.direct.gdmssphone.baseclass.BaseListActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.encode.ConfigResult;
import com.mm.encode.EncodeConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the listener interface of every singleton manager it queries, so that after onResume
 * registers it, each query result arrives in one of the callbacks below.
 */
public class TeleConfigListActivity extends BaseListActivity implements
		LocalExtAlarmManager.AlarmListener,
		NetMonitorManager.MonitorListener, ExAlarmManager.Listener,
		AlarmManager.Listener, NetAlarmManager.Listener,
		ConfigTaskManager.ConfigListener,
		GetShelterTask.GetShelterCallback, MotionQueryTask.MotionQueryCallback,
		RecordQueryTask.RecordQueryCallback,
		ConfigDispatcher.ConfigDispatchListener,
		LoadConfigTask.LoadConfigListener,
		ChannelConfigManager.EncodeConfigListener {
	/**
	 * Ends up holding the "id" extra, because readIntentExtras runs after the "deviceId" read in
	 * onCreate; -1 when the extra is absent.
	 */
	private int deviceId;
	private DeviceInfo deviceInfo;
	/**
	 * Rows the adapter shows, in display order: top-level groups plus the children of any expanded
	 * group. Positions from onListItemClick index straight into this list.
	 */
	private List<ListElement> visibleItems = new ArrayList<ListElement>();
	/**
	 * Every parsed menu item in file order, minus the ones onLoaded removes; expanding a group
	 * copies its children from here, so an item removed here never appears again.
	 */
	private List<ListElement> allItems = new ArrayList<ListElement>();
	/**
	 * Row from the most recent tap; its expanded flag is toggled in place.
	 */
	private ListElement selectedItem;
	private ChannelTreeAdapter adapter = null;
	/**
	 * Labels for the alarm input chooser (menu ids 23 and 24), filled only by onLoaded when the
	 * device reports at least one alarm input.
	 */
	private String[] alarmInNames;
	private String[] alarmBoxNames;
	/**
	 * Index picked in the chooser for requests 23, 24 and 27; read by the alarm and light
	 * callbacks and reset to 0 after most of them.
	 */
	private int alarmInChannel;
	/**
	 * Index picked for request 61; forwarded as "chooseChannel" by the local alarm callback and
	 * then reset to 0.
	 */
	private int alarmBoxChannel;
	/**
	 * Index picked for requests 11, 12, 25, 26, 31 and 41; copied into the query result or the
	 * intent, then cleared to 0 so a later request starts from a default.
	 */
	private int channelId;
	/**
	 * Filled by openChannelChooser; onCoaxialCaps indexes it with alarmInChannel to name the
	 * channel in its message.
	 */
	private String[] channelNames;
	private boolean hasAlarmIn = true;
	/**
	 * Set from onLoaded's supportFlashLight; decides whether blindItem stays in the menu, and
	 * editors receive it as "flashLightInfo".
	 */
	private boolean flashLightEnabled = true;
	private boolean motionSupported = false;
	/**
	 * True when onLoaded reports at least one alarm box channel; otherwise flashItem is dropped
	 * from the menu.
	 */
	private boolean hasMultiChannel = false;
	/**
	 * Items located by id in loadData so that onLoaded can remove them. Each stays null when no
	 * parsed item has its id, and removing a null has no effect.
	 */
	private ListElement motionItem = null;
	private ListElement blindItem = null;
	private ListElement alarmInItem = null;
	private ListElement flashItem = null;
	/**
	 * Alarm box input and output counts from onLoaded, forwarded to AlarmboxInActivity.
	 */
	private int alarmBoxCount = 0;

	private int alarmOutCount = 0;
	/**
	 * Alarm box channel numbers and their alarm outputs from onLoaded. Each is cleared before it
	 * is refilled, so a repeated load does not stack entries. The chooser receives the first list
	 * as "showlist".
	 */
	private ArrayList<Integer> alarmInList = new ArrayList<Integer>();
	private ArrayList<Integer> alarmOutList = new ArrayList<Integer>();
	
	/**
	 * Can be called from any thread, since the work is posted with runOnUiThread. It does nothing
	 * once the activity is finishing. Otherwise it dismisses the progress view and shows a dialog
	 * that cannot be cancelled; with exitOnConfirm, pressing confirm closes the activity.
	 */
	private void showMessageDialog(final String message, final boolean exitOnConfirm) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (TeleConfigListActivity.this.isFinishing()) {
					return;
				}
				// Any exception raised while the dialog is built or shown is printed and
				// swallowed, so a failure here cannot crash the callback that triggered it.
				try {
					TeleConfigListActivity.this.dismissProgress();
					new CommonAlertDialog.Builder(TeleConfigListActivity.this)
							.setMessage(message).setCancelable3(false).setConfirmButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener() {
								@Override
								public void onClick(CommonAlertDialog alertDialog, int which) {
									if (exitOnConfirm) {
										TeleConfigListActivity.this.exitActivity();
									}
								}
							}).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Shows a progress view, then returns early without building a menu when deviceId matches no
	 * stored device. Otherwise it builds the menu and hands off to LoadConfigTask, whose onLoaded
	 * dismisses the progress view.
	 */
	private void loadData() {
		showProgress(R.string.common_msg_connecting, false);
		this.deviceInfo = DeviceDao2.getInstance().getDeviceById(deviceId);
		if (this.deviceInfo == null) {
			return;
		}

		// allItems is cleared before the parse result is added, so a repeated load does not
		// duplicate entries.
		allItems.clear();
		allItems.addAll(loadConfigItems());

		// menu items that may be hidden once the device capabilities are known
		motionItem = null;
		blindItem = null;
		alarmInItem = null;
		flashItem = null;
		// Ids 2, 6, 21 and 22 come from the XML menu. When several items share an id, the last one
		// in file order is kept.
		for (ListElement e : allItems) {
			if (e.getId() == 21) {
				motionItem = e;
			}
			if (e.getId() == 22) {
				blindItem = e;
			}
			if (e.getId() == 21) {
				motionItem = e;
			}
			if (e.getId() == 2) {
				alarmInItem = e;
			}
			if (e.getId() == 6) {
				flashItem = e;
			}
		}

		// The result comes back through onLoaded; until then every menu item is still present.
		new LoadConfigTask(deviceInfo, this).execute();
	}

	/**
	 * Only dismisses the progress view; used both on explicit exit and in onDestroy.
	 */
	private void cleanup() {
		dismissProgress();
	}

	/**
	 * The reverse slide animation is set right after finish, so it applies to this close.
	 */
	private void exitActivity() {
		cleanup();
		finish();
		overridePendingTransition(R.anim.activity_right_back,
				R.anim.activity_left_back);
	}

	private void readIntentExtras() {
		deviceId = getIntent().getIntExtra("id", -1);
	}

	/**
	 * deviceId must match a stored device, because getDeviceName is called directly on the lookup
	 * result for the title.
	 */
	private void initViews() {
		ImageView back = (ImageView) findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TeleConfigListActivity.this.exitActivity();
			}
		});

		TextView titleView = (TextView) findViewById(R.id.title_center);
		titleView.setText(DeviceDao2.getInstance().getDeviceById(deviceId)
				.getDeviceName());

		// The adapter is created here, before loadData runs, because onLoaded calls
		// notifyDataSetChanged on it.
		this.adapter = new ChannelTreeAdapter(this);
		setListAdapter(this.adapter);
	}

	/**
	 * Parses R.raw.tele_config with android.sax. A single mutable `current` is reused: each child
	 * tag's listener sets one of its fields, and when an item ends it is copied into a fresh
	 * ListElement. `current` is never reset, so a field missing from one item keeps the previous
	 * item's value. Top-level items are also added to visibleItems, which is why the list first
	 * shows only groups.
	 */
	private List<ListElement> loadConfigItems() {
		final List<ListElement> items = new ArrayList<ListElement>();
		RootElement eCollection = new RootElement("items");
		Element e = eCollection.getChild("item");
		final ListElement current = new ListElement(0, 0, "", true, true, 0, "",
				0, false, 0, 0, 0);
		e.setEndElementListener(new EndElementListener() {
			public void end() {
				final ListElement item = new ListElement(current.getId(),
						current.getNum(), current.getName(),
						current.isHasParent(), current.isHasChild(),
						current.getParent(), current.getParentName(),
						current.getLevel(), current.isExpanded(),
						current.isOnline(), current.getFavorite(),
						current.getGroupId());
				// hasChild is true only for top-level items (parent -1), so only the groups appear
				// at start.
				if (item.isHasChild()) {
					TeleConfigListActivity.this.visibleItems.add(item);
				}
				items.add(item);
			}
		});
		e.getChild("id").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						current.setId(Integer.parseInt(body));
					}
				});
		e.getChild("num").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						current.setNum(Integer.parseInt(body));
					}
				});
		// Example: body "-1" gives a level-0 group (no parent, has children). Body "3" gives a
		// level-1 leaf whose parent is item 3. Parsing therefore always makes hasParent and
		// hasChild opposites.
		e.getChild("parent").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						if (Integer.parseInt(body) == -1) {
							current.setHasParent(false);
							current.setHasChild(true);
							current.setLevel(0);
						} else {
							current.setHasParent(true);
							current.setHasChild(false);
							current.setLevel(1);
						}
						current.setParent(Integer.parseInt(body));
					}
				});
		// The title text is a resource name looked up with a null type, so it must carry its type,
		// as in "string/<name>". A name that does not resolve yields id 0, and getString then
		// throws.
		e.getChild("title").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						int id = TeleConfigListActivity.this
								.getResources()
								.getIdentifier(
										body,
										null,
										TeleConfigListActivity.this
												.getPackageName());
						current.setName(TeleConfigListActivity.this
								.getString(id));
					}
				});
		// Any failure, including a NumberFormatException from a non-numeric id, num or parent, is
		// rethrown as a RuntimeException and stops onCreate.
		try {
			Xml.parse(this.getResources().openRawResource(R.raw.tele_config),
					Xml.Encoding.UTF_8, eCollection.getContentHandler());
		} catch (Exception parseException) {
			throw new RuntimeException(parseException);
		}

		return items;
	}

	/**
	 * The order matters: the layout must be set before initViews finds its views, and initViews
	 * must create the adapter before loadData can trigger onLoaded.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.deviceId = getIntent().getIntExtra("deviceId", -1);
		setContentView(R.layout.listtree);
		readIntentExtras();
		initViews();
		loadData();
	}

	protected void onDestroy() {
		cleanup();
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through exitActivity so the exit animation plays.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The request code is the menu id passed to the chooser, and "channelNum" is the picked index
	 * (0 if absent). Each case shows a progress view and starts a query; the matching callback
	 * dismisses it.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser leaves all state unchanged.
		if (resultCode != Activity.RESULT_OK)
			return;
		// The encode query in case 31 takes no callback argument; its result reaches
		// onEncodeInfoReceived or onEncodeInfoListReceived through the listener set in onResume.
		switch (requestCode) {
		case 11: // motion detect
			this.channelId = data.getIntExtra("channelNum", 0);
			showProgress(R.string.common_msg_wait, false);
			MotionDetectConfigSetter.getInstance().queryConfig(this.deviceInfo,
					this.channelId, this);
			break;
		case 12: // blind detect
			this.channelId = data.getIntExtra("channelNum", 0);
			showProgress(R.string.common_msg_wait, false);
			BlindDetectController.getInstance().getConfig(this.deviceInfo,
					this.channelId, this);
			break;
		case 31: // channel encode
			this.channelId = data.getIntExtra("channelNum", 0);
			showProgress(R.string.common_msg_wait, false);
			ChannelConfigManager.getInstance().queryEncodeInfo(this.deviceInfo,
					this.channelId);
			break;
		case 41: // record plan
			this.channelId = data.getIntExtra("channelNum", 0);
			showProgress(R.string.common_msg_wait, false);
			RecordPlanManager.getInstance().queryRecordPlan(this.deviceInfo,
					this.channelId, this);
			break;
		case 23: // alarm in
			this.alarmInChannel = data.getIntExtra("channelNum", 0);
			showProgress(R.string.common_msg_wait, false);
			AlarmManager.getInstance().startQuery(this.deviceInfo,
					this.alarmInChannel);
			break;
		case 24: // net alarm in
			this.alarmInChannel = data.getIntExtra("channelNum", 0);
			showProgress(R.string.common_msg_wait, false);
			NetAlarmManager.getInstance().startQuery(this.deviceInfo,
					this.alarmInChannel);
			break;
		case 61: // alarm_box_in
			this.alarmBoxChannel = data.getIntExtra("channelNum", 0);
			showProgress(R.string.common_msg_wait, false);
			if (this.deviceInfo != null) {
				LocalExtAlarmManager.getInstance().queryAlarm(this.deviceInfo,
						this.alarmBoxChannel);
			}
			break;
		case 25: // external alarm input
			this.channelId = data.getIntExtra("channelNum", 0);
			showProgress(R.string.common_msg_wait, false);
			ExAlarmManager.getInstance().startQuery(this.deviceInfo,this.channelId);
			break;
		case 26://alarm_ipc_ourtline_config
			this.channelId = data.getIntExtra("channelNum", 0);
			showProgress(R.string.common_msg_wait, false);
			NetMonitorManager.getInstance().queryMonitorAbort(this.deviceInfo,this.channelId);
			break;
		// The PIR case stores its pick in alarmInChannel, even though the chooser listed
		// channelNames; the ConfigTaskManager callbacks below continue the sequence from that
		// field.
		case 27: // pir
			this.alarmInChannel = data.getIntExtra("channelNum", 0);
			showProgress(R.string.common_msg_wait, false);
			if (this.deviceInfo != null) {
				ConfigTaskManager.getInstance().queryCoaxialCaps(
						this.deviceInfo, this.alarmInChannel);
			}
		}
	}

	/**
	 * Leaf rows start a configuration flow based on their menu id. Group rows toggle between
	 * expanded and collapsed. Taps that CommonUtils3.isFastClick flags are dropped before anything
	 * happens.
	 */
	protected void onListItemClick(ListView listView, View view,
			int position, long id) {
		super.onListItemClick(listView, view, position, id);
		
		if(CommonUtils3.isFastClick()){	
			return;
		}

		this.selectedItem = this.visibleItems.get(position);
		if (!this.selectedItem.isHasChild()) {
			int menuType = this.visibleItems.get(position).getId();
			// Ids 11, 12, 25, 26, 27, 31 and 41 pick from the device's channels; ids 23 and 24
			// pick from alarm inputs; id 61 picks from alarm box inputs. Id 22 queries directly,
			// and id 51 opens the password screen with no result expected.
			switch (menuType) {
			case 11: // motion
			case 12: // blind
			case 31: // channel
			case 41: // record
				openChannelChooser(menuType);
				break;
			case 23: // alarm in
			case 24: // net alarm in
				openAlarmInChooser(menuType);
				break;
			case 25: // external alarm input
			case 26://alarm_ipc_ourtline_config
			case 27://pir
				openChannelChooser(menuType);
				break;
			case 22: // flash light
				showProgress(R.string.common_msg_wait, false);
				// Queries the "FlashLight" config on channel 0 with no chooser; onGetConfigResult
				// receives the result.
				ConfigDispatcher.getInstance().getConfig(deviceInfo, 0,
						"FlashLight", new CFG_FLASH_LIGHT());
				break;
			case 61: // alarm_box_in
				openAlarmBoxChooser(menuType);
				break;
			case 51://account
				Intent intent = new Intent();
				intent.putExtra("deviceId", deviceId);
				intent.setClass(this, ModifyPasswordActivity.class);
				startActivity(intent);
				this.overridePendingTransition(R.anim.activity_right,
						R.anim.activity_left);
				break;
			default:
				break;
			}
			return;
		} else {
			// Collapse removes the rows after the group until it reaches one at the same level or
			// higher. Example: an expanded level-0 group at position 2, children at positions 3
			// and 4, and the next group at 5 means rows 3 and 4 are removed.
			if (this.selectedItem.isExpanded()) {
				this.selectedItem.setExpanded(false);
				List<ListElement> removeList = new ArrayList<ListElement>();
				int i = position + 1;
				while (i < this.visibleItems.size()) {
					if (this.selectedItem.getLevel() >= this.visibleItems.get(i)
							.getLevel()) {
						break;
					}
					removeList.add(this.visibleItems.get(i));
					i++;
				}
				this.visibleItems.removeAll(removeList);
				adapter.notifyDataSetChanged();
				return;
			}
			this.selectedItem.setExpanded(true);
			// Only top-level rows gather children, because children are matched by this row's id
			// as their parent.
			if (!this.selectedItem.isHasParent()) {
				// Children are inserted at position + 1 one by one. Walking allItems
				// backwards therefore leaves them in file order under the group. Each child is
				// reset to collapsed before it is shown.
				for (int i = this.allItems.size() - 1; i > 0; i--) {

					if (this.selectedItem.getId() == this.allItems
							.get(i).getParent()) {
						this.allItems.get(i)
								.setExpanded(false);
						this.visibleItems.add(position + 1,
								this.allItems.get(i));
					}

				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Registers this activity as the listener on each manager every time it resumes, so query
	 * results are delivered here whenever it is in front; super.onResume runs last.
	 */
	protected void onResume() {
		ChannelConfigManager.getInstance().setListener(this);
		AlarmManager.getInstance().setListener(this);
		ConfigDispatcher.getInstance().setListener(this);
		NetAlarmManager.getInstance().setListener(this);
		ConfigTaskManager.getInstance().setListener(this);
		ExAlarmManager.getInstance().setListener(this);
		NetMonitorManager.getInstance().setListener(this);
		LocalExtAlarmManager.getInstance().setListener(this);
		super.onResume();
	}

	/**
	 * resId is the menu id and becomes the request code that onActivityResult switches on. The
	 * channel names are read fresh from ChannelDao2 on each open and kept in channelNames for
	 * onCoaxialCaps.
	 */
	private void openChannelChooser(int resId) {
		Intent intent = new Intent();
		int[] usefulChannel = {0};
		channelNames = ChannelDao2.getInstance()
				.getNormalChannelNames(deviceId).toArray(new String[0]);
		intent.putExtra("type", 100);
		intent.putExtra("usefulChannel", usefulChannel);
		intent.putExtra("channelNames", channelNames);
		intent.putExtra("key", 1);
		intent.setClass(this, ChannelChooseActivity.class);
		startActivityForResult(intent, resId);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	/**
	 * Passes alarmInNames, which onLoaded fills only when the device has alarm inputs; when it has
	 * none, onLoaded also removes alarmInItem.
	 */
	private void openAlarmInChooser(int resId) {
		Intent intent = new Intent();
		int[] usefulChannel = {0};
		intent.putExtra("type", 100);
		intent.putExtra("usefulChannel", usefulChannel);
		intent.putExtra("channelNames", alarmInNames);
		intent.putExtra("key", 1);
		intent.setClass(this, ChannelChooseActivity.class);
		startActivityForResult(intent, resId);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	/**
	 * Same chooser as above, but it lists alarm box inputs and also passes the alarm box channel
	 * numbers from onLoaded under "showlist".
	 */
	private void openAlarmBoxChooser(int requestCode) {
		Intent intent = new Intent();
		int[] usefulChannel = {0};
		intent.putExtra("type", 100);
		intent.putExtra("usefulChannel", usefulChannel);
		intent.putExtra("channelNames", alarmBoxNames);

		intent.putIntegerArrayListExtra("showlist",
				this.alarmInList);

		intent.putExtra("key", 1);
		intent.setClass(this, ChannelChooseActivity.class);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	/**
	 * Example: a count of 3 gives "<prefix> 01", "<prefix> 02" and "<prefix> 03". Locale.US keeps
	 * the digits ASCII, and a count of 0 gives an empty array.
	 */
	private void buildAlarmInNames(int alarmInCount) {
		String prefix = this.getString(R.string.remote_alarm_in);
		this.alarmInNames = new String[alarmInCount];
		for (int i = 0; i < alarmInCount; i++) {
			this.alarmInNames[i] = prefix
					+ String.format(Locale.US, " %02d", i + 1);
		}
	}

	/**
	 * Same numbering as buildAlarmInNames, using the alarm box prefix; a count of 2 gives
	 * "<prefix> 01" and "<prefix> 02".
	 */
	private void buildAlarmBoxNames(int alarmBoxCount) {
		String prefix = this.getString(R.string.remote_type_alarmbox_alarm_in);
		this.alarmBoxNames = new String[alarmBoxCount];
		for (int i = 0; i < alarmBoxCount; i++) {
			this.alarmBoxNames[i] = prefix
					+ String.format(Locale.US, " %02d", i + 1);
		}
	}

	/**
	 * Write and set results from the managers are not acted on here; the editor screens perform
	 * the saving.
	 */
	@Override
	public void onSetNewConfigResult(int result) {

	}

	/**
	 * On success, channel type 1 leads to the coaxial light query and type 2 to the PIR alarm
	 * query; any other type starts nothing. The progress view is dismissed straight away, before
	 * either follow-up returns. On failure, the error text for the result code is shown.
	 */
	@Override
	public void onChannelCount(int result, int channelType) {
		if (result == 0) {
			if (channelType == 1) {
				ConfigTaskManager.getInstance().getCoaxialLight(deviceInfo,
						this.alarmInChannel);
			} else if (channelType == 2) {
				ConfigTaskManager.getInstance().queryPirAlarm(deviceInfo,
						this.alarmInChannel);
			}
			this.dismissProgress();
			return;
		}
		this.dismissProgress();
		showToast(ErrorMessageUtils.getErrorMessage(result, this));
	}

	/**
	 * Any failure shows the generic message for code 20003, not one for the returned result. Only
	 * a CFG_FLASH_LIGHT result opens an editor; other types are ignored.
	 */
	@Override
	public void onGetConfigResult(int result, int channelId, Object info) {
		this.dismissProgress();
		if (this.isFinishing()) {
			return;
		}
		if (result != 0) {
			this.showToast(ErrorMessageUtils.getErrorMessage(20003, this));
			return;
		}
		if (info instanceof CFG_FLASH_LIGHT) {
			Intent intent = new Intent();
			intent.putExtra("deviceId", this.deviceId);
			intent.putExtra("flashLightInfo", (CFG_FLASH_LIGHT) info);
			intent.setClass(this, FlashlightConfigActivity.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.activity_right,
					R.anim.activity_left);
		}
	}
	
	/**
	 * Runs once per loadData. A failure shows a dialog that closes the activity on confirm. On
	 * success it removes unusable items from allItems and, where a top-level row may already be
	 * showing, from visibleItems too. It also stores the alarm box data and builds the chooser
	 * labels.
	 */
	@Override
	public void onLoaded(int result, int alarmInCount,
			boolean supportFlashLight, int alarmBoxCount, int alarmOutCount,
			ArrayList<Integer> alarmBoxChannelArray,
			ArrayList<Integer> alarmBoxAlarmOutArray) {
		dismissProgress();
		
		if (result != 0) {
			showMessageDialog(ErrorMessageUtils.getErrorMessage(result, this),
					true);
			return;
		}
		this.hasAlarmIn = alarmInCount > 0;
		this.hasMultiChannel = alarmBoxChannelArray.size() > 0;
		this.flashLightEnabled = supportFlashLight;
		
		// No alarm box channels means the flash item is dropped; otherwise counts and both channel
		// lists are replaced with the new values.
		if (!hasMultiChannel) {
			allItems.remove(flashItem);
			visibleItems.remove(flashItem);
		} else {
			buildAlarmBoxNames(alarmBoxCount);
			this.alarmBoxCount = alarmBoxCount;
			this.alarmOutCount = alarmOutCount;
			this.alarmInList.clear();
			this.alarmOutList.clear();
			this.alarmInList.addAll(alarmBoxChannelArray);
			this.alarmOutList.addAll(alarmBoxAlarmOutArray);
		}
		
		if (!motionSupported) {
			allItems.remove(motionItem);
		}
		
		// The item found under id 22 is kept only when supportFlashLight is true.
		if (!flashLightEnabled) {
			allItems.remove(blindItem);
		}
		
		if (!hasAlarmIn) {
			allItems.remove(alarmInItem);
			visibleItems.remove(alarmInItem);
		} else {
			buildAlarmInNames(alarmInCount);
		}
		
		// The rows change without any tap, so the adapter is refreshed here.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The no-permission code -2147483623 gets its own message; every other failure gets the
	 * generic 20003 text. On success only deviceId is passed, and channelId is left unchanged.
	 */
	@Override
	public void onEncodeInfoReceived(int result, CFG_ENCODE_INFO info,
			EncodeConfig config, ConfigResult configResult) {
		if (this.isFinishing()) {
			this.dismissProgress();
			return;
		}
		if (result != 0) {
			String msg;
			if (result == -2147483623) {
				msg = getString(R.string.common_msg_no_permission);
			} else {
				dismissProgress();
				msg = ErrorMessageUtils.getErrorMessage(20003, this);
			}
			this.showToast(msg);
			this.dismissProgress();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("deviceId", this.deviceId);
		intent.setClass(this, ChannelConfigActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.activity_right,
				R.anim.activity_left);
		this.dismissProgress();
	}

	/**
	 * Same error mapping as above. On success it forwards the channel names and the picked
	 * channel, then clears channelId.
	 */
	@Override
	public void onEncodeInfoListReceived(int result, CFG_ENCODE_INFO info,
			EncodeConfig config, ConfigResult configResult,
			ArrayList<String> channlNames) {
		this.dismissProgress();
		if (this.isFinishing()) {
			return;
		}
		if (result == -2147483623) {
			this.showToast(getString(R.string.common_msg_no_permission));
			return;
		}
		if (result != 0) {
			this.showToast(ErrorMessageUtils.getErrorMessage(20003, this));
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("deviceId", this.deviceId);
		intent.putStringArrayListExtra("channelNames", channlNames);
		intent.putExtra("chooseChannel", this.channelId);
		intent.setClass(this, ChannelConfigActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.activity_right,
				R.anim.activity_left);
		this.channelId = 0;
	}

	/**
	 * The no-permission code stops here. Any other failure shows the generic toast but still opens
	 * the record plan editor, with a null "recordPlan". channelId is cleared after it is
	 * forwarded.
	 */
	@Override
	public void onResult(int result, CFG_RECORD_INFO recordInfo) {
		this.dismissProgress();

		if (this.isFinishing()) {
			return;
		}
		if (result == -2147483623) {
			showToast(getString(R.string.common_msg_no_permission));
			return;
		}
		if (result != 0) {
			recordInfo = null;
			String errorMsg = ErrorMessageUtils.getErrorMessage(20003, this);
			showToast(errorMsg);
		}

		Intent intent = new Intent();
		intent.putExtra("deviceId", this.deviceId);
		intent.putExtra("deviceId", this.deviceId);
		intent.putExtra("recordPlan", recordInfo);
		intent.putExtra("chooseChannel", this.channelId);
		intent.setClass(this, RecordPlanConfigActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.activity_right,
				R.anim.activity_left);
		this.channelId = 0;
	}

	/**
	 * The picked channel is written into the shelter config before forwarding, because the editor
	 * reads it from there. channelNum travels separately as "alarmout_channel".
	 */
	@Override
	public void onShelterResult(int result, LoginHandle loginHandle,
			int channelNum, CFG_SHELTER_INFO cfg_shelter_info) {
		this.dismissProgress();
		if (isFinishing()) {
			return;
		}
		if (result == -2147483623) {
			showToast(getString(R.string.common_msg_no_permission));
			return;
		}
		if (result != 0) {
			showToast(ErrorMessageUtils.getErrorMessage(20003, this));
			return;
		}
		cfg_shelter_info.nChannelID = this.channelId;
		this.channelId = 0;
		Intent intent = new Intent();
		intent.putExtra("deviceId", this.deviceId);
		intent.putExtra("dvrType", loginHandle.dvrType);
		intent.putExtra("motionDetect", cfg_shelter_info);
		intent.putExtra("alarmout_channel", channelNum);
		intent.setClass(this, BlindDetectConfigActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.activity_right,
				R.anim.activity_left);
	}

	/**
	 * For the local alarm box, the no-permission code keeps its own message and anything else maps
	 * to 20003. On success it forwards the counts and lists stored by onLoaded along with
	 * alarmBoxChannel, then resets that field.
	 */
	@Override
	public void onQueried(int result, LoginHandle loginHandle,
			CFG_LOCAL_EXT_ALARME_INFO info) {
		if (this.isFinishing()) {
			dismissProgress();
			return;
		}
		dismissProgress();
		if (result != 0) {
			int errorCode;
			if (result != -2147483623)
				errorCode = 20003;
			else {
				errorCode = result;
			}
			showToast(ErrorMessageUtils.getErrorMessage(errorCode, this));
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("deviceId", this.deviceId);
		intent.putExtra("dvrType", loginHandle.dvrType);
		intent.putExtra("alarmInCount", this.alarmBoxCount);
		intent.putExtra("alarmOutCount", this.alarmOutCount);
		intent.putExtra("alarmboxin", this.alarmInList);
		intent.putExtra("alarmboxout", this.alarmOutList);
		intent.putExtra("alamrNetInfo", info);
		intent.putExtra("chooseChannel", this.alarmBoxChannel);
		intent.putExtra("flashLightInfo", this.flashLightEnabled);
		intent.setClass(this, AlarmboxInActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.activity_right,
				R.anim.activity_left);
		this.alarmBoxChannel = 0;
	}

	/**
	 * Mirrors onShelterResult, but opens the motion detect editor and also passes
	 * flashLightEnabled.
	 */
	@Override
	public void onResult(int result, LoginHandle loginHandle,
			int channelNum, CFG_MOTION_INFO info) {
		this.dismissProgress();
		if (isFinishing()) {
			return;
		}
		if (result == -2147483623) {
			showToast(getString(R.string.common_msg_no_permission));
			return;
		}
		if (result != 0) {
			showToast(ErrorMessageUtils.getErrorMessage(20003, this));
			return;
		}
		info.nChannelID = this.channelId;
		this.channelId = 0;
		Intent intent = new Intent();
		intent.putExtra("deviceId", this.deviceId);
		intent.putExtra("dvrType", loginHandle.dvrType);
		intent.putExtra("flashLightInfo", this.flashLightEnabled);
		intent.putExtra("motionDetect", info);
		intent.putExtra("alarmout_channel", channelNum);
		intent.setClass(this, MotionDetectConfigActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.activity_right,
				R.anim.activity_left);
	}

	/**
	 * The picked alarm input is written into the config before forwarding. A successful result
	 * must carry non-null counts, since both Integers are unboxed.
	 */
	@Override
	public void onQueryResult(int result, LoginHandle loginHandle,
			Integer alarmNum, Integer alarmOutNum, CFG_ALARMIN_INFO info) {
		if (this.isFinishing()) {
			dismissProgress();
			return;
		}
		dismissProgress();
		if (result != 0) {
			int errorCode;
			if (result != -2147483623)
				errorCode = 20003;
			else {
				errorCode = result;
			}
			showToast(ErrorMessageUtils.getErrorMessage(errorCode, this));
			return;
		}
		info.nChannelID = this.alarmInChannel;
		this.alarmInChannel = 0;
		Intent intent = new Intent();
		intent.putExtra("deviceId", this.deviceId);
		intent.putExtra("dvrType", loginHandle.dvrType);
		intent.putExtra("alarmInCount", alarmNum.intValue());
		intent.putExtra("alarmOutCount", alarmOutNum.intValue());
		intent.putExtra("alarmMotionInfo", info);
		intent.putExtra("flashLightInfo", this.flashLightEnabled);
		intent.setClass(this, AlarmMotionActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.activity_right,
				R.anim.activity_left);
	}

	/**
	 * Here the picked channel goes into the nested stuAlarmIn config, not a top-level field.
	 */
	@Override
	public void onQueryResult(int result, LoginHandle loginHandle,
			Integer alarmNum, Integer alarmOutNum, CFG_EXALARMINPUT_INFO info) {
		if (this.isFinishing()) {
			dismissProgress();
			return;
		}
		dismissProgress();
		if (result != 0) {
			if (result == -2147483623) {
				showToast(ErrorMessageUtils.getErrorMessage(result, this));
			} else {
				showToast(ErrorMessageUtils.getErrorMessage(20003, this));
			}
			return;
		}
		info.stuAlarmIn.nChannelID = this.channelId;
		this.channelId = 0;
		Intent intent = new Intent();
		intent.putExtra("deviceId", this.deviceId);
		intent.putExtra("dvrType", loginHandle.dvrType);
		intent.putExtra("alarmInCount", alarmNum.intValue());
		intent.putExtra("alarmOutCount", alarmOutNum.intValue());
		intent.putExtra("alamrNetInfo", info);
		intent.putExtra("flashLightInfo", this.flashLightEnabled);
		intent.setClass(this, AlarmIpcOutsideActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.activity_right,
				R.anim.activity_left);
	}

	/**
	 * Same flow as the wired alarm input callback above, but it opens AlarmNetActivity.
	 */
	@Override
	public void onQueryResult(int result, LoginHandle loginHandle,
			Integer alarmNum, Integer alarmOutNum, CFG_NETALARMIN_INFO info) {
		if (this.isFinishing()) {
			dismissProgress();
			return;
		}
		dismissProgress();
		if (result != 0) {
			int errorCode;
			if (result != -2147483623)
				errorCode = 20003;
			else {
				errorCode = result;
			}
			showToast(ErrorMessageUtils.getErrorMessage(errorCode, this));
			return;
		}
		info.nChannelID = this.alarmInChannel;
		this.alarmInChannel = 0;
		Intent intent = new Intent();
		intent.putExtra("deviceId", this.deviceId);
		intent.putExtra("dvrType", loginHandle.dvrType);
		intent.putExtra("alarmInCount", alarmNum.intValue());
		intent.putExtra("alarmOutCount", alarmOutNum.intValue());
		intent.putExtra("alamrNetInfo", info);
		intent.putExtra("flashLightInfo", this.flashLightEnabled);
		intent.setClass(this, AlarmNetActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.activity_right,
				R.anim.activity_left);
	}

	@Override
	public void onEventReceived(int result) {

	}

	/**
	 * Unlike the alarm callbacks, the picked channel goes into the intent as "chooseChannel" and
	 * not into the config object; channelId is cleared afterwards.
	 */
	@Override
	public void onQueried(int result, LoginHandle loginHandle,
			Integer alarmInNum, Integer alarmOutNum,
			CFG_NET_MONITOR_ABORT_INFO netMonitorAbortInfo) {
		if (this.isFinishing()) {
			dismissProgress();
			return;
		}
		dismissProgress();
		if (result != 0) {
			int errorCode;
			if (result != -2147483623)
				errorCode = 20003;
			else {
				errorCode = result;
			}
			showToast(ErrorMessageUtils.getErrorMessage(errorCode, this));
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("deviceId", this.deviceId);
		intent.putExtra("dvrType", loginHandle.dvrType);
		intent.putExtra("alarmInCount", alarmInNum.intValue());
		intent.putExtra("alarmOutCount", alarmOutNum.intValue());
		intent.putExtra("alamrNetInfo", netMonitorAbortInfo);
		intent.putExtra("chooseChannel", this.channelId);
		intent.putExtra("flashLightInfo", this.flashLightEnabled);
		intent.setClass(this, AlarmIpcOutlineActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.activity_right,
				R.anim.activity_left);
		this.channelId = 0;
	}

	@Override
	public void onWriteResult(int result) {

	}

	@Override
	public void onLocalExtAlarmSet(int result) {

	}

	@Override
	public void onSet(int result) {

	}

	@Override
	public void onExAlarmWriteResult(int result) {

	}

	@Override
	public void onAlarmWriteResult(int result) {

	}

	/**
	 * Renders visibleItems as an indented tree. getItem and getItemId both return the position, so
	 * callers index visibleItems directly.
	 */
	private class ChannelTreeAdapter extends BaseAdapter {
		private int collapsedIcon = R.drawable.cameralist_rightopen_select;
		private int expandedIcon = R.drawable.cameralist_downopen_select;
		private LayoutInflater inflater;

		public ChannelTreeAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			if (visibleItems == null) {
				return 0;
			}
			return visibleItems.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled views may last have shown the other row type, so icon visibility, text size,
		 * typeface and background are reset on every bind. Because parsing makes hasParent and
		 * hasChild opposites, every row takes exactly one of the two branches.
		 */
		public View getView(int position, View convertView, ViewGroup group) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.changel_item, null);
				holder = new ViewHolder();
				holder.idIcon = ((ImageView) convertView
						.findViewById(R.id.changel_id));
				holder.icon = ((ImageView) convertView
						.findViewById(R.id.changel_icon));
				holder.deviceName = ((TextView) convertView
						.findViewById(R.id.changel_item_dname));
				holder.channelName = ((TextView) convertView
						.findViewById(R.id.changel_item_cname));
				holder.changeIcon = ((ImageView) convertView
						.findViewById(R.id.change_item_icon));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setVisibility(View.VISIBLE);
			int level = visibleItems.get(position).getLevel();
			// Indents by 35 pixels per level: level 0 gets 0 and level 1 gets 35. The child branch
			// then overrides this with 35 * (level - 1).
			holder.idIcon.setPadding(35 * level,
					holder.idIcon.getPaddingTop(), 0,
					holder.idIcon.getPaddingBottom());
			ListElement element = visibleItems.get(position);
			holder.changeIcon.setVisibility(View.GONE);
			holder.channelName.setTextSize(13);
			holder.channelName.setTypeface(null, Typeface.NORMAL);
			holder.icon.setVisibility(View.GONE);
			convertView.setBackgroundResource(0);
			if (!element.isHasParent()) {
				convertView
						.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
				holder.channelName.setVisibility(View.VISIBLE);
				holder.channelName.setText(element.getName());
				holder.channelName.setTextSize(18);
				holder.channelName.setTypeface(null, Typeface.BOLD);
				holder.deviceName.setVisibility(View.GONE);
				holder.idIcon.setVisibility(View.VISIBLE);
				holder.idIcon
						.setImageResource(element.isExpanded() ? this.expandedIcon
								: this.collapsedIcon);
			} else if (!element.isHasChild()) {
				convertView
						.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
				holder.idIcon.setPadding(35 * (level - 1),
						holder.idIcon.getPaddingTop(), 0,
						holder.idIcon.getPaddingBottom());
				// INVISIBLE rather than GONE, so the arrow's space stays reserved and child text
				// lines up under the group text.
				holder.idIcon.setVisibility(View.INVISIBLE);
				holder.icon.setVisibility(View.GONE);
				holder.icon.setImageResource(R.drawable.dss_channel);

				holder.deviceName.setVisibility(View.VISIBLE);
				holder.deviceName.setText(element.getName());
				holder.channelName.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Caches the row's views in its tag, so recycled rows skip findViewById.
		 */
		class ViewHolder {
			ImageView changeIcon;
			TextView channelName;
			TextView deviceName;
			ImageView icon;
			ImageView idIcon;

			ViewHolder() {
			}
		}
	}

	/**
	 * When the channel supports light control, the progress view stays up while the channel count
	 * query runs. When it does not, the toast names the channel through
	 * channelNames[alarmInChannel], which openChannelChooser filled for this request.
	 */
	@Override
	public void onCoaxialCaps(int result, NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS caps) {
		String msg="";
		if (result == 0) {
			if(caps.bSupportControlLight){
				ConfigTaskManager.getInstance().queryChannelCount(deviceInfo, alarmInChannel);
			}else{
				this.dismissProgress();
				msg = channelNames[alarmInChannel] + " " + getString(R.string.pir_light_not_support);
				showToast(msg);
			}
		} else {
			this.dismissProgress();
			msg = ErrorMessageUtils.getErrorMessage(result, this);
			showToast(msg);
		}
	}

	/**
	 * Opens the shared light editor with "isCVI" true and the coaxial light config; on failure,
	 * the error text for the result code is shown.
	 */
	@Override
	public void onCoaxialLight(int result, NET_CFG_COAXIAL_LIGHT_INFO light) {
        this.dismissProgress();
        if (result == 0) {
        	Intent intent = new Intent();
    		intent.putExtra("deviceId", this.deviceInfo.getId());
            intent.putExtra("channelID", alarmInChannel);
            intent.putExtra("isCVI", true);
            intent.putExtra("LightPara", light);
            intent.setClass(this, LightConfigActivity.class);
            startActivity(intent);
        } else {
        	String msg = ErrorMessageUtils.getErrorMessage(result, this);
            showToast(msg);
        }
	}

	@Override
	public void onCoaxialLightSet(int result) {

	}
	
	/**
	 * Opens the same light editor as onCoaxialLight, but with "isCVI" false and the PIR alarm
	 * parameters as "LightPara".
	 */
	@Override
	public void onPirAlarm(int result, NET_OUT_GET_PIR_ALARM_PARAM pirAlarmParam) {
        this.dismissProgress();
        if (result == 0) {
        	Intent intent = new Intent();
    		intent.putExtra("deviceId", this.deviceInfo.getId());
            intent.putExtra("channelID", alarmInChannel);
            intent.putExtra("isCVI", false);
            intent.putExtra("LightPara", pirAlarmParam);
            intent.setClass(this, LightConfigActivity.class);
            startActivity(intent);
        } else {
        	String msg = ErrorMessageUtils.getErrorMessage(result, this);
            showToast(msg);
        }
	}

	@Override
	public void onPirAlarmSet(int result) {

	}

	@Override
	public void onSaveResult(int result) {

	}

}
