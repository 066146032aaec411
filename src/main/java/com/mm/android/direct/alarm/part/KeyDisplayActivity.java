/*
 * Shows the lock register entries of one key type as a list and folds in name changes made on the
 * detail screen. onCreate reads the register info and type from the launching intent, keeps only
 * matching entries as KeyItem name/id pairs, then builds a list whose adapter shares that same
 * keys list. Tapping a row reuses the current intent, adds the chosen item and starts
 * KeyDisplayDetailActivity. Its result carries a cumulative changedPwdDetailList, whose names are
 * copied onto entries with equal ids. The updated intent becomes this activity's intent and
 * result, so the back button passes the changes up to KeyManagerActivity.
 */
package com.mm.android.direct.alarm.part;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.NET_OUT_GET_SMART_LOCK_REGISTER_INFO;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 密码列表项页面
 * 
 */
public class KeyDisplayActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView keyListView;
	private DeviceInfo device;
	private String partSn;
	private ImageView backButton;
	private ImageView rightImage;
	private int pwdType;
	/**
	 * Entries whose emType equals pwdType, in register order; the adapter is built on this same
	 * list object, so renaming its items shows once notifyDataSetChanged runs.
	 */
	private List<KeyItem> keys;
	private NET_OUT_GET_SMART_LOCK_REGISTER_INFO outGetParam;

	private KeyAdapter adapter;

	private void loadIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			device = (DeviceInfo) intent.getSerializableExtra("device");
			partSn = (String) intent.getSerializableExtra("partSN");
			pwdType = intent.getIntExtra("pwdType", -1);
			outGetParam = (NET_OUT_GET_SMART_LOCK_REGISTER_INFO) intent.getSerializableExtra("outGetParam");
			keys = new ArrayList<KeyItem>();
			// Filters by type, for example entries of types 2, 1, 2 with pwdType 2 give keys the
			// first and third entries; if the pwdType extra is absent it defaults to -1, so only
			// entries with emType -1 would match.
			for (int i = 0; i < outGetParam.stuRegisterInfo.length; i ++) {
				if (outGetParam.stuRegisterInfo[i].emType == pwdType) {
					String strName = com.mm.common.util.ByteUtils.bytesToString(outGetParam.stuRegisterInfo[i].szName);
					String strId = com.mm.common.util.ByteUtils.bytesToString(outGetParam.stuRegisterInfo[i].szUserID);
					LogHelper.i("nxw_lock_name", strName, null);
					LogHelper.i("nxw_lock_id", strId, null);
					keys.add(new KeyItem(strName, strId));
				}
			}
		}
	}

	/**
	 * Matches by id, not by position: each changed item renames every entry in keys with an equal
	 * id, and changed ids not in keys are ignored. A null list leaves everything untouched and
	 * skips the refresh. The detail screen appends to the list, so an id can appear more than
	 * once; the later entry wins because it is applied last.
	 */
	private void mergeChangedKeys(ArrayList<KeyItem> changed) {
		if (changed != null) {
			for (int i = 0; i < changed.size(); ++i) {
				for (int j = 0; j < keys.size(); ++j) {
					if (changed.get(i).getId().equals(keys.get(j).getId())) {
						keys.get(j).setName(changed.get(i).getName());
					}
				}
			}

			// keys is the list the adapter already holds, so setItems keeps the same reference and
			// notifyDataSetChanged redraws the rows with the new names.
			adapter.setItems(keys);
			adapter.notifyDataSetChanged();
		}
	}

	private void initViews() {
		initTitleBar();
		keyListView = (ListView) findViewById(R.id.alarm_key_display_list);
		// The adapter must exist before mergeChangedKeys runs below, because that method calls it.
		adapter = new KeyAdapter(KeyDisplayActivity.this, R.layout.device_item, keys);
		keyListView.setAdapter(adapter);
		keyListView.setOnItemClickListener(this);
		setTitleByType();

		// The intent is passed along the whole chain, so on a second visit it can already carry
		// changedPwdDetailList; applying it here puts earlier renames over the names freshly read
		// from the register info.
		Intent intent = getIntent();
		if (intent != null) {
			@SuppressWarnings("unchecked")
			ArrayList<KeyItem> changed = (ArrayList<KeyItem>) intent.getSerializableExtra("changedPwdDetailList");
			mergeChangedKeys(changed);
		}
	}

	private void initTitleBar() {
		backButton = (ImageView) findViewById(R.id.title_left_image);
		backButton.setBackgroundResource(R.drawable.title_manage_back_btn);
		rightImage = (ImageView) findViewById(R.id.title_right_image);
		backButton.setOnClickListener(this);
		rightImage.setVisibility(View.INVISIBLE);
	}

	private void setTitleByType() {
		String title = "";
		// Codes 3, 1 and 2 select the finger, card and code titles; any other value leaves the
		// title empty.
		switch (pwdType) {
		case 3:
			title = getString(R.string.part_detail_key_manager_finger);
			break;
		case 1:
			title = getString(R.string.part_detail_key_manager_card);
			break;
		case 2:
			title = getString(R.string.part_detail_key_manager_code);
			break;
		default:
			break;

		}

		((TextView) findViewById(R.id.title_center)).setText(title);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result with data is merged; the detail screen's back button finishes
		// without setResult, which arrives here as RESULT_CANCELED and changes nothing.
		if (RESULT_OK == resultCode && data != null) {
			@SuppressWarnings("unchecked")
			ArrayList<KeyItem> changed = (ArrayList<KeyItem>) data.getSerializableExtra("changedPwdDetailList");
			mergeChangedKeys(changed);
			// Keeping data as this activity's intent makes later detail launches start from the
			// accumulated list, and setting it as the result passes that list up however this
			// screen ends.
			setIntent(data);
			setResult(RESULT_OK, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 列表项的viewHolder
	 * 
	 */
	static class ViewHolder {
		public ImageView icon;
		public TextView desc;
		public ImageView arrow;
		public View divider;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			// Returns the current intent, which after any saved edit is the one from the detail
			// screen holding changedPwdDetailList, always with RESULT_OK.
			Intent intent = getIntent();
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	/**
	 * Row adapter over KeyItem names, using the device_item layout with its icon hidden and its
	 * arrow shown.
	 */
	private static class KeyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int itemLayout;
		private List<KeyItem> items;

		public KeyAdapter(Context context, int itemLayout, List<KeyItem> items) {
			inflater = LayoutInflater.from(context);
			this.itemLayout = itemLayout;
			this.items = items;
		}

		public void setItems(List<KeyItem> items) {
			this.items = items;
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
			ViewHolder holder = null;
			View view = convertView;
			// New rows are inflated and their child views cached in a ViewHolder tag; recycled
			// rows reuse that tag instead of looking the views up again.
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(itemLayout, null);
				view.setBackgroundResource(R.color.colour_title_background_n);
				holder.icon = (ImageView) view.findViewById(R.id.device_icon);
				holder.desc = (TextView) view.findViewById(R.id.device_item_desc);
				holder.arrow = (ImageView) view.findViewById(R.id.device_arrow);
				holder.divider = view.findViewById(R.id.line);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Hides the divider on the last row only; a recycled view may have been the last row
			// before, so it must be reset to visible here.
			if (position == getCount() - 1) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
			holder.arrow.setBackgroundResource(R.drawable.devicemanager_arrow_select);
			holder.icon.setVisibility(View.GONE);
			holder.desc.setText(items.get(position).getName());
			holder.desc.setTextColor(Color.WHITE);
			return view;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_key_display);
		loadIntentData();
		initViews();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reuses this activity's intent, so device, partSN, pwdType and any changedPwdDetailList
		// travel to the detail screen with the picked item; position indexes keys directly because
		// the adapter shows keys in order.
		Intent intent = getIntent();
		intent.setClass(KeyDisplayActivity.this, KeyDisplayDetailActivity.class);
		intent.putExtra("pwdDetail", keys.get(position));
		startActivityForResult(intent, 88);
	}
}
