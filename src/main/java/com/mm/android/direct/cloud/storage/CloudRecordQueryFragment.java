/*
 * Lists one device's public-cloud alarm records by day, on top of BaseRecordQueryFragment, which
 * owns the list, adapter, date and edit-mode state. The title shows the device's stored name and
 * its back arrow calls handleBack, as the back key does. Edit mode swaps the date bar for the
 * share, download and delete bar and turns off pull-to-refresh. The date buttons, calendar events
 * and alarm events change the selected day. EventBus events refresh the list when cloud storage
 * becomes open and ask the host activity for the cloud login when the session ends.
 */
package com.mm.android.direct.cloud.storage;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.db.dao.DeviceDao;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mm.android.direct.cloud.storage.adapter.VideoPlaybackAdapter;
import com.mm.android.direct.cloud.storage.event.CalendarSelectEvent;
import com.mm.android.direct.cloud.storage.event.CloudOpenedEvent;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.entity.ChannelInfo;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.eventbus.event.AlarmEvent;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.CloudEventLoginOver;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.utils.ListViewUtils;
import com.mm.android.session.AppSession;

import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudRecordQueryFragment extends BaseRecordQueryFragment implements CCTVMainActivity.KeyDownHandler {
    private String deviceName;

    /**
     * The device is looked up by deviceSncode for the user name at index 3, and the result is used
     * directly, so the device must be stored for that user before the view is created.
     */
    private void initTitleBar(View rootView){
        ImageView left = (ImageView) rootView.findViewById(R.id.title_left_image);
        left.setBackgroundResource(R.drawable.title_back_btn_s);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        TextView tvCenter = (TextView) rootView.findViewById(R.id.title_center);
        deviceName = DeviceDao.getInstance(getActivity(), AppSession.getUserManager().getUsername(3)).getDeviceBySN(deviceSncode).getDeviceName();
        tvCenter.setText(deviceName);
        ImageView right = (ImageView) rootView.findViewById(R.id.title_right_image);
        right.setVisibility(View.INVISIBLE);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.play_module_fragment_cloud_record_query, container, false);
        initTitleBar(root);
        return root;
    }

    @Override
    public void handleHostMessage(Message msg) {
        return;
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
        }
        // Returns false after handling back: the key is taken and the host does not go on.
        return false;
    }

    @Override
    protected void setListLoading(boolean isLoading) {
        return;
    }

    @Override
    public void onSelectAllChanged(boolean isRecording) {
        // Only selecting all reloads the list, and only in edit mode.
        if (!isRecording) {
            return;
        }
        if(isInEditMode()) {
            loadRecords(false);
        }
    }

    @Override
    public void onEditModeChanged(boolean isPlaying) {
        // Share, download and delete are disabled on every change. While editing, pull-to-refresh
        // is off and the date bar is hidden.
        ListViewUtils.setViewsEnabled(false, shareLayout, downloadLayout, deleteLayout);
        if (isPlaying) {
            refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
            bottomBarLayout.setVisibility(View.VISIBLE);
            dateSelectBar.setVisibility(View.GONE);
        }else {
            refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
            bottomBarLayout.setVisibility(View.GONE);
            dateSelectBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public VideoPlaybackAdapter createAdapter() {
        return new VideoPlaybackAdapter(getActivity(), deviceSncode);
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        recordType = RecordInfo.RecordQueryType.CloudAlarmMsg;
        queryFilter = RecordInfo.StorageLocation.PublicCloud;
        super.setLandscape(false);
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void handleEventOnUI(CalendarSelectEvent c) {
        switch (c.getViewId()) {
            case R.id.calendar_sync_from_device_record:
                Calendar selectedDate = c.getCalendar();
                if (isSameDay(selectedDate)) {
                    return;
                }
                setSelectedDate(selectedDate);
                return;
            default:
                return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_video_record_social_share:
                return;
            case R.id.ll_video_record_down_load:
                return;
            case R.id.ll_video_record_delete:
                deleteSelectedRecords();
                return;
            case R.id.rll_date_select_title:
                return;
            case R.id.tv_choose_date:
                showCalendarFragment();
                break;
            case R.id.tv_last_day:
                getSelectedCalendar().add(Calendar.DATE, -1);
                setSelectedDate(getSelectedCalendar());
                break;
            case R.id.tv_next_day:
                getSelectedCalendar().add(Calendar.DATE, 1);
                setSelectedDate(getSelectedCalendar());
                break;
            default:
                return;
        }
        if (!isInEditMode()) {
            return;
        }
        loadRecords(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudOpenedEvent(CloudOpenedEvent c){
        boolean temp = cloudStorageNotOpen;
        try {
            ChannelInfo info = (ChannelInfo) AppSession.getChannelManager().getChannel(channelUuid);
            cloudStorageNotOpen = info.getOpenState() == ChannelInfo.OpenState.NoneOpen || info.getOpenState() == ChannelInfo.OpenState.Fail;
        }catch (ErrorInfo e){
            cloudStorageNotOpen = false;
        }
        if(cloudStorageNotOpen || !temp) {
            return;
        }
        Bundle bundle = getArguments();
        if(bundle  != null) {
            bundle.putSerializable("cloud_storage_not_open", cloudStorageNotOpen);
        }
        refreshData(true);
    }

    /** The cloud session ended: the host shows its cloud login, as on a resume without a token. */
    private void handleLoginOver() {
        if (getActivity() instanceof CCTVMainActivity) {
            ((CCTVMainActivity) getActivity()).showCloudStorageLogin(3);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent c) {
        if (c instanceof CloudEventLoginOver) {
            handleLoginOver();
        } else if (c instanceof AlarmEvent) {
            setSelectedDate(Calendar.getInstance());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (recordAdapter != null) {
            recordAdapter.refreshPassword();
            recordAdapter.notifyDataSetChanged();
        }
    }
}
