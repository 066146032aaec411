/*
 * Lists the parts of one gateway channel, sorted and grouped by part type under counted headers,
 * and marks parts whose online state is 1. onCreate reads the part type, device and channel from
 * the intent and starts GatewayPartLoadTask. onItemsLoaded replaces the shared items list, sorts
 * it with TypeComparator, inserts header rows of type -1 through addGroupHeaders and refreshes
 * PartAdapter. Sorting must run before the headers go in, because the header offsets assume each
 * type's rows form one block in ascending type order.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.logic.task.gateway.GatewayPartLoadTask;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.utils.ListViewUtils;
import com.mm.entity.GatewayPartItem;
import com.mm.device.DeviceInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class GatewayPartActivity extends BaseActivity implements
		GatewayPartLoadTask.GatewayPartLoadListener {
	private ListView listView;
	private PartAdapter adapter;
	private DeviceInfo devInfo;
	/**
	 * Rows drawn by PartAdapter; after a load they are the sorted parts with header rows of type
	 * -1 inserted.
	 */
	private List<GatewayPartItem> items = new LinkedList<GatewayPartItem>();
	/**
	 * Part type passed to the load task; -1 when the intent has no type extra.
	 */
	private int type = -1;
	private int channel;

	private void initViews() {
		this.initTitleBar();
		listView = (ListView) findViewById(R.id.gateway_listview);
		listView.setDividerHeight(0);
		adapter = new PartAdapter();
		listView.setAdapter(adapter);
	}

	private void initTitleBar() {
		TextView titleTextView = (TextView) findViewById(R.id.title_center);
		titleTextView.setText(R.string.fun_gateway_part_info);

		ImageView backBtn = (ImageView) this
				.findViewById(R.id.title_left_image);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setBackgroundResource(R.drawable.title_btn_back);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GatewayPartActivity.this.finish();
				GatewayPartActivity.this.overridePendingTransition(
						R.anim.activity_right_back, R.anim.activity_left_back);
			}
		});
	}
	
	/**
	 * Collections.sort is stable, so parts of the same type keep the order in which the task
	 * returned them.
	 */
	private void sortItems() {
		if (items == null || items.size() == 0) {
			return;
		}
		Collections.sort(items, new TypeComparator());
	}
	
	// Inserts a "name(count)" header row before the first item of each type.
	private void addGroupHeaders() {
		if (items == null || items.size() == 0) {
			return;
		}
		// Each inserted header pushes later groups down one place, so addTotal counts the headers
		// already inserted. Traced with types [0,0,2,3]: the infrared header goes in at 0, the
		// curtain header at 2+1=3 and the alarm header at 3+2=5, giving [H0,0,0,H2,2,H3,3].
		int addTotal = 0;
		int i = 0;
		int infraredTotal = 0, doorLockTotal = 0, curtainTotal = 0, alarmTotal = 0;
		int infraredFirstIndex = -1, doorLockFirstIndex = -1, curtainFirstIndex = -1, alarmFirstIndex = -1;
		// Types outside 0 to 3 are not counted and get no header.
		for (i = 0; i < items.size(); ++i) {
			if (items.get(i).getType() == 0) {
				++infraredTotal;
				if (infraredFirstIndex == -1) {
					infraredFirstIndex = i;
				}
			} else if (items.get(i).getType() == 1) {
				++doorLockTotal;
				if (doorLockFirstIndex == -1) {
					doorLockFirstIndex = i;
				}
			} else if (items.get(i).getType() == 2) {
				++curtainTotal;
				if (curtainFirstIndex == -1) {
					curtainFirstIndex = i;
				}
			} else if (items.get(i).getType() == 3) {
				++alarmTotal;
				if (alarmFirstIndex == -1) {
					alarmFirstIndex = i;
				}
			}
		}
		if (infraredFirstIndex != -1) {
			items.add(infraredFirstIndex, new GatewayPartItem(
					null,
					getString(R.string.gateway_part_infrared) + "("
							+ infraredTotal + ")", -1, -1));
			addTotal++;
		}
		if (doorLockFirstIndex != -1) {
			items.add(
					doorLockFirstIndex + addTotal,
					new GatewayPartItem(null, getString(
							R.string.gateway_part_door_lock) + "("
							+ doorLockTotal + ")", -1, -1));
			addTotal++;
		}
		if (curtainFirstIndex != -1) {
			items.add(
					curtainFirstIndex + addTotal,
					new GatewayPartItem(null, getString(
							R.string.gateway_part_curtain) + "("
							+ curtainTotal + ")", -1, -1));
			addTotal++;
		}
		if (alarmFirstIndex != -1) {
			items.add(alarmFirstIndex + addTotal,
					new GatewayPartItem(null, getString(
							R.string.gateway_part_alarm) + "(" + alarmTotal
							+ ")", -1, -1));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_manager_gateway);
		initViews();
		Intent i = getIntent();
		// Missing extras give type -1 and channel 0, and both are passed to the task as they are.
		type = i.getIntExtra("type", -1);
		this.devInfo = (DeviceInfo) i.getSerializableExtra("dev");
		channel = i.getIntExtra("chn", 0);
		// Without a device nothing is loaded and the list stays empty.
		if (devInfo == null) {
			return;
		}
		this.showProgress(R.string.common_msg_wait, false);
		GatewayPartLoadTask task = new GatewayPartLoadTask(devInfo, type,
				channel, this);
		task.execute();
	}

	@Override
	public void onItemsLoaded(int rspCode, List<GatewayPartItem> items) {
		// Only a non-empty result replaces the list; rspCode is not checked.
		this.dismissProgress();
		if (items != null && items.size() > 0) {
			this.items.clear();
			this.items.addAll(items);
			// Sorting first lets addGroupHeaders find each type as one block, in order 0 to 3.
			sortItems();
			addGroupHeaders();
			adapter.notifyDataSetChanged();
		}
	}

	class PartAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public PartAdapter() {
			inflater = LayoutInflater.from(GatewayPartActivity.this);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			// Row views are recycled, so both branches reset visibility, text size and margins,
			// whether a view last showed a header or a part.
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = inflater.inflate(
						R.layout.device_gateway_part_item, null);
				holder.typeImage = (ImageView) convertView
						.findViewById(R.id.type_img);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.gateway_name);
				holder.onlineTag = (TextView) convertView
						.findViewById(R.id.online_tag);
				holder.line = convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			GatewayPartItem item = items.get(position);
			// Header rows hide the icon, online tag and divider and use 16sp text with 5dp
			// margins.
			if (item.getType() == -1) {
				holder.typeImage.setVisibility(View.GONE);
				holder.onlineTag.setVisibility(View.GONE);
				holder.line.setVisibility(View.GONE);
				holder.nameText.setTextSize(16);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.nameText
						.getLayoutParams();
				params.topMargin = ListViewUtils.dpToPx(
						GatewayPartActivity.this, 5);
				params.bottomMargin = ListViewUtils.dpToPx(
						GatewayPartActivity.this, 5);
				holder.nameText.setLayoutParams(params);
			} else {
				holder.typeImage.setVisibility(View.VISIBLE);
				holder.line.setVisibility(View.VISIBLE);
				// Each of the four part types has a pair of icons, chosen by online state 1 versus
				// any other value.
				if (item.getType() == 0) {
					holder.typeImage
							.setImageResource(item.getOnlineState() == 1 ? R.drawable.devicemanager_xvr_list_infrared_d
									: R.drawable.devicemanager_xvr_list_infrared_n);
				} else if (item.getType() == 1) {
					holder.typeImage
							.setImageResource(item.getOnlineState() == 1 ? R.drawable.devicemanager_xvr_list_doorlock_d
									: R.drawable.devicemanager_xvr_list_doorlock_n);
				} else if (item.getType() == 2) {
					holder.typeImage
							.setImageResource(item.getOnlineState() == 1 ? R.drawable.devicemanager_xvr_list_curtain_d
									: R.drawable.devicemanager_xvr_list_curtain_n);
				} else if (item.getType() == 3) {
					holder.typeImage
							.setImageResource(item.getOnlineState() == 1 ? R.drawable.devicemanager_xvr_list_acousto_optic_alarm_d
									: R.drawable.devicemanager_xvr_list_acousto_optic_alarm_n);
				}
				// The online tag is shown only when the online state is 1.
				holder.onlineTag.setVisibility(item.getOnlineState() == 1 ? View.VISIBLE
						: View.GONE);
				holder.nameText.setTextSize(18);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.nameText
						.getLayoutParams();
				params.topMargin = ListViewUtils.dpToPx(
						GatewayPartActivity.this, 15);
				params.bottomMargin = ListViewUtils.dpToPx(
						GatewayPartActivity.this, 15);
				holder.nameText.setLayoutParams(params);
			}
			holder.nameText.setText(item.getName());
			return convertView;
		}
	}

	class ItemHolder {
		ImageView typeImage;
		TextView nameText, onlineTag;
		View line;
	}

	/**
	 * Raw Comparator that casts both arguments, so the list it sorts must hold only
	 * GatewayPartItem objects.
	 */
	class TypeComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareByType((GatewayPartItem) lhs, (GatewayPartItem) rhs);
		}

		public int compareByType(GatewayPartItem item1, GatewayPartItem item2) {
			// Sorts ascending by type: types 2 and 0 give 2 - 0 = 2, so type 0 sorts first.
			return item1.getType() - item2.getType();
		}

	}
}
