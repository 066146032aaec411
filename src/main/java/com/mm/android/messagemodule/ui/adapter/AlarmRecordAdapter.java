/*
 * Binds alarm records into a single-type list in which each row shows the channel name and one
 * thumbnail. Each thumbnail is decrypted with the device's stored key, or with its serial code
 * when there is none. A live-preview text in each row reports its position to the
 * ItemClickListener given at construction.
 */
package com.mm.android.messagemodule.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.messagemodule.R;
import com.mm.android.mobilecommon.base.adapter.SingleTypeAdapter;
import com.mm.android.mobilecommon.holder.ItemViewHolder;
import com.mm.android.mobilecommon.entity.message.AlarmRecord;
import com.mm.android.session.AppSession;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AlarmRecordAdapter extends SingleTypeAdapter<AlarmRecord> {

    /**
     * The same list the base adapter was given; bindView reads rows from it by position.
     */
    private List<AlarmRecord> records;

    private DisplayImageOptions imageOptions;

    private ItemClickListener clickListener;

    public AlarmRecordAdapter(int layoutResourceId, List<AlarmRecord> items, Context context, ItemClickListener clickListener) {
        super(layoutResourceId, items, context);
        this.records = items;
        imageOptions = createImageOptions();
        this.clickListener = clickListener;
    }

    private DisplayImageOptions createImageOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.message_module_common_cover_locked_big)
                .showImageForEmptyUri(R.drawable.message_module_common_cover_locked_big)
                .showImageOnFail(R.drawable.message_module_common_cover_locked_big)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    @Override
    public void bindView(ItemViewHolder holder, AlarmRecord item, int position, ViewGroup parent) {
        final AlarmRecord alarmRecord = records.get(position);

        ImageView alarmRecordImageView = (ImageView) holder.getView(R.id.alarm_record_image);

        TextView channelNameText = (TextView) holder.getView(R.id.title_tv);
        TextView livepreviewTV = (TextView) holder.getView(R.id.livepreview_tv);
        channelNameText.setText(alarmRecord.getChannelName());
        String imageUrl = null;
        // When a non-empty list of URLs is present, only its first entry is shown; otherwise the single
        // image URL is used.
        if (alarmRecord.getImageUrls() != null && !alarmRecord.getImageUrls().isEmpty()) {
            imageUrl = alarmRecord.getImageUrls().get(0);
        }else{
            imageUrl = alarmRecord.getImageUrl();
        }
        // Nothing is loaded when both the list and the single URL are empty.
        if (!TextUtils.isEmpty(imageUrl)) {
            // The decrypt key is the device key from the store, falling back to the serial code
            // when that key is empty.
            String name = AppSession.getDeviceKeyStore().getDeviceKey(alarmRecord.getDeviceSnCode());
            if (TextUtils.isEmpty(name)) {
                name = alarmRecord.getDeviceSnCode();
            }
            ImageLoader.getInstance().displayImage(imageUrl,
                    alarmRecordImageView, imageOptions,
                    AppSession.getImageLoaderHelper().createDecryptListener(name, alarmRecord.getDeviceSnCode()));
        }

        // The position captured is the one at bind time; with a null listener the tap does
        // nothing.
        livepreviewTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener!=null) clickListener.onLivePreviewClick(position);
            }
        });
    }

    /**
     * Callback for the live-preview tap; the position indexes the adapter's record list.
     */
    public interface ItemClickListener {

        void onLivePreviewClick(int position);
    }
}
