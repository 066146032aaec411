/*
 * Binds one row per message source, showing the channel name, a formatted time, an event label, an
 * unread badge and a cover image. Channel sources of two device models get a fixed drawable. Other
 * channel sources get an image loaded with a decrypt listener. Non-channel sources get a drawable
 * picked by alarm type and device type. Rows are swipeable by default, and a row stops being
 * swipeable only when its device or channel is found with a status other than 4.
 */
package com.mm.android.messagemodule.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.support.AlarmMessageUtil;
import com.mm.android.mobilecommon.base.adapter.BaseListAdapter;
import com.mm.android.mobilecommon.holder.ItemViewHolder;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.entity.ChannelInfo;
import com.mm.android.mobilecommon.entity.DeviceSummary;
import com.mm.android.mobilecommon.entity.message.AlarmEventType;
import com.mm.android.mobilecommon.entity.message.ChannelMessage;
import com.mm.android.mobilecommon.utils.AppLogger;
import com.mm.android.mobilecommon.utils.DateFormatter;
import com.mm.android.mobilecommon.widget.BadgeView;
import com.mm.android.session.AppSession;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChannelMessageAdapter extends BaseListAdapter<ChannelMessage> {
    /**
     * Read once at construction from the app provider's event-name mode, so a later change of mode
     * does not reach an existing adapter.
     */
    private boolean useEventNames;
    private DisplayImageOptions iconOptions;

    public ChannelMessageAdapter(int resource, List<ChannelMessage> channelMessages, Context context,
            AdapterCallback callback) {
        super(resource, channelMessages, context, callback);
        iconOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.message_module_common_defaultcover_small)
                .showImageForEmptyUri(R.drawable.message_module_common_defaultcover_small)
                .showImageOnFail(R.drawable.message_module_common_defaultcover_small)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        useEventNames = AppSession.getAppProvider().getEventNameMode() == 1;
    }

    @Override
    public int getSwipeViewId(int position) {
        return R.id.swipe;
    }

    @Override
    public void bindView(ItemViewHolder holder, ChannelMessage message, int position, ViewGroup parent) {
        final ChannelMessage finalMessage = getItem(position);
        String alertType = finalMessage.getAlarmType();
        ImageView channelCoverIv = (ImageView) holder.getView(R.id.icon_badge_view);
        TextView channelNameTv = (TextView) holder.getView(R.id.channel_name_tv);
        TextView messageTv = (TextView) holder.getView(R.id.message_tv);
        TextView timeTv = (TextView) holder.getView(R.id.time_tv);
        timeTv.setText(DateFormatter.formatRecent(context, finalMessage.getTime(), "HH:mm", null,
                "yy/MM/dd"));

        channelNameTv.setText(finalMessage.getChannelName());
        String messageType = finalMessage.getAlarmType();
        // Follows the same mapping as AlarmMessageAdapter.bindView; alarm types that match none of
        // the branches reach getEventName unchanged.
        if (!useEventNames) {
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
        BadgeView badgeView;
        // The BadgeView is created once per cover view and kept in its tag, so recycled rows reuse
        // it instead of attaching another badge.
        if (channelCoverIv.getTag() == null) {
            badgeView = new BadgeView(context, channelCoverIv);
            channelCoverIv.setTag(badgeView);
            badgeView.setBadgeMargin(-20, -10);
            badgeView.show();
        } else {
            badgeView = (BadgeView) channelCoverIv.getTag();
        }
        int value = finalMessage.getUnreadCount();
        // Counts above 99 are capped in the text, so 150 shows as "99+" and 7 as "7"; a count of
        // zero or less still sets the text but hides the badge.
        String countStr = value > 99 ? "99+" : String.valueOf(value);
        badgeView.setText(countStr);
        if (finalMessage.getUnreadCount() > 0) {
            badgeView.show();
        } else {
            badgeView.hide();
        }

        int channelCover;
        // The source type is stored as an int, so it is compared with the enum's ordinal.
        if (ChannelMessage.MessageSourceType.Channel.ordinal() == finalMessage.getSourceType()) {
            DeviceSummary deviceSummary = null;
            // A lookup failure is only printed; deviceSummary stays null, and the row falls
            // through to the image-loading branch.
            try {
                deviceSummary = (DeviceSummary) AppSession.getDeviceManager()
                        .getDeviceInfoBySnCode(finalMessage.getDeviceSnCode());
            } catch (ErrorInfo e) {
                e.printStackTrace();
            }
            if (deviceSummary != null && deviceSummary.getDeviceModel() == DeviceSummary.DeviceModel.SAM1000) {
                channelCover = R.drawable.message_module_message_cover_alarmsystem;
            } else if (deviceSummary != null && deviceSummary.getDeviceModel() == DeviceSummary.DeviceModel.AD2) {
                channelCover = R.drawable.message_cover_ad2;
            } else {
                String name = AppSession.getDeviceKeyStore().getDeviceKey(finalMessage.getDeviceSnCode());
                if (TextUtils.isEmpty(name)) {
                    name = finalMessage.getDeviceSnCode();
                }
                ImageLoader.getInstance().displayImage(finalMessage.getImageUrl(), channelCoverIv, iconOptions,
                        AppSession.getImageLoaderHelper().createDecryptListener(name, finalMessage.getDeviceSnCode()));
                // Returns early because the loader fills the view itself and no drawable id is
                // chosen in this branch.
                return;
            }
        } else {
            // Non-channel sources use a drawable picked from the alarm type and device type.
            channelCover = AlarmMessageUtil.getDeviceCoverRes(alertType, finalMessage.getDeviceType());
        }
        channelCoverIv.setImageResource(channelCover);
    }

    @Override
    public boolean isSwipeable(int position) {
        // Starts as swipeable and only becomes false when the device (for Ap sources) or the
        // channel (for all others) is found and its status is not 4.
        boolean result = true;
        ChannelMessage channelMessage = getItem(position);
        if (channelMessage != null) {
            try {
                if (channelMessage.getSourceType() == ChannelMessage.MessageSourceType.Ap.ordinal()) {
                    DeviceSummary deviceInfoBySnCode = (DeviceSummary) AppSession.getDeviceManager().getDeviceInfoBySnCode(
                            channelMessage.getDeviceSnCode());
                    if (deviceInfoBySnCode != null) {
                        result = deviceInfoBySnCode.getStatus() == 4;
                    }
                } else {
                    ChannelInfo channelInfo = (ChannelInfo) AppSession.getChannelManager().getChannelInfo(
                            channelMessage.getDeviceSnCode(), channelMessage.getChannelId());
                    if (channelInfo != null) {
                        result = channelInfo.getStatus() == 4;
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ErrorInfo errorInfo) {
                AppLogger.log("Acme_AlarmMessageChannelAdapter",
                        "deviceId:" + channelMessage.getDeviceSnCode() + "  getChannelId:" + channelMessage.getChannelId());
                errorInfo.printStackTrace();
            }
        }
        return result;
    }
}
