/*
 * Shows the phone-number receivers stored in the alarm box's MMS config and lets the user add
 * more. On each resume it uses the config cached in AlarmBoxHelper.mmsConfigs if there is one;
 * otherwise it logs into the device and loads the config on a background thread. That thread posts
 * either a refresh or a failure toast to a Handler on the main thread. showContacts merges
 * receiver names into a list shared with the adapter, and the add button opens
 * AddContactNameActivity and refreshes the list when it returns RESULT_OK.
 */
package com.mm.android.direct.alarm.box;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.alarm.wired.activity.AddContactNameActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.device.ChannelGroup;
import com.mm.device.DeviceInfo;

import java.util.ArrayList;

/**
 * Contact phone number list
 * 
 */
public class ContactNameListActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Request code checked in onActivityResult to recognise the return from
	 * AddContactNameActivity.
	 */
	private final int REQUEST_ADD_CONTACT = 111;

	private ListView contactListView;
	private ArrayList<String> contactNames;
	private ContactNameAdapter adapter;

	private DeviceInfo boxInfo;

	/**
	 * Message codes for handler: MSG_TOAST carries a string resource id in obj, and MSG_REFRESH
	 * asks for showContacts.
	 */
	private final int MSG_TOAST = 123232;
	private final int MSG_REFRESH = 234343;
	/**
	 * Created along with the activity on the main thread, so messages sent from the loader thread
	 * are handled on the UI thread, where views may be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TOAST:
				int toastMsg = (Integer) msg.obj;
				Toast.makeText(ContactNameListActivity.this, toastMsg,
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_REFRESH:
				showContacts();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * initialize the title bar
	 */
	private void initTitleBar() {
		ImageView leftTitleImage = (ImageView) findViewById(R.id.title_left_image);
		leftTitleImage
				.setBackgroundResource(R.drawable.title_manage_back_btn);
		leftTitleImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageView rightTitleImage = (ImageView) findViewById(R.id.title_right_image);
		rightTitleImage.setOnClickListener(this);
		rightTitleImage.setBackgroundResource(R.drawable.title_add_btn);
		rightTitleImage.setVisibility(View.VISIBLE);

		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(R.string.phone_number);
	}

	/**
	 * login devices and load config
	 */
	public void loadContacts() {
		// Runs on every resume; boxInfo is read from the "alarmBoxInfo" extra each time and is
		// also what the add button passes on.
		Bundle extras = getIntent().getExtras();
		boxInfo = (ChannelGroup) extras.getSerializable("alarmBoxInfo");
		// The device is contacted only when no config is cached; otherwise the cached one is shown
		// at once.
		if (AlarmBoxHelper.mmsConfigs == null
				|| AlarmBoxHelper.mmsConfigs.length <= 0) {
			Thread load = new Thread(new Runnable() {
				@Override
				public void run() {
					// Login and config loading block, so they run on this thread, and the outcome
					// goes back to the UI thread through handler instead of touching views here.
					boolean success = AlarmBoxHelper.loadMmsConfig(
							DeviceLoginHelper.getInstance().loginDevice(
									boxInfo));
					Message msg;
					if (success) {
						msg = handler.obtainMessage();
						msg.what = MSG_REFRESH;
					} else {
						msg = handler.obtainMessage();
						msg.what = MSG_TOAST;
						// A boxed resource id, which the handler unboxes and hands to
						// Toast.makeText as the text.
						msg.obj = (Integer) R.string.getcontactlist_failed;
					}
					handler.sendMessage(msg);
				}
			});
			load.start();
		} else {
			showContacts();
		}
	}

	/**
	 * show contact name to user
	 */
	public void showContacts() {
		// Only the first config entry is read, and only its first dwReceiverNum receivers.
		if (AlarmBoxHelper.mmsConfigs != null
				&& AlarmBoxHelper.mmsConfigs.length > 0) {
			if (AlarmBoxHelper.mmsConfigs[0] != null
					&& AlarmBoxHelper.mmsConfigs[0].dwReceiverNum > 0) {
				for (int i = 0; i < AlarmBoxHelper.mmsConfigs[0].dwReceiverNum; i++) {
					// Each receiver is a byte buffer decoded with the default charset; trim strips
					// leading and trailing characters up to space, including any NUL bytes left in
					// the buffer.
					String name = new String(AlarmBoxHelper.mmsConfigs[0].SZReceiver[i]).trim();
					// The list is never cleared and this runs on every resume and after each add,
					// so the contains check keeps a name from being listed twice; two receivers
					// with the same name therefore show as one row.
					if (!contactNames.contains(name)) {
						contactNames.add(name);
					}
				}
				// Hands the same list instance to the adapter, then sets and notifies it so the
				// rows are redrawn.
				adapter.updateData(contactNames);
				contactListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * initialize views
	 */
	public void initViews() {
		initTitleBar();
		contactListView = (ListView) findViewById(R.id.fav_list);
		// From here on this one list instance is shared by the activity and the adapter.
		contactNames = new ArrayList<String>();
		adapter = new ContactNameAdapter(this, contactNames);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_ADD_CONTACT:
			// Only a RESULT_OK return re-reads the cached config; onResume, which follows, also
			// calls loadContacts.
			if (resultCode == RESULT_OK) {
				showContacts();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_image:
			Intent addContactNameIntent = new Intent(this,
					AddContactNameActivity.class);
			Bundle extras = new Bundle();
			extras.putSerializable("alarmBoxInfo", boxInfo);
			addContactNameIntent.putExtras(extras);
			startActivityForResult(addContactNameIntent,
					REQUEST_ADD_CONTACT);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_channel_list);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadContacts();
	}

	/**
	 * Adapter for phone numbers
	 * 
	 */
	private class ContactNameAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<String> names;

		public ContactNameAdapter(Context context,
				ArrayList<String> contactNames) {
			super();
			this.inflater = LayoutInflater.from(context);
			this.names = contactNames;
		}

		public void updateData(ArrayList<String> contactNames) {
			this.names = contactNames;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			if (names == null) {
				return 0;
			}
			return names.size();
		}

		@Override
		public Object getItem(int arg0) {
			if (names == null) {
				return null;
			}
			return names.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The position doubles as the row id.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated only when no recycled view is passed in; the holder stored as the
			// tag avoids repeated findViewById calls, and the background colour is set once at
			// inflation.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.common_list_text_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.common_text);
				viewHolder.rowLayout = (RelativeLayout) convertView
						.findViewById(R.id.common_rl);
				viewHolder.rowLayout.setBackgroundColor(getResources()
						.getColor(R.color.colour_title_background_n));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (names != null) {
				viewHolder.nameText.setText(names.get(position));
			}
			return convertView;
		}

		class ViewHolder {
			TextView nameText;
			RelativeLayout rowLayout;
		}

	}
}
