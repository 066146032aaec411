/*
 * Binds alarm push messages into a swipeable list with sticky day headers, an edit mode with
 * per-row checkboxes, and decrypted thumbnails. Each header groups rows by the local midnight of
 * the message time. Selection lives in selectedIds, keyed by message id, together with the
 * allSelected flag; bindView, the checkbox listener, selectAll and setEditMode all read and write
 * them. deleteSelected and getSelectedItems resolve those ids back to messages in items.
 * Thumbnails load through the image loader with a decrypt listener keyed by firstItemKey, which
 * refreshFirstItemKey derives from the first message's device.
 */
package com.mm.android.messagemodule.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.presenter.MessagePageCache;
import com.mm.android.messagemodule.support.AlarmMessageUtil;
import com.mm.android.messagemodule.support.MessageAlertUtils;
import com.mm.android.messagemodule.ui.activity.AlarmMessageActivity;
import com.mm.android.mobilecommon.base.adapter.BaseListAdapter;
import com.mm.android.mobilecommon.holder.ItemViewHolder;
import com.mm.android.mobilecommon.entity.message.AlarmEventType;
import com.mm.android.mobilecommon.entity.message.ChannelMessage;
import com.mm.android.mobilecommon.entity.message.Message2;
import com.mm.android.mobilecommon.entity.message.PushMessage;
import com.mm.android.mobilecommon.utils.DateFormatter;
import com.mm.android.mobilecommon.widget.sticky.stickylistheaders.StickyHeaderProvider;
import com.mm.android.session.AppSession;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class AlarmMessageAdapter extends BaseListAdapter<PushMessage> implements
        StickyHeaderProvider {
    /**
     * View tag keys that hold the URL and key last used to load a thumbnail, so rebinding the same
     * row can skip a reload.
     */
    private final int imageUrlTagId = R.id.message_module_image_url;
    private final int passwordTagId = R.id.message_module_password;
    private String firstItemKey; // 第一项设备的密码，加密图片时使用
    private DisplayImageOptions displayOptions;
    public boolean editMode = false;
    private boolean allSelected = false;
    /**
     * Selected message ids; lookups only use the keys, and every stored value is true.
     */
    private HashMap<Long, Boolean> selectedIds = new HashMap<Long, Boolean>();
    private String sourceId;

    private boolean swipeEnabled = true;

    /**
     * Same list object as mData at construction, so removing from items changes what the base
     * adapter shows.
     */
    private List<PushMessage> items = mData;

    private AlarmMessageActivity activity;

    /**
     * A context that is not an AlarmMessageActivity leaves activity null.
     */
    public AlarmMessageAdapter(int resource, List<PushMessage> messages,
                               String sourceId, Context context, AdapterCallback callback) {
        super(resource, messages, context, callback);
        this.sourceId = sourceId;
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.message_module_common_cover_locked_small)
                .showImageForEmptyUri(R.drawable.message_module_common_cover_locked_small)
                .showImageOnFail(R.drawable.message_module_common_cover_locked_small)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        if (context instanceof AlarmMessageActivity) {
            activity = (AlarmMessageActivity) context;
        }
    }

    /**
     * Falls back to the serial code itself when the key store has no entry or an empty one.
     */
    private String resolveDisplayName(String deviceSnCode) {
        String name = AppSession.getDeviceKeyStore().getDeviceKey(deviceSnCode);
        if (TextUtils.isEmpty(name)) {
            name = deviceSnCode;
        }

        return name;
    }

    @Override
    public int getSwipeViewId(int position) {
        return R.id.swipe;
    }

    /**
     * True when the view has no stored URL yet or a different one; it is only called with a
     * non-empty URL.
     */
    private boolean isImageUrlChanged(ImageView imageView, String newImageUrl) {
        return imageView.getTag(imageUrlTagId) == null || !newImageUrl.equals(imageView.getTag(imageUrlTagId));
    }

    private boolean isPasswordChanged(ImageView imageView, String newPassword) {
        return imageView.getTag(passwordTagId) == null || !newPassword.equals(imageView.getTag(passwordTagId));
    }

    static class HeaderHolder {
        TextView headerText;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A recycled header view carries its holder in its tag; otherwise a new view is inflated
        // and tagged.
        HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.message_module_list_header_item, null);
            holder.headerText = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        holder.headerText.setText(formatTime(position));

        return convertView;
    }

    private String formatTime(int position) {
        PushMessage message = getItem(position);
        if (message == null) {
            return "";
        }
        // Message times are in seconds, and the long literal keeps the millisecond product in long
        // arithmetic.
        return DateFormatter.formatHeaderDate(context, message.getTime() * 1000L);
    }

    @Override
    public long getHeaderId(int position) {
        PushMessage message = getItem(position);
        if (message == null) {
            return 0;
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(message.getTime() * 1000L);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTime().getTime();
        }
    }

    /**
     * The reset comes first so a null or empty list leaves no stale key; otherwise the first
     * message's device key, or its serial code, becomes the key for every thumbnail.
     */
    public void refreshFirstItemKey() {
        firstItemKey = null;
        if (null != items && items.size() != 0) {
            firstItemKey = resolveDisplayName(items.get(0).getDeviceSnCode());
        }
    }

    @Override
    public void bindView(ItemViewHolder holder, PushMessage message, int position,
                         ViewGroup parent) {
        // Reads the row through getItem(position) rather than the message argument; the checkbox
        // listener captures this final reference.
        final PushMessage finalMessage = getItem(position);
        String alertType = finalMessage.getAlarmType();
        TextView messageTv = (TextView) holder.getView(R.id.message_tv);
        TextView timeTv = (TextView) holder.getView(R.id.time_tv);
        CheckBox checkBox = (CheckBox) holder.getView(R.id.delete_checkbox);
        final ImageView iconImage = (ImageView) holder.getView(R.id.icon_view);
        ImageView unreadImage = (ImageView) holder.getView(R.id.mark_img);
        ImageView arrowImg = (ImageView) holder.getView(R.id.arrow_img);
        arrowImg.setVisibility(View.INVISIBLE);
        iconImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The listener is replaced before setChecked runs below, so the check change fired while
        // binding a recycled row updates this row's id and background, not the previous row's.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedIds.put(finalMessage.getId(), isChecked);
                    holder.getConvertView()
                            .setBackgroundResource(R.drawable.message_module_message_list_item_select_bg);
                } else {
                    selectedIds.remove(finalMessage.getId());
                    holder.getConvertView()
                            .setBackgroundResource(R.drawable.message_module_message_list_item_bg);
                }

                // Unchecking any row drops the count below getCount and clears allSelected;
                // checking the last unchecked row does not set the flag back to true.
                if (selectedIds.size() < getCount()) {
                    allSelected = false;
                }

            }
        });
        // While allSelected is set, each row that is bound is put into selectedIds, so rows added
        // to the list after selectAll also end up selected once shown.
        if (allSelected) {
            selectedIds.put(finalMessage.getId(), true);
            checkBox.setChecked(true);
            holder.getConvertView().setBackgroundResource(R.drawable.message_module_message_list_item_select_bg);
        } else {
            if (selectedIds != null && selectedIds.containsKey(finalMessage.getId())) {
                checkBox.setChecked(selectedIds.get(finalMessage.getId()));
                holder.getConvertView()
                        .setBackgroundResource(R.drawable.message_module_message_list_item_select_bg);
            } else {
                checkBox.setChecked(false);
                holder.getConvertView().setBackgroundResource(R.drawable.message_module_message_list_item_bg);
            }
        }


        // Rows show only the clock time because the day is already shown in the sticky header.
        timeTv.setText(DateFormatter.format(finalMessage.getTime() * 1000L, "HH:mm:ss"));
        String messageType = finalMessage.getAlarmType();
        // Mode 1 maps raw alarm types to fixed event keys and merges several types into one key:
        // motion and mobile detection both give VideoMotion, and the three call types give
        // DoorbellCall. Types that match none of them pass through unchanged. Any other mode uses
        // AlarmMessageUtil text instead, and either way getEventName produces the label.
        if (AppSession.getAppProvider().getEventNameMode() != 1) {
            messageType = AlarmMessageUtil.getMessageText(context, finalMessage);
        } else {
            if (AlarmEventType.videoMotion.name().equalsIgnoreCase(messageType)
                    || AlarmEventType.mobileDetect.name().equalsIgnoreCase(messageType)) {
                messageType = "VideoMotion";
            } else if (AlarmEventType.human.name().equalsIgnoreCase(messageType)) {
                messageType = "HumanDetection";
            } else if (AlarmEventType.callBellEvent.name().equalsIgnoreCase(messageType)
                    || AlarmEventType.callEvent.name().equalsIgnoreCase(messageType)
                    || AlarmEventType.callNoAnswered.name().equalsIgnoreCase(messageType)) {
                messageType = "DoorbellCall";
            } else if (AlarmEventType.electricity.name().equalsIgnoreCase(messageType)) {
                messageType = "LowBattery";
            } else if (AlarmEventType.magnetomerAlarm.name().equalsIgnoreCase(finalMessage.getAlarmType())) {
                messageType = "IntrusionAlarm";
            }
        }
        messageTv.setText(AppSession.getAppProvider().getEventName(messageType));
        String imageUrl = finalMessage.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            // Reloads only when the URL or key differs from what this view last loaded, which
            // avoids reloading when the same row is rebound.
            if (isImageUrlChanged(iconImage, imageUrl) || isPasswordChanged(iconImage, firstItemKey)) {
                iconImage.setTag(imageUrlTagId, imageUrl);
                iconImage.setTag(passwordTagId, firstItemKey);
                ImageLoader.getInstance().displayImage(imageUrl, iconImage, displayOptions,
                        AppSession.getImageLoaderHelper().createDecryptListener(firstItemKey, finalMessage.getDeviceSnCode()));
            }
        } else {
            // Without a URL, a static cover chosen by alarm type is shown, and the tags are
            // overwritten so that a later URL on this recycled view counts as changed.
            iconImage.setImageResource(AlarmMessageUtil.getAlarmCoverRes(alertType));
            iconImage.setTag(imageUrlTagId, imageUrl);
            iconImage.setTag(passwordTagId, firstItemKey);
        }

        // Checkboxes are only visible in edit mode.
        checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        if (!editMode) {
            finalMessage.getDeviceType();
            if (MessagePageCache.getMessageType(sourceId) != ChannelMessage.MessageSourceType.Ap) {
                MessagePageCache.getMessageType(sourceId);
            }
            if (MessagePageCache.getMessageType(sourceId) == ChannelMessage.MessageSourceType.Channel) {
                MessageAlertUtils.isNotAbnormalAlert(finalMessage.getAlarmType());
            }
        }

            // Any status other than Readed shows the unread mark.
            if (finalMessage.getStatus() == Message2.MessageStatus.Readed) {
                unreadImage.setVisibility(View.GONE);
            } else {
                unreadImage.setVisibility(View.VISIBLE);
            }


    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /**
     * Removing from items also changes mData, as the field comment notes, so the notify redraws
     * the list without the deleted rows.
     */
    public void deleteSelected() {
        items.removeAll(getSelectedItems());
        notifyDataSetChanged();
    }

    public void setEditMode(boolean status) {
        // Does nothing when the mode is unchanged; leaving edit mode discards the selection and
        // the select-all flag.
        if ((status && editMode) || (!status && !editMode)) {
            return;
        }
        if (status) {
            editMode = true;
        } else {
            editMode = false;
            selectedIds.clear();
            allSelected = false;
        }

        notifyDataSetChanged();
    }


    @Override
    public boolean isSwipeable(int position) {

        // Rows can only be swiped outside edit mode and while setSwipeEnabled has left swiping on.
        return !editMode && swipeEnabled;
    }

    /**
     * Matches each selected id against items with a linear scan. Ids with no matching message are
     * skipped, and the result follows the map's key order, not list order.
     */
    public ArrayList<PushMessage> getSelectedItems() {
        ArrayList<PushMessage> selectedAlarmMessageList = new ArrayList<PushMessage>();
        for (long messageId : selectedIds.keySet()) {
            for (PushMessage message : items) {
                if (message.getId() == messageId) {
                    selectedAlarmMessageList.add(message);
                    break;
                }
            }

        }

        return selectedAlarmMessageList;
    }

    /**
     * Selecting puts every current message id and deselecting clears the map; the flag is kept so
     * that bindView can apply it to each row it binds.
     */
    public void selectAll(boolean selected) {

        if (selected) {
            for (PushMessage message : items) {
                selectedIds.put(message.getId(), true);
            }
        } else {
            selectedIds.clear();
        }

        allSelected = selected;

        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        return allSelected;
    }
}
