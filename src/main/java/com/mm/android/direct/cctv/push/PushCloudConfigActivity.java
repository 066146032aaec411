/*
 * Lets the user choose, for each alarm type, which channels or alarm inputs of one device send
 * push alarms, and saves that choice to the remote side and to the local database. onCreate loads
 * the device and its channels from the DAOs and builds one child list per alarm type. It then
 * shows one row per alarm type; tapping a row opens CommonSpinnerActivity for multi-select, and
 * the result is written back into the children's selected flags. Saving first makes sure a
 * Firebase token exists and has been sent through SendPushIdTask. pushConfig then gathers the
 * selected indexes per alarm type and dispatches by device platform: 2 goes through
 * DeviceAbilityTaskServer, 1 through AlarmCloudPushTask, and any other value through
 * AlarmDevicePushTask. On success, each of the three result callbacks stores the per-channel alarm
 * types and the subscription flag on a background thread, returns the device id with RESULT_OK and
 * finishes.
 */
package com.mm.android.direct.cctv.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.buss.ability.DeviceAbilityTaskServer;
import com.cloud.buss.ability.SetChannelListAbilityStatusTask;
import com.cloud.buss.task.AlarmCloudPushTask;
import com.cloud.buss.task.AlarmDevicePushTask;
import com.cloud.buss.task.SendPushIdTask;
import com.cloud.buss.task.SetAlarmServerConfigTask;
import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.nosaas.oem.OEMMoudle;
import com.cloud.utils.JsonUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.android.session.AppSession;
import com.mm.android.direct.cloud.util.CloudState;
import com.mm.android.direct.commonmodule.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.commonmodule.commonSpinner.SpinnerItem;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.utils.DateFormatter;
import com.mm.util.crypto.KeyDerivation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

/**
 * Listens for all four background tasks it starts; each callback ends the progress shown by the
 * save button, except a successful push-id send, which chains into pushConfig instead.
 */
public class PushCloudConfigActivity extends BaseActivity implements SetChannelListAbilityStatusTask.SetChannelAbilityStatusListener, AlarmCloudPushTask.AlarmCloudPushListener, AlarmDevicePushTask.AlarmDevicePushListener, SendPushIdTask.SendPushIdListener
{
	private View switchLayout;
	private TextView deviceNameText;
	private View pushTypeLayout;
	private ListView listView;
	private ImageView enableImage;
	private ImageView titleRightImage;
	/**
	 * Id taken from the intent; the DAO lookup uses this value minus 1000000, while the unchanged
	 * value is returned in the result intent.
	 */
	private int deviceId;
	/**
	 * Number of alarm-input children built by buildAlarmLocalItems; 0 leaves the alarm-local row
	 * out of the menu.
	 */
	private Integer alarmInCount;
	private List<ChannelEntity> channels;
	private DeviceEntity device;
	/**
	 * Records which menu row opened the spinner: the row click sets mode 1 and the row position,
	 * and onActivityResult applies spinner results only in mode 1.
	 */
	private SelectionState selection;
	/**
	 * Top-level rows, one per alarm type; each row's children hold one item per channel or alarm
	 * input, and the children's selected flags are the state the user edits.
	 */
	private ArrayList<ChannelAlarmItem> menuItems;
	private ArrayList<ChannelAlarmItem> videoMotionItems;
	private ArrayList<ChannelAlarmItem> faceDetectionItems;
	private ArrayList<ChannelAlarmItem> alarmLocalItems;
	/**
	 * Created only for platform 2; buildMenuItems fills it with every offered alarm-type key set
	 * to false, so pushConfig can send a full map for each channel.
	 */
	private HashMap<String, Boolean> motionStatus;

	/**
	 * When this is null or empty, the save button goes through subscribePush before anything is
	 * sent.
	 */
	private String pushToken = null;
	
