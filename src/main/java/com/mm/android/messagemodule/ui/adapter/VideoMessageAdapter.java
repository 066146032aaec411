/*
 * Binds video messages to clickable list rows with a title, a formatted time and a thumbnail
 * loaded through Universal Image Loader. refreshFirstImageUrl caches the value resolved from the
 * first message's channel id, and bindItemView hands that value to the image provider's loading
 * listener. The thumbnail URL and the cached value are stored as tags on the image view, so a
 * recycled row starts a new load only when one of them differs from what it last showed.
 */
package com.mm.android.messagemodule.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.session.AppSession;
import com.mm.android.messagemodule.R;
import com.mm.android.mobilecommon.base.adapter.BaseListAdapter;
import com.mm.android.mobilecommon.holder.ItemViewHolder;
import com.mm.android.mobilecommon.entity.message.VideoMessageInfo;
import com.mm.android.mobilecommon.utils.DateFormatter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class VideoMessageAdapter extends BaseListAdapter<VideoMessageInfo> {
	
	/**
	 * Keyed view tags must use resource ids, so these two ids keep the URL and the cached value
	 * apart on the same image view.
	 */
	private final int imageUrlTagKey = R.id.message_module_image_url;
	private final int passwordTagKey = R.id.message_module_password;
	private DisplayImageOptions displayOptions;
	private String firstImageUrl;

	public VideoMessageAdapter(int resId, List<VideoMessageInfo> list, Context context, BaseListAdapter.AdapterCallback callback) {
		super(resId, list, context, callback);
		mData = list;
		displayOptions = buildDisplayOptions();
	}
	
	private boolean isImageTagChanged(ImageView image, String url) {
		return (image.getTag(imageUrlTagKey) == null || !url.equals(image.getTag(imageUrlTagKey)));
	}
	
	private boolean isPasswordTagChanged(ImageView image, String password) {
		return (image.getTag(passwordTagKey) == null || !password.equals(image.getTag(passwordTagKey)));
	}
	
	/**
	 * The same locked-cover drawable is shown while loading, for an empty URI and on failure;
	 * loaded images are cached both in memory and on disk.
	 */
	private DisplayImageOptions buildDisplayOptions() {
		return new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.message_module_common_cover_locked_small)
		.showImageForEmptyUri(R.drawable.message_module_common_cover_locked_small)
		.showImageOnFail(R.drawable.message_module_common_cover_locked_small)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	/**
	 * Passes the given channel id to the device provider and returns its result, or the argument
	 * itself when that result is null or empty.
	 */
	private String resolveUrl(String url) {
		String newUrl = AppSession.getDeviceProvider().getDevicePassword(url);
		if (TextUtils.isEmpty(newUrl)) {
			return url;
		}
		return newUrl;
	}

	@Override
	public int getItemLayout(int pos) {
		return R.id.swipe;
	}
	
	/**
	 * Call this after the list changes and before rows are bound, since bindItemView reads
	 * firstImageUrl; a null or empty list clears it.
	 */
	public void refreshFirstImageUrl() {
		if (mData == null || mData.size() == 0) {
			firstImageUrl = null;
		} else {
			firstImageUrl = resolveUrl(mData.get(0).getChannelId());
		}
	}

	@Override
	public void bindItemView(ItemViewHolder holder, VideoMessageInfo info, final int position, ViewGroup parent) {
		VideoMessageInfo item = getItem(position);
		ImageView badgeView = (ImageView) holder.getView(R.id.icon_badge_view);
		TextView titleTv =  (TextView) holder.getView(R.id.video_msg_title_tv);
		TextView timeTv=  (TextView) holder.getView(R.id.video_msg_time_tv);
		titleTv.setText(item.title);
        timeTv.setText(DateFormatter.format(info.getTime(), "yy/MM/dd HH:mm:ss"));
		// 加设硬件缓存的代码
		badgeView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		String imagePath = item.getUrl();
		// No load is started for an empty URL, and none when both tags already match, which keeps
		// a recycled view from reloading the same image.
		if (!TextUtils.isEmpty(imagePath) && (isImageTagChanged(badgeView, imagePath) || isPasswordTagChanged(badgeView, firstImageUrl))) {
			badgeView.setTag(imageUrlTagKey, imagePath);
			badgeView.setTag(passwordTagKey, firstImageUrl);
			ImageLoader.getInstance().displayImage(imagePath, badgeView, displayOptions, AppSession.getImageProvider().createLoadingListener(firstImageUrl, item.getChannelId()));
		}
	}

	@Override
	public boolean isItemEnabled(int position) {
		return true;
	}
}
