/*
 * Lists cloud-storage channels and inflates a new row for every position. getView looks up the
 * owning device's name through DeviceDao for the session user and stores it in deviceName.
 * bindView then fills in the device and channel names and a local snapshot thumbnail loaded
 * through Universal Image Loader. It also attaches a ChannelClickListener for that row's position.
 * Tapping the row starts a cloud record query on the hosting CCTVMainActivity or DoorActivity, and
 * tapping the purchase icon opens channel details through CloudWebLauncher.
 */
package com.mm.android.direct.cloud.storage.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.session.AppSession;
import com.mm.android.direct.cloud.helper.CloudWebLauncher;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.holder.ItemViewHolder;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends BaseAdapter {
	/**
	 * These view and entity fields are overwritten on every bind and refer only to the most
	 * recently bound row.
	 */
	private ImageView thumbView;
	private ImageView purchaseIcon;
	private TextView channelNameView;
	private TextView deviceNameView;
	private ChannelEntity currentEntity;
	private String deviceName;
	/**
	 * Holds the caller's list as passed; click listeners read it again when a tap happens.
	 */
	private List<ChannelEntity> channels = new ArrayList<ChannelEntity>();
	private LayoutInflater inflater;
	private Activity activity;
	private FrameLayout channelFrame;
	private ChannelClickListener clickListener;

	public ChannelAdapter(Activity activity, List<ChannelEntity> channelList) {
		this.activity = activity;
		this.channels = channelList;
		inflater = LayoutInflater.from(activity);
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(activity);
		// ImageLoader is a process-wide singleton; Universal Image Loader ignores a second init,
		// so only the first configuration takes effect.
		ImageLoader.getInstance().init(configuration);
	}

	public void bindView(View view, ChannelEntity item, int position) {
		deviceNameView = (TextView) view.findViewById(R.id.device_name);
		// deviceName is a field filled in getView just before bindView, so it must be set before
		// this call. When no device is found, it is null and the name is left empty.
		deviceNameView.setText(deviceName);
		channelNameView = (TextView) view.findViewById(R.id.channel_name);
		thumbView = (ImageView) view.findViewById(R.id.channel_img);
		if (item != null) {
			channelNameView.setText(item.getName());
			// Serial and channel number joined by an underscore; serial "ABC" with channel 2 gives
			// ABC_2.jpg under the snapshot/thumb folder of the storage path.
			String fileName = item.getDeviceSN() + "_" + item.getNum();

			String imageUrl = "file:///" + StorageUtils.getStoragePath() + "/snapshot/thumb/" + fileName + ".jpg";
			ImageLoader loader = ImageLoader.getInstance();
			// The same fallback drawable covers an empty URI, a load failure and the loading stub,
			// so a missing file shows the fallback.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.cloudstorage_body_fail_bg)
					.showImageOnFail(R.drawable.cloudstorage_body_fail_bg)
					.showStubImage(R.drawable.cloudstorage_body_fail_bg).considerExifParams(true).cacheOnDisk(true)
					.cacheInMemory(true).build();
			loader.displayImage(imageUrl, thumbView, options);
		}
		channelFrame = (FrameLayout) view.findViewById(R.id.channel_fl);
		// One listener is shared by the frame and the purchase icon; its onClick tells them apart
		// by view id.
		clickListener = new ChannelClickListener(position);
		channelFrame.setOnClickListener(clickListener);
		purchaseIcon = (ImageView) view.findViewById(R.id.purchase_info);
		purchaseIcon.setOnClickListener(clickListener);
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged.
	 */
	public void setChannels(List<ChannelEntity> channels) {
		this.channels = channels;
	}

	@Override
	public int getCount() {
		if (channels != null) {
			return channels.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (channels != null) {
			// List.get throws for a position outside the list.
			return channels.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so each call inflates a row and queries DeviceDao again.
		if (channels != null) {
			currentEntity = channels.get(position);
			DeviceDao deviceDao = DeviceDao.getInstance(activity, AppSession.getInstance().getUsername(3));
			// Reset per row, so a device that is not found leaves the name empty instead of
			// showing the previous row's name.
			deviceName = null;
			if (currentEntity != null && deviceDao != null) {
				DeviceEntity deviceEntity = deviceDao.getDeviceBySN(currentEntity.getDeviceSN());
				if (deviceEntity != null) {
					deviceName = deviceEntity.getDeviceName();
				}
			}
			ItemViewHolder itemHolder = new ItemViewHolder();
			View view = inflater.inflate(R.layout.cloud_storage_channelinfo_item, parent, false);
			bindView(view, currentEntity, position);
			view.setTag(itemHolder);
			return view;
		} else {
			// Reached only when channels is null, and getCount reports 0 in that case.
			return convertView;
		}
	}

	public class ChannelClickListener implements View.OnClickListener {
		/**
		 * Fixed at bind time and looked up in channels when the tap happens.
		 */
		int position;

		public ChannelClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.channel_fl:
				// The channel number becomes a string by concatenation; other activity types do
				// nothing.
				if (activity instanceof CCTVMainActivity) {
					((CCTVMainActivity) activity).showCloudRecordQuery(channels.get(position).getDeviceSN(), channels
							.get(position).getNum() + "", 0);
				} else if (activity instanceof DoorActivity) {
					((DoorActivity) activity).showCloudRecordQuery(channels.get(position)
							.getDeviceSN(), channels.get(position).getNum() + "", 0);
				}
				break;
			case R.id.purchase_info:
				CloudWebLauncher.openChannelDetails(activity, channels.get(position).getNum(), channels.get(
						position).getDeviceSN());
				break;
			default:
				break;
			}
		}
	}

}