	/**
	 * Packs the extras passed to CommonSpinnerActivity; "from" is always 0.
	 */
	private Bundle getSGBundle(ArrayList<SpinnerItem> items, String title, boolean isMutSelect, int eventId)
	{
		Bundle param = new Bundle();
		param.putSerializable("items", items);
		param.putBoolean("isMutSelect", isMutSelect);
		param.putInt("eventId", eventId);
		param.putInt("from", 0);
		param.putString("title", title);

		return param;
	}

	/**
	 * Copies name, id and selected flag in list order, so the spinner opens showing the current
	 * selection; applySelection later reads the returned values as positions in this same order.
	 */
	private ArrayList<SpinnerItem> toSpinnerItemList(ArrayList<ChannelAlarmItem> items) {
		ArrayList<SpinnerItem> sgItems = new ArrayList<SpinnerItem>();
		for (ChannelAlarmItem i : items) {
			SpinnerItem si = new SpinnerItem(i.getName(), i.getId());
			si.selected = i.isSelected();
			sgItems.add(si);
		}
		return sgItems;
	}
	
	/**
	 * Example: a deviceId extra of 1000005 looks up device 5; channels are then loaded by that
	 * device's SN under the same account name.
	 */
	private void loadIntentData()
	{
		Bundle b = getIntent().getExtras();
		if(b != null)
		{
			deviceId = b.getInt("deviceId", -1);
			alarmInCount = b.getInt("alarmInCount", 0);
			device= DeviceDao.getInstance(
					PushCloudConfigActivity.this,
					AppSession.getAccountProvider().getUsername(3))
					.getDeviceById(deviceId - 1000000);
			channels = ChannelDao
					.getInstance(PushCloudConfigActivity.this,
							AppSession.getAccountProvider().getUsername(3))
					.getChannelListBySN(device.getSN());
		}

		// Mode 0 means no row has opened a spinner yet.
		selection = new SelectionState(0, 0);

		pushToken = FirebaseInstanceId.getInstance().getToken();

		// Other platforms leave motionStatus null, which buildMenuItems and pushConfig rely on to
		// tell the platforms apart.
		if(device.getDevPlatform() == 2)
		{
			motionStatus = new HashMap<String, Boolean>();
		}
	}
	
	private ConfigListAdapter adapter = null;

