/*
 * Shows a month calendar of recording days for one device channel and reports the day the user
 * picks to a DateSelectListener. Each time a month is shown, showMonth calls queryMasks, which
 * starts up to three asynchronous day-mask queries through AppSession: public cloud, private cloud
 * and local. Each reply stores its mask in a field and calls onQueryFinished. The shared
 * pendingQueries counter makes the last of these calls OR the masks together into the adapter's
 * highlighted days. While the queries run, the loading layout's tag is 1, and changeMonth refuses
 * to page until onQueryFinished resets it.
 */
package com.mm.android.direct.cloud.storage;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cloud.storage.adapter.CalendarAdapter;
import com.mm.android.direct.cloud.storage.model.CalendarDay;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.utils.AppLogger;
import com.mm.android.mobilecommon.utils.DateFormatter;
import com.mm.android.mobilecommon.utils.ListViewUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

public class RecordCalendarFragment extends BaseFragment implements View.OnClickListener,
        CalendarAdapter.OnDayClickListener {

    private static final String TYPE = "TYPE";
    private static final String CHANNEL_INDEX = "CHANNEL_INDEX";
    private static final String DEVICE_SNCODE = "DEVICE_SNCODE";
    private static final String CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY = "CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY";
    private static final String CHANNEL_HAS_VIDEO_RECORD_AUTHORITY = "CHANNEL_HAS_VIDEO_RECORD_AUTHORITY";
    private static final String CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY = "CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY";
    public static final String TAG = "RecordCalendarFragment";

    private View rootView;
    private TextView titleText;
    private ImageView backButton;
    private ImageView lastMonthButton;
    private ImageView nextMonthButton;
    private GridView dateGrid;

    private CalendarAdapter calendarAdapter;

    private DateSelectListener dateSelectListener;
    private RecordInfo.RecordQueryType recordType;
    private String channelIndex;
    private String deviceSnCode;


    private LinearLayout loadingLayout;
    /**
     * Per-day flags, indexed by day of month as the query replies deliver them; maskCombined is
     * their element-wise OR and is handed to the adapter.
     */
    private boolean[] maskCombined = null;
    private boolean[] publicCloudMask = null;
    private boolean[] privateCloudMask = null;
    private boolean[] localMask = null;
    /**
     * Counts query branches still to report for the shown month. queryMasks resets it to 3, and
     * whichever onQueryFinished call brings it to zero or below does the merge.
     */
    private final AtomicInteger pendingQueries = new AtomicInteger(0);
    /**
     * All three default to true when the arguments omit them.
     */
    private boolean hasLocalRecordAuthority = true;
    private boolean hasVideoRecordAuthority = true;
    private boolean hasCloudManageAuthority = true;

    public static RecordCalendarFragment newInstance(Bundle arguments) {
        RecordCalendarFragment captureCalendarFragment = new RecordCalendarFragment();
        captureCalendarFragment.setArguments(arguments);
        return captureCalendarFragment;
    }

    /**
     * Uses Calendar.MONTH + 1 because Calendar months are zero-based, so a calendar in March
     * (MONTH 2) shows its year, the year piece, 3, then the month piece.
     */
    private StringBuffer formatTitle(Calendar calendar) {

        StringBuffer sb = new StringBuffer();

        sb.append(calendar.get(Calendar.YEAR))
                .append(getString(
		R.string.play_module_string_piece_year))
                .append(calendar.get(Calendar.MONTH)
                + 1)
                .append(getString(
		R.string.play_module_string_piece_month));

        return sb;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        recordType = (RecordInfo.RecordQueryType) bundle.getSerializable(TYPE);
        channelIndex = bundle.getString(CHANNEL_INDEX);
        deviceSnCode = bundle.getString(DEVICE_SNCODE);
        // The default of true means a missing key grants the authority.
        hasLocalRecordAuthority = bundle.getBoolean(CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY,true);
        hasVideoRecordAuthority = bundle.getBoolean(CHANNEL_HAS_VIDEO_RECORD_AUTHORITY,true);
        hasCloudManageAuthority = bundle.getBoolean(CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY,true);
    }

    /**
     * Takes a zero-based month, as returned by Calendar.get(MONTH), and repaints the adapter
     * before querying, so the query callbacks read this month from the adapter.
     */
    private void showMonth(int year, int month, int day) {
        calendarAdapter.setDate(year, month, day);
        if (nextMonthButton != null) {
            // The forward arrow's enabled state is recomputed for every shown month using
            // DateFormatter.isBeforeCurrentMonth.
            nextMonthButton.setEnabled(DateFormatter.isBeforeCurrentMonth(calendarAdapter.getCurrentMonth()));
        }
        titleText.setText(formatTitle(calendarAdapter.getCurrentMonth()));
        queryMasks();
    }

    private void bindViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_back);
        titleText = (TextView) view.findViewById(R.id.title_center);
        lastMonthButton = (ImageView) view.findViewById(R.id.iv_last_month);
        nextMonthButton = (ImageView) view.findViewById(R.id.iv_next_month);
        // The background view closes the fragment like the back button; onClick treats both ids
        // the same.
        view.findViewById(R.id.btn_bg).setOnClickListener(this);
    }

    private void queryPublicCloudMask(String sn, String channel) {
        // The request month is read from the adapter and converted to 1-based. The callback keeps
        // it so it can compare against the adapter's month when the reply arrives.
        final int year = calendarAdapter.getCurrentMonth().get(Calendar.YEAR);
        final int month = calendarAdapter.getCurrentMonth().get(Calendar.MONTH) + 1;
        AppLogger.i(TAG, "deviceSnCode:" + sn + "channelIndex:" + channel + ", year:" + year + ", month:" + month);
        AppSession.getInstance().queryPublicCloudRecordMask(sn, channel, year, month, recordType, new MaskQueryCallback(sn, channel, year, month) {
            @Override
            public void onHandleMessage(Message msg) {
                // A reply after the fragment has left its activity is dropped without touching
                // state or the counter.
                if (getActivity() == null) {
                    AppLogger.w(TAG, "getRecordPublicCloudMask Activity detached");
                    return;
                }
                final int newYear = calendarAdapter.getCurrentMonth().get(Calendar.YEAR);
                final int newMonth = calendarAdapter.getCurrentMonth().get(Calendar.MONTH) + 1;
                AppLogger.i(TAG, "getRecordPublicCloudMask year:" + year + ",old month:" + month + ", new year:" + newYear + ", new month:" + newMonth);
                // Replies for a month the user has paged away from are discarded without calling
                // onQueryFinished. The newer queryMasks call has already reset the counter for its
                // own queries.
                if (year != newYear) {
                    return;
                }
                if (month != newMonth) {
                    return;
                }
                // what 1 carries the mask in obj. Any other value leaves publicCloudMask null
                // (cleared by queryMasks) and only logs arg1, but still counts as a finished
                // branch.
                if (msg.what == 1) {
                    boolean[] mask = (boolean[]) msg.obj;
                    AppLogger.i(TAG, "getRecordPublicCloudMask get mark: " + (mask == null ? null : Arrays.toString(mask)));
                    publicCloudMask = mask;
                } else {
                    AppLogger.i(TAG, "getRecordPublicCloudMask: msg.arg1:" + msg.arg1);
                }
                onQueryFinished();
            }
        });
    }

    /**
     * The result is as long as the longest non-null mask, and a day is set if any source sets it.
     * For example, public [T,F], private null and local [F,F,T] give length 3 and [T,F,T]. If all
     * three are null or empty, maskCombined becomes null. Shorter masks leave the tail days to the
     * others.
     */
    private void mergeMasks(boolean[] publicCloudMask, boolean[] privateCloudMask, boolean[] localMask) {
        AppLogger.i(TAG, "getRecordPublicCloudMasks clound get mark: " + (publicCloudMask == null ? null : Arrays.toString(publicCloudMask)));
        AppLogger.i(TAG, "getRecordPrivateCloudMasks clound get mark: " + (privateCloudMask == null ? null : Arrays.toString(privateCloudMask)));
        AppLogger.i(TAG, "getRecordlocalMarks clound get mark: " + (localMask == null ? null : Arrays.toString(localMask)));
        final int mPublicCloudLen = publicCloudMask == null ? 0 : publicCloudMask.length;
        final int mPrivateCloudLen = privateCloudMask == null ? 0 : privateCloudMask.length;
        final int mLocalLen = localMask == null ? 0 : localMask.length;
        final int len = Math.max(mPublicCloudLen, Math.max(mPrivateCloudLen, mLocalLen));
        if (len == 0) {
            this.maskCombined = null;
            return;
        }
        if (this.maskCombined != null) {
            maskCombined = null;
        }
        maskCombined = new boolean[len];
        if (publicCloudMask != null) {
            for (int i = 0; i < publicCloudMask.length; i++) {
                // The public mask seeds the result. The following loops only turn days on, never
                // off.
                maskCombined[i] = publicCloudMask[i];
            }
        }
        if (privateCloudMask != null) {
            for (int i = 0; i < privateCloudMask.length; i++) {
                if (!maskCombined[i] && privateCloudMask[i]) {
                    maskCombined[i] = true;
                }
            }
        }
        if (localMask != null) {
            for (int i = 0; i < localMask.length; i++) {
                if (!maskCombined[i] && localMask[i]) {
                    maskCombined[i] = true;
                }
            }
        }
    }

    /**
     * Called before each new query round so masks from the previous month cannot leak into the
     * merge.
     */
    private void clearMasks() {
        maskCombined = null;
        publicCloudMask = null;
        privateCloudMask = null;
        localMask = null;
    }

    private void queryPrivateCloudMask(String sn, String channel) {
        // With a cached query status, this branch reports completion immediately and sends no
        // request, so privateCloudMask stays null. Only the device serial, year and month go to
        // the private-cloud query; the channel is kept only in the callback.
        if (AppSession.getCloudStatus().isCachedQuery()) {
            onQueryFinished();
            return;
        }
        final int year = calendarAdapter.getCurrentMonth().get(Calendar.YEAR);
        final int month = calendarAdapter.getCurrentMonth().get(Calendar.MONTH) + 1;
        AppLogger.i(TAG, "deviceSnCode:" + sn + ", year:" + year + ", month:" + month);
        AppSession.getInstance().queryPrivateCloudRecordMask(sn, year, month, new MaskQueryCallback(sn, channel, year, month) {
            @Override
            public void onHandleMessage(Message msg) {
                if (getActivity() == null) {
                    AppLogger.w(TAG, "queryPrivateCloudMask Activity detached");
                    return;
                }
                final int newYear = calendarAdapter.getCurrentMonth().get(Calendar.YEAR);
                final int newMonth = calendarAdapter.getCurrentMonth().get(Calendar.MONTH) + 1;
                AppLogger.i(TAG, "getRecordPrivateCloudMask old year:" + year + ",old month:" + month + ", new year:" + newYear + ", new month:" + newMonth);
                if (year != newYear) {
                    return;
                }
                if (month != newMonth) {
                    return;
                }
                if (msg.what == 1) {
                    boolean[] mask = (boolean[]) msg.obj;
                    AppLogger.i(TAG, "getRecordPrivateCloudMask clound get mark: " + (mask == null ? null : Arrays.toString(mask)));
                    privateCloudMask = mask;
                } else {
                    AppLogger.i(TAG, "getRecordPrivateCloudMask: msg.arg1:" + msg.arg1);
                }
                onQueryFinished();
            }
        });
    }

    /**
     * Starts a query round. Tag 1 marks the round as busy for changeMonth, and the wait dialog is
     * closed by onQueryFinished.
     */
    private void queryMasks() {

        loadingLayout.setTag(1);
        showMessageDialog(getString(R.string.common_msg_wait), false);
        clearMasks();
        titleText.setEnabled(true);
        // Three slots: one for the public-cloud branch and two for the private-cloud plus local
        // pair. Branches that are skipped are decremented here so the count still reaches zero.
        pendingQueries.set(3);
        // Public cloud applies only to the alarm-message and header-detect types, and only when
        // the channel has video-record or cloud-manage authority.
        if ((recordType == RecordInfo.RecordQueryType.CloudAlarmMsg
                || recordType == RecordInfo.RecordQueryType.CloudHeaderDetect)
                && (hasVideoRecordAuthority||hasCloudManageAuthority)) {
            queryPublicCloudMask(deviceSnCode, channelIndex);
        } else {
            pendingQueries.decrementAndGet();
        }
        if (recordType == RecordInfo.RecordQueryType.DeviceAll && hasLocalRecordAuthority) {
            queryPrivateCloudMask(deviceSnCode, channelIndex);
            queryLocalMask(deviceSnCode, channelIndex);
        } else {
            pendingQueries.decrementAndGet();
            onQueryFinished();
        }
    }

    /**
     * Works like the public-cloud query: it records the request month, discards stale or detached
     * replies, and stores obj only when what is 1.
     */
    private void queryLocalMask(String sn, String channel) {
        final int year = calendarAdapter.getCurrentMonth().get(Calendar.YEAR);
        final int month = calendarAdapter.getCurrentMonth().get(Calendar.MONTH) + 1;
        AppLogger.i(TAG, "deviceSnCode:" + sn + "channelIndex:" + channel + ", year:" + year + ", month:" + month);
        AppSession.getInstance().queryLocalRecordMask(sn, channel, year, month, new MaskQueryCallback(sn, channel, year, month) {

            @Override
            public void onHandleMessage(Message msg) {
                if (getActivity() == null) {
                    AppLogger.w(TAG, "getRecordLocalMask Activity detached");
                    return;
                }
                final int newYear = calendarAdapter.getCurrentMonth().get(Calendar.YEAR);
                final int newMonth = calendarAdapter.getCurrentMonth().get(Calendar.MONTH) + 1;
                AppLogger.i(TAG, "getRecordLocalMask old year:" + year + ",old month:" + month + ", new year:" + newYear + ", new month:" + newMonth);
                if (year != newYear) {
                    return;
                }
                if (month != newMonth) {
                    return;
                }

                if (msg.what == 1) {
                    boolean[] mask = (boolean[]) msg.obj;
                    AppLogger.i(TAG, "getRecordLocalMask get mark: " + (mask == null ? null : Arrays.toString(mask)));
                    localMask = mask;
                } else {
                    AppLogger.i(TAG, "getRecordLocalMask: msg.arg1:" + msg.arg1);
                }
                onQueryFinished();
            }
        });
    }

    /**
     * Runs once per answered branch and does its work only on the call that drains the counter.
     * When the merged mask selects no day, the toast explains why: no authority for the requested
     * type, or no record in this month.
     */
    private void onQueryFinished() {
        if (pendingQueries.decrementAndGet() <= 0) {
            LogHelper.d(TAG, "searchCountsDown: " + "isAdded ==" + isAdded()
                    + " isVisible ==" + isVisible() , null);
            mergeMasks(publicCloudMask, privateCloudMask, localMask);
            // The masks are merged even if the adapter is gone, but the days and toasts are
            // applied only when it exists.
            if (calendarAdapter != null) {
                calendarAdapter.setSelectedDays(maskCombined);
                if (!calendarAdapter.hasSelectedDay()) {
                    if ((recordType == RecordInfo.RecordQueryType.CloudAlarmMsg || recordType == RecordInfo.RecordQueryType.CloudHeaderDetect) && !hasVideoRecordAuthority && !hasCloudManageAuthority) {//报警消息、人体回放，云视频无权限
                        showToastResource(R.string.play_module_common_no_authority);
                    } else if (recordType == RecordInfo.RecordQueryType.DeviceAll && !hasLocalRecordAuthority) {//全部录像，sd卡视频无权限
                        showToastResource(R.string.play_module_common_no_authority);
                    } else {
                        showToastResource(R.string.play_module_media_play_no_record_here);
                    }
                }
            }
            titleText.setEnabled(true);
            // Clearing the busy tag lets changeMonth page again.
            loadingLayout.setTag(0);
            dismissMessageDialog();
        }
    }

    /**
     * Paging is ignored when the fragment is not shown, while a query round is in flight (tag 1),
     * or on a rapid repeat click.
     */
    private void changeMonth(int value) {
        if (isAdded() && isVisible()) {
            if (getActivity() == null) {
                return;
            }
            if (this.loadingLayout.getTag() != null) {
                if (((Integer) this.loadingLayout.getTag()) == 1) {
                    return;
                }
            }
            if (ListViewUtils.isFastDoubleClick()){
                return;
            }
            if (calendarAdapter != null) {
                // Works on a clone so the adapter's month is not mutated before showMonth runs.
                // Calendar.add rolls the year, so month 0 minus one gives month 11 of the previous
                // year. Paging always lands on day 1.
                Calendar calendar = (Calendar) calendarAdapter.getCurrentMonth().clone();
                calendar.add(Calendar.MONTH, value);
                showMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
            }
        }
    }

    /**
     * Must run after onViewCreated has created calendarAdapter and bindViews has found the
     * buttons; otherwise these calls hit null fields.
     */
    private void bindListeners() {

        calendarAdapter.setOnDayClickListener(this);
        backButton.setOnClickListener(this);
        lastMonthButton.setOnClickListener(this);
        nextMonthButton.setOnClickListener(this);
        titleText.setOnClickListener(this);

    }

    @Override
    public void onDaySelected(int position) {
        // Days from neighbouring months that fill the grid are ignored, so only a day in the shown
        // month closes the calendar and is reported.
        Object object = calendarAdapter.getItem(position);
        if (object != null) {
            CalendarDay calendarDay = (CalendarDay) object;
            Calendar calendar = calendarDay.getCalendar();
            if (calendar != null && calendarAdapter.isSameMonth(calendar)) {
                int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
                // The fragment is popped before the listener is notified.
                if (backStackEntryCount > 0) {
                    getFragmentManager().popBackStack();
                }
                if (dateSelectListener != null) {
                    dateSelectListener.onDateSelected(calendar);
                }
            }
        }
    }

    public void setDateSelectListener(DateSelectListener dateSelectListener) {
        this.dateSelectListener = dateSelectListener;
    }

    @Override
    protected void showToastResource(int resId) {

        if (isAdded() && isVisible()) {
            super.showToastResource(resId);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.title_back || id == R.id.btn_bg) {
            int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
            AppLogger.i("alarmrecord_.fragment", "backStackEntryCount = " + backStackEntryCount);
            if (backStackEntryCount > 0) {
                getFragmentManager().popBackStack();
            }
        } else if (id == R.id.iv_last_month) {
            changeMonth(-1);
        } else if (id == R.id.iv_next_month) {
            changeMonth(1);
        } else if (id == R.id.title_center) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are re-read on every view creation. The inflated view is kept in rootView and
        // reused, so views are found and bound only the first time.
        readArguments();
        if (rootView == null && getActivity() != null) {
            rootView = inflater.inflate(R.layout.play_module_view_calendar_recorder, container, false);
            bindViews(rootView);
            rootView.findViewById(R.id.btn_bg).setVisibility(View.VISIBLE);
            dateGrid = (GridView) rootView.findViewById(R.id.grid_date);
            loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The values are written under the same keys readArguments reads from the arguments
        // bundle.
        outState.putSerializable(TYPE, recordType);
        outState.putString(DEVICE_SNCODE, deviceSnCode);
        outState.putString(CHANNEL_INDEX, channelIndex);
        outState.putBoolean(CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY, hasLocalRecordAuthority);
        outState.putBoolean(CHANNEL_HAS_VIDEO_RECORD_AUTHORITY, hasVideoRecordAuthority);
        outState.putBoolean(CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY, hasCloudManageAuthority);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Consuming every touch stops taps on this overlay from reaching views beneath it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The starting month comes from the "calendar" argument. When it is absent, the adapter
        // picks its own month, and no mask query is made until the user pages.
        Calendar calendar = (Calendar) (getArguments() == null ? null : getArguments().getSerializable("calendar"));

        calendarAdapter = new CalendarAdapter(getActivity(), calendar);

        titleText.setEnabled(false);

        titleText.setText(formatTitle(calendarAdapter.getCurrentMonth()));

        bindListeners();

        // The first query round starts here, before the grid is given the adapter.
        if (calendar != null) {
            showMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
        }
        dateGrid.setAdapter(calendarAdapter);
    }

    /**
     * Carries the 1-based year and month of the request, so each reply can check whether it still
     * matches the adapter's current month. Error display comes from RecordMessageHandler.
     */
    private abstract static class MaskQueryCallback extends RecordMessageHandler {

        protected final String deviceSnCode;
        protected final String channelIndex;
        protected final int year;
        protected final int month;

        public MaskQueryCallback(String deviceSnCode, String channelIndex, int year, int month) {
            this.deviceSnCode = deviceSnCode;
            this.channelIndex = channelIndex;
            this.year = year;
            this.month = month;
        }

    }

    /**
     * Receives the tapped day's Calendar after the calendar fragment has been popped.
     */
    public interface DateSelectListener {
        void onDateSelected(Calendar calendar);

    }
}