	/**
	 * Clears every flag and then sets only the returned positions, so anything the user unticked
	 * ends up cleared. Example: 4 children and result [0, 2] leave children 0 and 2 selected and 1
	 * and 3 not; the adapter refresh updates the row summary.
	 */
	private void applySelection(ArrayList<ChannelAlarmItem> spinnerList, ArrayList<Integer> selectResult) {
		for (ChannelAlarmItem i : spinnerList) {
			i.setSelected(false);
		}
		for (Integer r : selectResult) {
			spinnerList.get(r).setSelected(true);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Request code 118 is the one onActivityResult matches to apply the selection.
	 */
	private void openSpinner(ArrayList<SpinnerItem> spinnerList, boolean isMutSelect, String title, int eventId) {
		Bundle bundle = getSGBundle(spinnerList, title, isMutSelect, eventId);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(PushCloudConfigActivity.this, CommonSpinnerActivity.class);
		startActivityForResult(intent, 118);
	}
	
	/**
	 * Matches if the device's ability value or any channel's contains the given token; with no
	 * channels, only the device is checked.
	 */
	private boolean hasAbility(String ability)
	{
		if(device.getAbility()!=null && device.getAbility().contains(ability))
		{
			return true;
		}
		
		for(ChannelEntity c : channels)
		{
			if(c.getAbility()!=null && c.getAbility().contains(ability))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * The child lists must be built before buildMenuItems, because the rows take them as children,
	 * and the adapter is created only once menuItems exists.
	 */
	private void initViews()
	{
		initTitleBar();
		
		switchLayout = findViewById(R.id.switch_open_layout);
		deviceNameText = (TextView)findViewById(R.id.push_config_device_name);
		deviceNameText.setText(device.getDeviceName());
		
		pushTypeLayout = findViewById(R.id.push_config_pushtype_layout);
		pushTypeLayout.setVisibility(View.GONE);
		
		enableImage = (ImageView)findViewById(R.id.push_config_enable_img);
		switchLayout = findViewById(R.id.switch_open_layout);
		// Any value other than "1", including null, starts with the switch off and the row layout
		// hidden.
		if("1".equals(device.getAlarmSunscription()))
		{
			enableImage.setSelected(true);
			switchLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			enableImage.setSelected(false);
			switchLayout.setVisibility(View.GONE);
		}
		
		// Toggling only changes the UI; pushConfig reads the selected state at save time and sends
		// an empty config when it is off.
		enableImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				enableImage.setSelected(!enableImage.isSelected());
				switchLayout.setVisibility(enableImage.isSelected() ? View.VISIBLE : View.GONE);
			}
		});

		buildVideoMotionItems();
		buildFaceDetectionItems();
		buildAlarmLocalItems();
		
		buildMenuItems();

		listView = (ListView) findViewById(R.id.common_list);
		adapter = new ConfigListAdapter(PushCloudConfigActivity.this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is stored before the spinner opens, so the result can later be
				// applied to this row's children.
				selection.set(1, position);

				openSpinner(toSpinnerItemList(menuItems.get(position).getChildren()), true, menuItems.get(position).getName(), 10);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves long presses unconsumed.
				return false;
			}
		});
	}
	
	private void initTitleBar()
	{
		View title = findViewById(R.id.title_layout);
		TextView titleText=(TextView)title.findViewById(R.id.title_center);
    	titleText.setText(device.getDeviceName());
    	
		ImageView leftImage = (ImageView)title.findViewById(R.id.title_left_image);
		leftImage.setVisibility(View.VISIBLE);
		leftImage.setBackgroundResource(R.drawable.title_btn_back);
		leftImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
    			overridePendingTransition(R.anim.activity_right_back,R.anim.activity_left_back);
			}
		});
		
		titleRightImage = (ImageView)title.findViewById(R.id.title_right_image);
		titleRightImage.setVisibility(View.VISIBLE);
		titleRightImage.setBackgroundResource(R.drawable.title_save_btn);
		titleRightImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Save chain: with no token, subscribePush runs; with a token not yet sent,
				// sendPushId runs and its callback calls pushConfig; otherwise pushConfig runs at
				// once. The progress shown here is dismissed by whichever callback or failure ends
				// the chain.
				showProgress(getString(R.string.common_msg_wait), false);
				if(pushToken==null || pushToken.equals(""))
				{
					//订阅推送id
					subscribePush();
				}
				else
				{
					if(!CloudState.isPushIdSent())
					{
						//发送推送id
						sendPushId();
					}
					else
					{
						pushConfig();
					}
				}
			}
		});
	}
	
	private void sendPushId()
	{
		// The result arrives at onSendPushIdResult, which continues to pushConfig on success.
		SendPushIdTask task = new SendPushIdTask(OEMMoudle.instance().getSenderID(),pushToken,AppSession.getAppProvider().getClientId(),DateFormatter.getCurrentTime(),this);
		task.execute("");
	}
	
	private void subscribePush()
	{
		
		// getToken is retried on a worker thread; on success it continues into sendPushId,
		// otherwise it reports failure and ends the progress, both from that thread.
		new Thread(new Runnable(){

			@Override
			public void run()
			{
				if(pushToken==null || pushToken.equals(""))
				{
					pushToken = FirebaseInstanceId.getInstance().getToken();
					if(pushToken!=null && !pushToken.equals(""))
					{
						//发送推送id
						sendPushId();
					}
					else
					{
						onSpeedChanged(R.string.push_subscribe_failed);
						dismissProgress();
					}
				}
			}
			
		}).start();
	}
	
	/**
	 * Builds a map from alarm type to selected child indexes. When the switch is off the map stays
	 * empty, and the success callbacks then store empty alarm lists and subscription "0".
	 */
	private void pushConfig()
	{
		HashMap<String, ArrayList<Integer>> channelConfig = new HashMap<String, ArrayList<Integer>>();
		
		if(enableImage.isSelected())
		{
			channelConfig.putAll(collectSelectedChannels());
		}
		
		// Example: channels 0 and 1, motionStatus {motionDetect=false, headerDetect=false} and
		// config {motionDetect=[1]} give body {0: both false, 1: motionDetect=true,
		// headerDetect=false}.
		if(device.getDevPlatform()==2)
		{
			HashMap<Integer, HashMap<String, Boolean>> body = new HashMap<Integer, HashMap<String, Boolean>>();
			for(ChannelEntity c : channels)
			{
				// Each channel gets its own copy, so marking one channel's type true does not
				// change the others.
				HashMap<String, Boolean> map = new HashMap<String, Boolean>();
				map.putAll(motionStatus);
				body.put(c.getNum(), map);
			}
			for(Map.Entry<String, ArrayList<Integer>> e : channelConfig.entrySet())
			{
				for(Integer n : e.getValue())
				{
					HashMap<String, Boolean> ma = body.get(n);
					ma.put(e.getKey(), true);
				}
			}
			
			DeviceAbilityTaskServer.instance().setChannelListAblityStatus(this, device.getSN(), body);
		}
		else
		{
			// Operation type 0 is passed to both tasks and comes back in their callbacks.
			int mOperationType= 0;
			
			try
			{
				// Platform 1 sends a JSON body built from the device and the selection, together
				// with the SN; any other platform sends a key derived from the upper-cased account
				// name, plus the SN and the device name.
				if (device.getDevPlatform() == 1) 
				{
					String alarmCloudPushBody = JsonUtil.makeAlarmCloudPushRequest(this.device, channelConfig, mOperationType);
					AlarmCloudPushTask task = new AlarmCloudPushTask(this,mOperationType,channelConfig);
					task.execute(alarmCloudPushBody,device.getSN());
				} 
				else 
				{
					String key = KeyDerivation.derive(AppSession
							.getAccountProvider()
							.getUsername(3)
							.toUpperCase());
					AlarmDevicePushTask task = new AlarmDevicePushTask(
							device.toDevice(), this, mOperationType,channelConfig);
					task.execute(key, device.getSN(), device.getDeviceName());
				}
			}
			catch(Exception e)
			{
				dismissProgress();
				onSpeedChanged(R.string.push_push_failed);
			}
		}
	}
	
	private void buildVideoMotionItems()
	{

		// One child per channel in list order, and its index is the channel number that pushConfig
		// and the callbacks match against.
		videoMotionItems = new ArrayList<>();

		for (int i = 0; i < channels.size(); i++) {
			ChannelEntity c = channels.get(i);
			ChannelAlarmItem item = new ChannelAlarmItem(c.getId(), c.getName(), "VideoMotion", c.getNum());
			videoMotionItems.add(item);
		}
	}

	private void buildFaceDetectionItems()
	{
		faceDetectionItems = new ArrayList<>();
		for (int i = 0; i < channels.size(); i++) {
			ChannelEntity c = channels.get(i);
			ChannelAlarmItem item = new ChannelAlarmItem(c.getId(), c.getName(), "FaceDetection", c.getNum());
			faceDetectionItems.add(item);
		}
	}

	/**
	 * One child per alarm input, with index i. The name is the label plus a two-digit number, so
	 * i=0 gives "01" and i=11 gives "12". The id comes from channel i, or from the last channel
	 * when there are more inputs than channels: with 3 channels and 4 inputs, input 3 takes
	 * channel 2's id.
	 */
	private void buildAlarmLocalItems()
	{
		alarmLocalItems = new ArrayList<>();
		for (int i = 0; i < alarmInCount; i++) {
			ChannelEntity c = i >= channels.size() ? channels.get(channels.size() - 1) : channels.get(i);

			String name = getString(R.string.remote_type_alarm_local) + " " + String.format(Locale.US, "%02d",(i + 1));

			ChannelAlarmItem item = new ChannelAlarmItem(c.getId(), name, "AlarmLocal", i);
			alarmLocalItems.add(item);
		}
	}

	private void buildMenuItems()
	{
		menuItems = new ArrayList<ChannelAlarmItem>();

		ChannelAlarmItem item1 = new ChannelAlarmItem();
		item1.setName(getString(R.string.push_type_vedio_motion));
		// Platform 2 uses different alarm-type strings; these strings become keys in the pushed
		// map and are matched against stored channel alarm types below.
		item1.setAlarmType(device.getDevPlatform()!= 2 ? "VideoMotion" : "motionDetect");
		item1.setId(0);
		item1.setChildren(videoMotionItems);
		menuItems.add(item1);

		// Example: a platform 2 device adds the second row only if some ability contains
		// "HeaderDetect", and a platform 1 device only if one contains "HumanDetect".
		if((device.getDevPlatform()== 2 && hasAbility("HeaderDetect"))
				||
				(device.getDevPlatform()== 1 && hasAbility("HumanDetect")))
		{
			ChannelAlarmItem item2 = new ChannelAlarmItem();
			item2.setName(getString(R.string.device_alarm_type_header_motion));
			item2.setAlarmType(device.getDevPlatform()== 2 ? "headerDetect" : "humanDetect");
			item2.setId(1);
			item2.setChildren(faceDetectionItems);
			menuItems.add(item2);
			
			// Each offered type is added to motionStatus as false, so every per-channel map in
			// pushConfig lists it.
			if(motionStatus!=null)
			{
				motionStatus.put("headerDetect", false);
			}
		}
		
		if(motionStatus!=null)
		{
			motionStatus.put("motionDetect", false);
		}
		
		// The alarm-local row appears only on platforms other than 2 and only when the device
		// reports alarm inputs.
		if(device.getDevPlatform()!= 2 && alarmInCount != 0) {
			ChannelAlarmItem item3 = new ChannelAlarmItem();
			item3.setName(getString(R.string.remote_type_alarm_local));
			item3.setAlarmType("alarmLocal");
			item3.setId(2);
			item3.setChildren(alarmLocalItems);
			menuItems.add(item3);
		}
		
		// 标记已有设置
		for(ChannelEntity c : channels) {
			// For each channel whose stored alarm-type string contains a row's type, the child at
			// the position equal to the channel number is selected.
			for(ChannelAlarmItem i : menuItems) {
				if(c.getAlarmTypeString()!=null && c.getAlarmTypeString().contains(i.getAlarmType())) {
					i.getChildren().get(c.getNum()).setSelected(true);
				}
			}
		}
		
	}
	
	/**
	 * Example: a motion row whose children have indexes 0, 1 and 2, with 0 and 2 selected, yields
	 * "VideoMotion" -> [0, 2]; rows with nothing selected are left out of the map.
	 */
	private HashMap<String, ArrayList<Integer>> collectSelectedChannels()
	{
		HashMap<String, ArrayList<Integer>> selectResult = new HashMap<String, ArrayList<Integer>>();

		for(ChannelAlarmItem i : menuItems) {
			ArrayList<ChannelAlarmItem> sList = i.getChildren();
			ArrayList<Integer> cList = new ArrayList<Integer>();
			for(ChannelAlarmItem c : sList) {
				if(!c.isSelected()) continue;
				cList.add(c.getIndex());
			}
			if((cList.size())>0) selectResult.put(i.getAlarmType(), cList);
		}

		return selectResult;
	}
	
	/**
	 * 20000 marks success. The local update runs on its own thread while the activity returns
	 * RESULT_OK with the original deviceId and finishes; on failure the screen stays open for
	 * another try.
	 */
	@Override
	public void alarmCloudPushResult(int errorId, int operation, final HashMap<String, ArrayList<Integer>> selectResult)
	{
		dismissProgress();
		if(errorId == 20000)
		{
			onSpeedChanged(R.string.push_push_success);

			//更新本地设置信息
			new Thread(new Runnable(){
				@Override
				public void run(){
					// For each channel, collects the alarm types whose index list contains its
					// number and writes that list, even when it is empty; if any channel gets a
					// type, the device subscription becomes "1", otherwise "0".
					boolean enabled = false;
					for(ChannelEntity e : channels) {
						List<String> cList = new ArrayList<String>();

						for(HashMap.Entry<String, ArrayList<Integer>> c : selectResult.entrySet())
						{
							if(c.getValue().contains(e.getNum())) {
								cList.add(c.getKey());
							}
						}
						if(cList.size()!=0) {
							enabled = true;
						}
						ChannelDao.getInstance(
								PushCloudConfigActivity.this,
								AppSession.getAccountProvider().getUsername(3))
								.updateChannelAlarm(
										device.getSN(),
										e.getNum(), cList);
					}

					if(enabled == true) {
						device.setAlarmSunscription("1");
					} else {
						device.setAlarmSunscription("0");
					}
					DeviceDao.getInstance(
							PushCloudConfigActivity.this,
							AppSession.getAccountProvider().getUsername(3))
							.updateDevice(device);
				}
			}).start();
			
			Intent b = new Intent();
			b.putExtra("deviceId", deviceId);
			setResult(RESULT_OK, b);
			finish();
		}
		else
		{
			onSpeedChanged(R.string.push_push_failed);
		}
	}

	@Override
	public void alarmDevicePushResult(int errorId, int operation, final HashMap<String, ArrayList<Integer>> selectResult)
	{
		// On success, SetAlarmServerConfigTask is started with "1" and a body built from the
		// selection before the local update. A JSONException while building that body falls
		// through to the failure report below.
		if(errorId == 20000)
		{
			try {
				new SetAlarmServerConfigTask(null, 0).execute(new String[] {"1", JsonUtil.makeAlarmServerConfigBody(selectResult, device.getSN())});

				//更新本地设置信息
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean enabled = false;
						for(ChannelEntity e : channels) {
							List<String> cList = new ArrayList<String>();

							for(HashMap.Entry<String, ArrayList<Integer>> c : selectResult.entrySet())
							{
								if(c.getValue().contains(e.getNum())) {
									cList.add(c.getKey());
								}
							}
							if(cList.size()!=0) {
								enabled = true;
							}
							ChannelDao.getInstance(
									PushCloudConfigActivity.this,
									AppSession.getAccountProvider().getUsername(3))
									.updateChannelAlarm(
											device.getSN(),
											e.getNum(), cList);
						}

						if(enabled == true) {
							device.setAlarmSunscription("1");
						} else {
							device.setAlarmSunscription("0");
						}
						DeviceDao.getInstance(
								PushCloudConfigActivity.this,
								AppSession.getAccountProvider().getUsername(3))
								.updateDevice(device);
					}
				}).start();
				
				dismissProgress();
				onSpeedChanged(R.string.push_push_success);
				Intent b = new Intent();
				b.putExtra("deviceId", deviceId);
				setResult(RESULT_OK, b);
				finish();

				return;
			} catch (JSONException e) {
			}
		}

		dismissProgress();
		onSpeedChanged(R.string.push_push_failed);
	}

	/**
	 * Shows one row per menu entry: its name, a summary of the selected children, and an arrow;
	 * the divider is hidden on the last row.
	 */
	private class ConfigListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public ConfigListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public ChannelAlarmItem getItemAt(int position) {
			return menuItems.get(position);
		}

		@Override
		public int getCount() {
			if (menuItems == null)
				return 0;
			return menuItems.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			ViewHolder holder = null;
			// A new view gets its child views cached in a ViewHolder tag; a recycled view reuses
			// them.
			if (view == null) {
				view = inflater.inflate(R.layout.device_item, null);

				holder = new ViewHolder();

				holder.icon = (ImageView) view.findViewById(R.id.device_icon);
				holder.descText = (TextView) view
						.findViewById(R.id.device_item_desc);

				holder.stateText = (TextView) view
						.findViewById(R.id.device_state);
				holder.arrowImage = (ImageView) view
						.findViewById(R.id.device_arrow);
				holder.divider = view.findViewById(R.id.line);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			ChannelAlarmItem item = menuItems.get(position);

			if (position == (getCount() - 1)) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}

			holder.icon.setVisibility(View.GONE);
			holder.stateText.setVisibility(View.VISIBLE);
			// The summary is reset first, because a recycled view can still show the previous
			// row's text.
			holder.stateText.setText("");
			holder.arrowImage.setVisibility(View.VISIBLE);
			holder.arrowImage.setImageResource(R.drawable.devicemanager_arrow_select);

			holder.descText.setText(item.getName());

			ArrayList<String> cList = new ArrayList<String>();
			for(ChannelAlarmItem i : item.getChildren())
			{
				if(!i.isSelected()) continue;
				cList.add(i.getName());
			}
			// Joins the names with two spaces and none after the last, e.g. "Cam1" and "Cam3" give
			// "Cam1  Cam3".
			if (cList.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < cList.size(); i++) {
					sb.append(cList.get(i));
					if (i == cList.size() - 1) {
						break;
					}
					sb.append("  ");
				}
				holder.stateText.setText(sb.toString());
			}

			return view;
		}

		class ViewHolder {
			ImageView icon;
			TextView descText;
			TextView stateText;
			ImageView arrowImage;
			View divider;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Rebuilds the rows if menuItems is empty when a result comes back.
		if(menuItems == null || menuItems.size() == 0) {
			buildMenuItems();
		}

		//SPINNER_EVENT
		if (requestCode == 118 && resultCode == RESULT_OK) {
			ArrayList<Integer> selectResult = data.getIntegerArrayListExtra("item_selected_ids");
			if (selection.getMode() != 1) {
				return;
			}
			ArrayList<ChannelAlarmItem> spinnerList = menuItems.get(selection.getPosition()).getChildren();
			applySelection(spinnerList, selectResult);
		}

		if(requestCode == 148 && resultCode == RESULT_OK)
		{
			// Results with request code 148 replace the children of the row recorded in selection
			// with the returned list.
			ArrayList items = (ArrayList) data.getSerializableExtra("data");
			menuItems.get(selection.getPosition()).setChildren(items);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_config_layout);    	
    	// loadIntentData must run first, because initViews reads the device and channels it loads.
    	loadIntentData();
    	initViews();
	}

	@Override
	public void onSendPushIdResult(int errorId) {
		// 1 marks success; the sent flag is stored so later saves skip this step, and the chain
		// goes on to pushConfig.
		if (errorId == 1) {
			CloudState.setPushIdSent(true);
			pushConfig();
		} else {
			dismissProgress();
			onSpeedChanged(R.string.push_push_failed);
		}
	}

    @Override
    public void setChannelAbilityStatusResult(int errorId,String sn,final HashMap<Integer, HashMap<String, Boolean>> statusMap)
    {
    	dismissProgress();
    	if(errorId == 20000)
		{
			onSpeedChanged(R.string.push_push_success);
			new Thread(new Runnable(){
				@Override
				public void run()
				{
					boolean enabled = false;
					// The keys are channel numbers; each channel's stored alarm list holds the
					// types mapped to true, and a single true anywhere makes the subscription "1".
					for(Map.Entry<Integer, HashMap<String, Boolean>> e : statusMap.entrySet()) {
						List<String> cList = new ArrayList<String>();

						for(Map.Entry<String, Boolean> c : e.getValue().entrySet())
						{
							if(c.getValue()) {
								cList.add(c.getKey());
								enabled = true;
							}
						}
						ChannelDao.getInstance(
								PushCloudConfigActivity.this,
								AppSession.getAccountProvider().getUsername(3))
								.updateChannelAlarm(
										device.getSN(),
										e.getKey(), cList);
					}

					if(enabled == true) {
						device.setAlarmSunscription("1");
					} else {
						device.setAlarmSunscription("0");
					}
					DeviceDao.getInstance(
							PushCloudConfigActivity.this,
							AppSession.getAccountProvider().getUsername(3))
							.updateDevice(device);
				}
			}).start();

			Intent b = new Intent();
			b.putExtra("deviceId", deviceId);
			setResult(RESULT_OK, b);
			finish();
		}
		else
		{
			onSpeedChanged(R.string.push_push_failed);
		}
    }
	
}
