/*
 * Shows one day's video records for a device channel in a two-column pull-to-refresh grid, and
 * lets the user page through them, pick another date, play, share, download and delete them;
 * subclasses supply the layout, the adapter and how the list is enabled. Queries run as a chain
 * through one shared queryCallback. queryPublicRecords either pages public cloud records, treating
 * a batch of exactly 30 as a sign that more remain, or hands off to the private query, which in
 * turn falls back to device-local records when it finds nothing. Each new query cancels the
 * pending one, and each callback checks that the fragment is still attached before it touches
 * views. The selected date sets queryStartTime and queryEndTime through setDayTimeRange, and the
 * date picker, pull gestures, cache events and resume all re-enter this chain. Deletions go
 * through deleteCallback after a confirmation dialog that first checks for clashing download
 * tasks.
 */
package com.mm.android.direct.cloud.storage;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mm.android.direct.cctv.push.PushEventsTabActivity;
import com.mm.android.direct.cloud.playback.PlaybackCloudFragment;
import com.mm.android.direct.cloud.storage.adapter.AdapterCallback;
import com.mm.android.direct.cloud.storage.adapter.VideoPlaybackAdapter;
import com.mm.android.direct.cloud.storage.event.CalendarSelectEvent;
import com.mm.android.direct.cloud.storage.event.RecordDownloadEvent;
import com.mm.android.direct.cloud.storage.model.CloudRecord;
import com.mm.android.direct.cloud.storage.ui.PullToRefreshStickyListHeadersGridView;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.door.eventmassage.DoorPushEventsTabActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.RecordSearchParams;
import com.mm.android.mobilecommon.entity.a.DownloadTask;
import com.mm.android.mobilecommon.error.ErrorCodeMapper;
import com.mm.android.mobilecommon.eventbus.event.CloudRecordCacheEvent;
import com.mm.android.mobilecommon.utils.AppLogger;
import com.mm.android.mobilecommon.utils.CalendarUtils;
import com.mm.android.mobilecommon.utils.DateFormatter;
import com.mm.android.mobilecommon.utils.DensityUtils;
import com.mm.android.mobilecommon.utils.ListViewUtils;
import com.mm.android.mobilecommon.utils.NetworkUtil;
import com.mm.android.session.AppSession;
import com.mm.android.usermodule.messaging.MessageHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the grid's pull listeners, the adapter callbacks and the host activity's key hook, so
 * the host can route the back key here; the abstract members let subclasses choose the layout, the
 * adapter and how the list is enabled.
 */
public abstract class BaseRecordQueryFragment extends BaseFragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<GridView>, AdapterCallback, CCTVMainActivity.KeyDownHandler {

    protected boolean isShareFrom = false;
    /**
     * Authority flags default to true and are overwritten by readArguments.
     * hasLocalRecordAuthority gates device queries, the other two together gate cloud alarm
     * queries, and hasCloudManageAuthority also controls the download and delete buttons.
     */
    protected boolean hasLocalRecordAuthority = true;
    protected boolean hasRecordAuthority = true;
    protected boolean hasCloudManageAuthority = true;
    protected boolean cloudStorageNotOpen = false;
    /**
     * Chooses where handleBack returns; only 0, 1 and 2 lead anywhere.
     */
    protected int parentIndex = 0;
    /**
     * Holds at most one dialog; each show method calls dismissDialog first, so a new dialog
     * replaces the old one.
     */
    protected LCAlertDialog alertDialog;
    protected PullToRefreshStickyListHeadersGridView refreshLayout;
    protected GridView gridView;
    /**
     * Pending delete request; the old one is cancelled before each new delete and again in
     * onDestroy.
     */
    protected MessageHandler deleteCallback;
    private final String tag = this.getClass().getSimpleName();
    protected LinearLayout emptyLayout;
    /**
     * Day currently shown; it starts as the moment of construction and is replaced, not copied, by
     * setSelectedDate.
     */
    protected Calendar selectedDate = Calendar.getInstance();

    protected TextView emptyText;
    protected ImageView lastDayButton;
    protected ImageView nextDayButton;
    protected TextView dateText;
    protected LinearLayout dateSelectBar;
    protected LinearLayout shareLayout;
    protected LinearLayout downloadLayout;
    protected LinearLayout deleteLayout;
    protected LinearLayout bottomBarLayout;
    protected VideoPlaybackAdapter recordAdapter;
    /**
     * Snapshot taken by deleteSelectedRecords; the delete dialogs act on it later, and
     * removeRecordFromList edits it in place.
     */
    protected ArrayList<RecordInfo> selectedRecords = null;
    protected RecordInfo.StorageLocation queryFilter;
    protected RecordInfo.RecordQueryType recordType;
    /**
     * True while a pull-down refresh runs; the query callbacks use it to drop their source's old
     * rows before adding the fresh batch, and stopRefresh clears it.
     */
    protected boolean isRefreshing = false;
    /**
     * Set when a new day or a refresh starts; loadRecords re-queries public records only while it
     * is set, and handleEndOfList clears it once public paging ends with rows.
     */
    protected boolean isDateChanged = false;
    protected String deviceSncode;
    protected String channelIndex;
    protected String channelUuid;
    /**
     * Query window in epoch milliseconds; setDayTimeRange sets both ends to the selected day, then
     * paging moves queryEndTime back for public records or queryStartTime forward for private and
     * local ones.
     */
    protected long queryStartTime;
    protected long queryEndTime;
    /**
     * One slot shared by the public, private and local queries, so starting any of them cancels
     * whichever is still pending.
     */
    protected MessageHandler queryCallback;
    /**
     * Holds the time-zone offset read when the fragment is built; onResume compares it with the
     * current offset and reloads the day when they differ.
     */
    private int lastNetworkType = DateFormatter.getTimeZoneOffset();
    private View rootView;

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    public abstract VideoPlaybackAdapter createAdapter();

    public int getParentIndex() {
        return parentIndex;
    }

    protected void showMessage(String message) {
        showToast(message);
    }

    /**
     * Deletes the given records on the cloud for this device channel and record type. The reply
     * arrives on deleteCallback: what 1 with true in obj counts as success and notifies
     * CalendarUtils for the selected day, and any other what value is turned into text by
     * ErrorCodeMapper from arg1.
     */
    private void deleteRecords(final List<RecordInfo> records) {

        List<Long> recordIds = new ArrayList<>();
        for (RecordInfo record : records) {
            recordIds.add(record.getDuration());
        }

        // Cancels any earlier delete, so only the latest result is shown.
        cancelRequest(deleteCallback);
        deleteCallback = new MessageHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                // Both guards drop the reply once the fragment has left its activity or lost its
                // adapter, because the steps below touch resources and views.
                if (!isFragmentReady()) {
                    return;
                }
                if (checkActivityDetached()) {
                    return;
                }
                // stopRefresh also dismisses the wait dialog shown before the request.
                BaseRecordQueryFragment.this.stopRefresh();
                if (msg.what == 1) {// delete success
                    if ((Boolean) msg.obj) {
                        AppLogger.debug(tag, "deleteCloudRecordBatchisDeleted");
                        showMessage(getResources().getString(R.string.play_module_delete_success));
                        CalendarUtils.notifyRecordsDeleted(selectedDate);
                    } else {
                        showMessageRes(R.string.play_module_delete_failed);
                    }
                } else {
                    String errMes = ErrorCodeMapper.getErrorMessage(msg.arg1, getActivity());
                    showMessage(errMes);
                }
            }
        };
        // before start deleting and show progress dialog
        showProgress(R.string.common_msg_wait, false);
        AppSession.getRecordService().deleteCloudRecords(records, deviceSncode, channelIndex, recordType, deleteCallback);
    }

    /**
     * load records when user reach the bottom of the grid, or reach the end of
     * list
     */
    protected void loadRecords(boolean isEnd) {
        // Without a network, the pull gesture is completed at once so the footer does not keep
        // spinning.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            showToastResource(R.string.mobile_common_bec_common_network_unusual);
            refreshLayout.onRefreshComplete();
            return;
        }

        // Paging goes on only while the adapter is selectable or not yet created;
        // setSelectable(false) elsewhere marks the end of data, and then the footer only resets.
        if (recordAdapter == null || recordAdapter.isSelectable()) {
            // cancel records query request before start a new one
            cancelRequest(queryCallback);
            // When the adapter is cloud-empty, more public records are fetched only while a date
            // change or refresh is in progress. Otherwise the pull ends: the no-more label is set
            // when at the end, the refresh completes, and the default pull label is restored.
            if (recordAdapter != null && recordAdapter.isCloudEmpty()) {
                if (isDateChanged) {
                    setListLoading(false);
                    queryPublicRecords(queryStartTime, queryEndTime, deviceSncode, channelIndex, recordType);
                } else {
                    if (isEnd) {
                        refreshLayout.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.play_module_record_query_alarm_record_no_more));
                    }
                    refreshLayout.onRefreshComplete();
                    //to resume the tips in refresh list
                    refreshLayout.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));
                }
            } else {
                // When the adapter is not cloud-empty, paging continues with private records if no
                // local rows are loaded but private ones are, or with local records in the
                // opposite case; with any other mix, no query starts.
                if (recordAdapter != null && recordAdapter.isLocalEmpty() && !recordAdapter.isPrivateEmpty()) {
                    queryPrivateRecords(queryStartTime, queryEndTime, deviceSncode, channelIndex, recordType);
                } else if (recordAdapter != null && recordAdapter.isPrivateEmpty() && !recordAdapter.isLocalEmpty()) {
                    queryLocalRecords(queryStartTime, queryEndTime, deviceSncode, channelIndex, recordType);
                }
            }
        } else {
            // Not selectable means the last source reported no more data.
            if (isEnd) {
                refreshLayout.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.play_module_record_query_alarm_record_no_more));
            }
            refreshLayout.onRefreshComplete();
            //to resume the tips in refresh list
            refreshLayout.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));
        }
    }

    /**
     * Runs when a public batch is shorter than 30 or empty. With no public rows at all it shows
     * the empty view; otherwise it ends public paging by clearing selectable and isDateChanged,
     * then re-enables the list.
     */
    private void handleEndOfList() {

        if (recordAdapter.isPublicEmpty()) {
            setEmptyViewVisible(true);
        } else {
            isDateChanged = false;
            recordAdapter.setSelectable(false);
            stopRefresh();
            setListLoading(true);

        }

    }

    /**
     * Used by queryPublicRecords whenever it makes no public request: it clears and reloads
     * private cloud records for the whole selected day.
     */
    private void reloadPublicRecords() {

        if (checkActivityDetached()) {
            return;
        }

        // During a pull-down the header already shows progress, and the callback removes old rows
        // while isRefreshing is set, so the dialog and the clearing are only needed outside a
        // pull.
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            // show progress dialog before querying
            showProgress(R.string.common_msg_wait, false);
            if (recordAdapter != null) {
                recordAdapter.removePrivateRecords();
            }
        }

        // Resets the window to the full day, dropping any paging offsets.
        if (selectedDate != null) {
            setDayTimeRange(selectedDate);
        }
        if (recordAdapter != null) {
            // Re-enables paging so that loadRecords can continue from this query.
            recordAdapter.setSelectable(true);
        }
        queryPrivateRecords(queryStartTime, queryEndTime, deviceSncode, channelIndex, recordType);

    }

    /**
     * Counterpart for device-local records, reached when the private query finds nothing or fails
     * with no private rows loaded; unlike the private reload, it leaves the adapter's selectable
     * state as it is.
     */
    private void reloadLocalRecords() {
        if (checkActivityDetached()) {
            return;
        }

        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            // show progress dialog before querying
            showProgress(R.string.common_msg_wait, false);
            if (recordAdapter != null) {
                recordAdapter.removeLocalRecords();
            }
        }
        if (selectedDate != null) {
            setDayTimeRange(selectedDate);
        }
        queryLocalRecords(queryStartTime, queryEndTime, deviceSncode, channelIndex, recordType);
    }

    /**
     * These adapter callbacks need no handling here and are left empty.
     */
    @Override
    public void onPublicEmptyChanged(boolean isCloud) {

    }

    @Override
    public void onSelectAllChanged(boolean isSelected) {

    }

    @Override
    public void onEditModeChanged(boolean isEditMode) {

    }

    /**
     * mode comes from the adapter: share is offered only when mode is 1, and download and delete
     * whenever mode is not 0 and the user may manage cloud records.
     */
    @Override
    public void onSelectedCountChanged(int mode) {
        ListViewUtils.setViewsVisible(mode == 1, new View[]{shareLayout});
        ListViewUtils.setViewsVisible(mode != 0 && hasCloudManageAuthority, downloadLayout, deleteLayout);
    }

    /**
     * A null handler is skipped, so callers can pass a slot that was never filled.
     */
    protected void cancelRequest(MessageHandler callback) {
        if (callback != null) {
            callback.cancel();
        }
    }

    /**
     * Used before a new day or refresh query and in onDestroy, so late replies cannot write into a
     * reset or destroyed view.
     */
    private void cancelPendingRequests() {

        // cancel current request
        cancelRequest(deleteCallback);
        cancelRequest(queryCallback);
    }

    /**
     * Writes the device, channel, share and authority values under the same keys that
     * readArguments reads from the arguments bundle.
     */
    protected void saveStateToBundle(Bundle bundle) {

        bundle.putString("DEVICE_SNCODE", deviceSncode);
        bundle.putString("CHANNEL_INDEX", channelIndex);
        bundle.putString("CHANNEL_UUID", channelUuid);

        // 是否是分享过来的
        bundle.putBoolean("issharefrom", isShareFrom);
        bundle.putBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY", hasLocalRecordAuthority);
        bundle.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", hasRecordAuthority);
        bundle.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", hasCloudManageAuthority);
        bundle.putBoolean("cloud_storage_not_open", cloudStorageNotOpen);
    }

    /**
     * Routes taps on the date bar, both day arrows, the date label and the three action buttons to
     * this fragment's onClick, and grid item taps to itemClickListener.
     */
    private void bindListeners() {
        dateSelectBar.setClickable(true);
        dateSelectBar.setOnClickListener(this);
        gridView.setOnItemClickListener(itemClickListener);
        lastDayButton.setOnClickListener(this);
        nextDayButton.setOnClickListener(this);
        dateText.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
    }

    /**
     * Registers this fragment for the adapter's selection, edit-mode and empty-state callbacks;
     * does nothing before the adapter exists.
     */
    private void registerAdapterListener() {
        if (recordAdapter != null) {
            recordAdapter.setCallback(this);
        }
    }

    /**
     * Only a visible dialog is dismissed and forgotten; a dialog that is not visible stays
     * referenced. Dismissing with state loss allowed lets this run from onDestroy after the state
     * was saved.
     */
    protected void dismissDialog() {
        if (alertDialog != null && alertDialog.isVisible()) {
            alertDialog.dismissAllowingStateLoss();
            alertDialog = null;
        }
    }

    /**
     * Ignores quick repeat taps. In edit mode a tap toggles selection, but only on public cloud
     * record rows. Otherwise it opens the record in PlaybackCloudFragment: CCTVMainActivity and
     * DoorActivity show it through showFragment, and the push-event hosts add it to
     * fragment_content with slide animations and a back-stack entry, so Back removes it. Any other
     * host opens nothing.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (ListViewUtils.isFastDoubleClick()) {
                return;
            }

            VideoPlaybackAdapter adapter = recordAdapter;
            if (adapter.isEditMode()) {
                if (adapter.getItemViewType(position) == CloudRecord.RecordSource.PublicCloudRecord.ordinal()) {
                    adapter.toggleSelection(position);
                }
            } else {
                PlaybackCloudFragment fragment = PlaybackCloudFragment.newInstance(adapter.getRecordFile(position));
                if (getActivity() instanceof CCTVMainActivity) {
                    ((CCTVMainActivity) getActivity()).showFragment(fragment);
                } else if (getActivity() instanceof DoorActivity) {
                    ((DoorActivity) getActivity()).showFragment(fragment);
                } else if (getActivity() instanceof PushEventsTabActivity || getActivity() instanceof DoorPushEventsTabActivity) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    transaction.setCustomAnimations(R.anim.playback_cloud_bottom_to_top, R.anim.playback_cloud_top_to_bottom,
                            R.anim.playback_cloud_bottom_to_top, R.anim.playback_cloud_top_to_bottom);

                    transaction.add(R.id.fragment_content, fragment);
                    transaction.addToBackStack(null);
                    // Allowing state loss lets the transaction go through even after the activity
                    // has saved its state.
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    };

    /**
     * Moves the window start to one second after the last record of the batch, so the next private
     * or local page starts past it; a last record ending at 10,000 ms gives a new start of 11,000
     * ms. The list must not be empty.
     */
    protected void updateQueryStartTime(List<RecordInfo> records) {

        RecordInfo record = records.get(records.size() - 1);

        this.queryStartTime = record.getEndTime() + 1000L;
    }

    /**
     * Moves the window end to one second before the last record's start, so the next public page
     * returns older records only; a last start of 50,000 ms gives an end of 49,000 ms.
     */
    protected void updateQueryEndTime(List<RecordInfo> records) {

        RecordInfo record = records.get(records.size() - 1);

        this.queryEndTime = record.getStartTime() - 1000L;
    }

    /**
     * True only when attached to an activity, added, and holding an adapter.
     */
    protected boolean isFragmentReady() {
        return getActivity() != null && isAdded() && recordAdapter != null;
    }

    /**
     * Returns false when the adapter and the activity both exist. Otherwise it clears any loaded
     * rows and puts the no-record text and picture on emptyText before returning true, so callers
     * only need to stop.
     */
    protected boolean checkActivityDetached() {
        if (null != recordAdapter && null != getActivity()) {
            return false;
        } else {
            if (null != recordAdapter) {
                recordAdapter.clearRecords();
            }
            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cloudstorage_body_picture_bg, 0, 0);
            emptyText.setText(R.string.play_module_media_play_no_record_here);
            return true;
        }
    }

    /**
     * Swaps the empty view and the grid, and dismisses the progress dialog in either case.
     */
    protected void setEmptyViewVisible(boolean visible) {
        dismissProgress();
        if (visible) {
            emptyText.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            dismissProgress();
        } else {
            emptyText.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public cloud records are searched only for the two cloud alarm query types, and only when
     * the user has record or cloud-manage authority; every other case hands off to
     * reloadPublicRecords, which runs a private query instead. kind supplies both the event type
     * and the record type of the search.
     */
    public void queryPublicRecords(final long startTime, final long endTime, final String deviceSnCode,
                                   final String channelIndex, final RecordInfo.RecordQueryType kind) {

        // Cancels the pending query first, on the hand-off paths too.
        cancelRequest(queryCallback);
        if (recordType == RecordInfo.RecordQueryType.CloudAlarmMsg || recordType == RecordInfo.RecordQueryType.CloudHeaderDetect) {
            if (!hasRecordAuthority && !hasCloudManageAuthority) {
                reloadPublicRecords();
                return;
            }
        } else {
            reloadPublicRecords();
            return;
        }
        queryCallback = new MessageHandler() {

            @Override
            public void onHandleMessage(Message msg) {

                if (!isFragmentReady()) {
                    return;
                }

                if (checkActivityDetached()) {
                    return;
                }

                // On a pull-down, old public rows are removed only when the reply arrives, so the
                // grid keeps its data until then.
                if (refreshLayout != null && isRefreshing && recordAdapter != null && !recordAdapter.isAllEmpty()) {
                    recordAdapter.removePublicRecords();
                }

                // what values 1 and 3 are handled alike, as a record list in obj; 2 is a failure
                // with its code in arg1; any other value is ignored.
                switch (msg.what) {
                    case 1:
                    case 3:
                        List<RecordInfo> publicRecords = (List<RecordInfo>) msg.obj;
                        if (publicRecords != null && !publicRecords.isEmpty()) {

                            recordAdapter.addRecords(publicRecords, CloudRecord.RecordSource.PublicCloudRecord);
                            // 保证内容区域可以滚动
                            gridView.smoothScrollBy(1, 10);
                            gridView.smoothScrollBy(-1, 10);

                            // A full batch of 30 means more may exist, so the window end moves
                            // before the last record and the list is re-enabled for the next pull;
                            // a shorter batch ends public paging.
                            if (publicRecords.size() == 30) {

                                stopRefresh();
                                updateQueryEndTime(publicRecords);
                                setListLoading(true);

                            } else {
                                handleEndOfList();
                            }
                        } else {
                            handleEndOfList();
                        }

                        // With no public rows loaded, the adapter's count is refreshed and the
                        // empty view gets the no-record text and picture.
                        if (recordAdapter.isPublicEmpty()) {
                            recordAdapter.notifyCountChanged();
                            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cloudstorage_body_picture_bg, 0, 0);
                            emptyText.setText(R.string.play_module_media_play_no_record_here);
                        }
                        break;
                    // On failure the list is re-enabled only when public rows remain; arg1 picks
                    // the empty view's text and picture, and unmatched codes fall back to the
                    // generic query-failed text.
                    case 2:
                        stopRefresh();
                        if (recordAdapter != null && recordAdapter.isPublicEmpty()) {
                            recordAdapter.notifyCountChanged();

                        } else {
                            setListLoading(true);
                        }

                        if (12 == msg.arg1) {
                            emptyText.setText(R.string.mobile_common_bec_common_network_unusual);
                            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_module_common_defaultpage_nonetwork, 0, 0);
                        } else if (11 == msg.arg1) {
                            emptyText.setText(R.string.mobile_common_bec_common_timeout);
                            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_module_common_defaultpage_nonetwork, 0, 0);
                        } else if (4 == msg.arg1) {
                            emptyText.setText(R.string.mobile_common_bec_common_forbidden);
                            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_module_common_pic_noauth, 0, 0);
                        } else {
                            emptyText.setText(R.string.play_module_alarm_video_record_query_failed);
                            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cloudstorage_body_picture_bg, 0, 0);
                        }
                        AppLogger.debug(tag, "querypublicEXCEPT" + recordAdapter.getPublicCount());
                        break;
                    default:
                        break;
                }
            }

        };

        RecordSearchParams searchParams = new RecordSearchParams();
        searchParams.setDeviceSn(deviceSnCode);
        searchParams.setChannelId(Integer.valueOf(channelIndex).intValue());
        searchParams.setStartTime(startTime);
        searchParams.setEndTime(endTime);
        searchParams.setNextRecordId(-1L);
        searchParams.setEventType(kind.getCode());
        searchParams.setRecordType(kind.getCode());
        AppSession.getRecordService().queryPublicCloudRecords(searchParams, queryCallback);
    }

    /**
     * Queries private cloud records in the current window and pages forward by moving the start
     * past the last record. An empty batch ends paging when the adapter is not cloud-empty and
     * otherwise moves on to local records. A failure also falls back to local records when no
     * private rows are loaded, and otherwise shows a toast chosen by arg1.
     */
    private void queryPrivateRecords(final long startTime, final long endTime, final String deviceSnCode,
                                     final String channelIndex, RecordInfo.RecordQueryType kind) {

        cancelRequest(queryCallback);
        queryCallback = new MessageHandler() {

            @Override
            public void onHandleMessage(Message msg) {

                if (!isFragmentReady()) {
                    return;
                }

                if (checkActivityDetached()) {
                    return;
                }

                // isFragmentReady has already ensured the adapter exists; on a pull-down, old
                // private rows are dropped only once fresh data or an error arrives.
                if (refreshLayout != null && isRefreshing && !recordAdapter.isPrivateEmpty()) {
                    recordAdapter.removePrivateRecords();
                }

                switch (msg.what) {
                    case 1:
                    case 3:
                        List<RecordInfo> publicRecords = (List<RecordInfo>) msg.obj;

                        if (publicRecords != null && !publicRecords.isEmpty()) {
                            recordAdapter.addRecords(publicRecords, CloudRecord.RecordSource.PrivateCloudRecord);
                            // 保证内容区域可以滚动
                            gridView.smoothScrollBy(1, 10);
                            gridView.smoothScrollBy(-1, 10);
                            // update query start time
                            updateQueryStartTime(publicRecords);
                            stopRefresh();
                        } else {
                            // An empty batch while cloud rows are shown means the end was reached,
                            // so selectable is cleared to stop further paging.
                            if (!recordAdapter.isCloudEmpty()) {
                                recordAdapter.setSelectable(false);
                            } else {
                                reloadLocalRecords();
                            }
                        }
                        AppLogger.debug(tag, "queryprivateBATCH" + recordAdapter.getPrivateCount());
                        break;

                    case 2:
                        // With nothing private loaded, the error is not shown; the local query
                        // decides what the user sees.
                        if (recordAdapter != null && recordAdapter.isPrivateEmpty()) {
                            reloadLocalRecords();
                        } else {
                            stopRefresh();
                            if (12 == msg.arg1) {
                                showMessageRes(R.string.mobile_common_bec_common_network_unusual);
                            } else if (4 == msg.arg1) {
                                showMessageRes(R.string.mobile_common_bec_common_forbidden);
                            } else if (11 == msg.arg1) {
                                showMessageRes(R.string.mobile_common_bec_common_timeout);
                            } else if (14700 == msg.arg1) {
                                showMessageRes(R.string.mobile_common_bec_no_such_medium_error);
                            } else if (3009 == msg.arg1) {
                                showMessageRes(R.string.mobile_common_bec_device_offline);
                            } else {
                                showMessageRes(R.string.play_module_alarm_video_record_query_failed);
                            }
                        }
                        AppLogger.debug(tag, "queryprivateEXCEPT" + recordAdapter.getPrivateCount());
                        break;
                    default:
                        break;
                }
            }

        };

        RecordSearchParams searchParams = new RecordSearchParams();
        searchParams.setDeviceSn(deviceSnCode);
        searchParams.setChannelId(Integer.valueOf(channelIndex).intValue());
        searchParams.setStartTime(startTime);
        searchParams.setEndTime(endTime);
        searchParams.setRecordType(kind.getCode());
        AppSession.getRecordService().queryPrivateCloudRecords(searchParams, queryCallback);

    }

    /**
     * Queries records stored on the device itself, but only for the DeviceAll type with local
     * authority. Otherwise no request is made: when no cloud or public rows are loaded, the empty
     * view shows the no-authority text and picture if the user lacks the rights for this type, or
     * the plain no-record text.
     */
    private void queryLocalRecords(final long startTime, final long endTime, final String deviceSnCode,
                                   final String channelIndex, RecordInfo.RecordQueryType kind) {

        cancelRequest(queryCallback);
        if (recordType == RecordInfo.RecordQueryType.DeviceAll && hasLocalRecordAuthority) {
            queryCallback = new MessageHandler() {

                @Override
                public void onHandleMessage(Message msg) {

                    if (!isFragmentReady()) {
                        return;
                    }

                    if (checkActivityDetached()) {
                        return;
                    }
                    if (refreshLayout != null && isRefreshing && (recordAdapter != null && !recordAdapter.isLocalEmpty())) {
                        recordAdapter.removeLocalRecords();
                    }
                    // Records whether the adapter was cloud-empty before this batch; it must be
                    // read before addRecords changes that state.
                    boolean cloudIsEmpty = false;
                    switch (msg.what) {
                        case 1:
                        case 3:
                            List<RecordInfo> publicRecords = (List<RecordInfo>) msg.obj;

                            if (publicRecords != null && !publicRecords.isEmpty()) {
                                cloudIsEmpty = recordAdapter.isCloudEmpty();
                                recordAdapter.addRecords(publicRecords, CloudRecord.RecordSource.LocalRecord);
                                // 保证内容区域可以滚动
                                gridView.smoothScrollBy(1, 10);
                                gridView.smoothScrollBy(-1, 10);
                                // update query start time
                                updateQueryStartTime(publicRecords);
                            } else {
                                if (!recordAdapter.isCloudEmpty()) {
                                    recordAdapter.setSelectable(false);
                                }
                            }

                            if (recordAdapter.isCloudEmpty() && recordAdapter.isPublicEmpty()) {
                                recordAdapter.notifyCountChanged();
                                emptyText.setText(R.string.play_module_media_play_no_record_here);
                            }
                            AppLogger.debug(tag, "queryLocalBATCH" + recordAdapter.getLocalCount());
                            stopRefresh();
                            break;

                        case 2:
                            stopRefresh();

                            // Error details go on the empty view, so they are set only when no
                            // cloud rows are loaded.
                            if (recordAdapter.isCloudEmpty()) {

                                if (recordAdapter.isPublicEmpty()) {
                                    recordAdapter.notifyCountChanged();
                                }

                                if (12 == msg.arg1) {
                                    emptyText.setText(R.string.mobile_common_bec_common_network_unusual);
                                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_module_common_defaultpage_nonetwork, 0,
                                            0);
                                } else if (11 == msg.arg1) {
                                    emptyText.setText(R.string.mobile_common_bec_common_timeout);
                                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_module_common_defaultpage_nonetwork, 0,
                                            0);
                                } else if (4 == msg.arg1) {
                                    emptyText.setText(R.string.mobile_common_bec_common_forbidden);
                                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_module_common_pic_noauth, 0, 0);
                                } else if (14700 == msg.arg1) {
                                    emptyText.setText(R.string.mobile_common_bec_no_such_medium_error);
                                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_module_devicemanage_icon_notfcard, 0, 0);
                                } else if (3009 == msg.arg1) {
                                    emptyText.setText(R.string.mobile_common_bec_device_offline);
                                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_module_devicemanage_icon_notfcard, 0, 0);
                                } else {
                                    emptyText.setText(R.string.play_module_alarm_video_record_query_failed);
                                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cloudstorage_body_picture_bg, 0, 0);
                                }
                            }

                            AppLogger.debug(tag, "querylocalEXCEPT" + recordAdapter.getLocalCount());
                            break;
                        default:
                            break;
                    }
                    // When local rows arrived into a cloud-empty adapter and the app type is 1,
                    // loadRecords is called again to fetch the next page without waiting for a
                    // pull.
                    if (cloudIsEmpty && AppSession.getAppService().getAppType() == 1) {
                        loadRecords(true);
                    }
                }
            };

            RecordSearchParams searchParams = new RecordSearchParams();
            searchParams.setDeviceSn(deviceSnCode);
            searchParams.setChannelId(Integer.valueOf(channelIndex).intValue());
            searchParams.setStartTime(startTime);
            searchParams.setEndTime(endTime);
            searchParams.setRecordType(kind.getCode());
            AppSession.getRecordService().queryLocalRecords(searchParams, queryCallback);
        } else {
            // Defaults used when no query is allowed; they are replaced by the no-authority pair
            // below when the user lacks the rights for this type.
            int defaultImageId = R.drawable.cloudstorage_body_picture_bg;
            int defaultStringId = R.string.play_module_media_play_no_record_here;

            // Because && binds tighter than ||, this reads: DeviceAll without local authority, or
            // either cloud alarm type when both record and cloud-manage authority are absent.
            if ((recordType == RecordInfo.RecordQueryType.DeviceAll && !hasLocalRecordAuthority)
                    || (recordType == RecordInfo.RecordQueryType.CloudAlarmMsg || recordType == RecordInfo.RecordQueryType.CloudHeaderDetect)
                    && !hasRecordAuthority && !hasCloudManageAuthority) {
                defaultStringId = R.string.play_module_common_no_authority;
                defaultImageId = R.drawable.play_module_common_pic_noauth;
            }

            if (recordAdapter.isCloudEmpty() && recordAdapter.isPublicEmpty()) {
                recordAdapter.notifyCountChanged();
                emptyText.setText(defaultStringId);
                emptyText.setCompoundDrawablesWithIntrinsicBounds(0, defaultImageId, 0, 0);
            }
            AppLogger.debug(tag, "queryLocalBATCH" + recordAdapter.getLocalCount());
            stopRefresh();
        }

    }

    protected void showMessageRes(int i) {
        showToastResource(i);
    }

    /**
     * When every record is selected and there is more than one, confirming deletes the whole
     * selected day by time range in one request; otherwise only the listed records are deleted.
     * The cancel button has no listener.
     */
    protected void showDeleteConfirmDialog(final ArrayList<RecordInfo> records) {
        dismissDialog();
        alertDialog = new LCAlertDialog.Builder(getActivity()).setTitle(R.string.play_module_alarm_video_records_delete_tip)
                .setConfirmButton(R.string.mobile_common_title_del, new LCAlertDialog.OnClickListener() {

                    @Override
                    public void onClick(LCAlertDialog dialog, int which, boolean isChecked) {
                        if (null != recordAdapter && recordAdapter.isSelectAll() && records.size() != 1) {
                            deleteAllRecordsOfDay();
                        } else {
                            deleteRecords(records);
                        }
                    }
                }).setCancelButton(R.string.mobile_common_cancel, null).create();
        alertDialog.show(getFragmentManager(), null);
    }

    /**
     * Opens the date picker as a child fragment over root_layout, reusing one already added under
     * its class-name tag. The picker gets this fragment's own arguments bundle, updated with the
     * selected day, record type, device, channel and authority flags, and a new listener is set
     * each time to route the picked day to setSelectedDate.
     */
    protected void showCalendarFragment() {
        if (ListViewUtils.isFastDoubleClick()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        RecordCalendarFragment calendarFragment = (RecordCalendarFragment) fragmentManager.findFragmentByTag(RecordCalendarFragment.class
                .getSimpleName());

        Bundle args = getArguments();
        args.putSerializable("calendar", getSelectedCalendar());
        args.putSerializable("TYPE", recordType);
        args.putString("DEVICE_SNCODE", deviceSncode);
        args.putString("CHANNEL_INDEX", channelIndex);
        args.putBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY", hasLocalRecordAuthority);
        args.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", hasRecordAuthority);
        args.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", hasCloudManageAuthority);

        // The first show adds the picker with a pop-up animation and a back-stack entry; later
        // shows only unhide it.
        if (calendarFragment == null) {
            // create a new fragment and show it with animation
            calendarFragment = RecordCalendarFragment.newInstance(args);
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.play_module_popup_window_enter, R.anim.play_module_popup_window_exit)
                    .add(R.id.root_layout, calendarFragment, RecordCalendarFragment.class.getSimpleName()).addToBackStack(null)
                    .commitAllowingStateLoss();
        } else {
            // use existed one to show.
            getChildFragmentManager().beginTransaction().show(calendarFragment).commitAllowingStateLoss();
        }

        calendarFragment.setDateSelectListener(new RecordCalendarFragment.DateSelectListener() {

            @Override
            public void onDateSelected(Calendar calendar) {

                setSelectedDate(calendar);
            }
        });
    }

    /**
     * Switches the grid to another day: it clears the loaded rows, resets the window to that day,
     * cancels pending requests, disables the list and starts the query chain with isDateChanged
     * set. The next-day arrow is visible only for days before today. The adapter is non-null
     * below, because checkActivityDetached returns true without one.
     */
    protected void setSelectedDate(final Calendar selected) {

        if (checkActivityDetached()) {
            return;
        }

        if (selected == null) {
            return;
        }
        selectedDate = selected;
        AppLogger.debug(tag, "Calendar" + selectedDate.get(Calendar.DAY_OF_MONTH));
        boolean flag = DateFormatter.isBeforeToday(selected);
        ListViewUtils.setViewsVisible(flag, new View[]{nextDayButton});

        // update date select layout
        String dateStr = formatDate(selected);
        dateText.setText(dateStr);
        if (recordAdapter != null) {
            recordAdapter.clearRecords();
        }
        showProgress(R.string.common_msg_wait, false);
        if (selectedDate != null) {
            setDayTimeRange(selectedDate);
        }
        recordAdapter.setSelectable(true);
        cancelPendingRequests();
        setListLoading(false);
        isDateChanged = true;
        queryPublicRecords(queryStartTime, queryEndTime, deviceSncode, channelIndex, recordType);
    }

    /**
     * Toggles the adapter's edit mode, not the selectable flag that controls paging.
     */
    protected void setAdapterSelectable(boolean allowable) {
        if (recordAdapter != null) {
            recordAdapter.setEditMode(allowable);
        }
    }

    /**
     * switch current enable state of list
     */
    protected abstract void setListLoading(boolean enable);

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEventOnUI(CalendarSelectEvent event) {
    }

    /**
     * Compares year, month and day of month with the selected day, ignoring the time; adding 1 to
     * both months cancels out, so two calendars with month index 4 on the same day and year match.
     */
    protected boolean isSameDay(Calendar calendar) {

        Calendar orig = selectedDate;
        return orig.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && orig.get(Calendar.MONTH) + 1 == calendar.get(Calendar.MONTH) + 1
                && orig.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Formats as a four-digit year, two-digit month and two-digit day separated by slashes, in the
     * default locale.
     */
    private String formatDate(Calendar calendar) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Midnight at the start of the selected day, used for the whole-day delete; working on a clone
     * keeps selectedDate's time unchanged.
     */
    private long getDayStartMillis() {
        Calendar calendar = (Calendar) this.getSelectedCalendar().clone();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 23:59:59.000 on the selected day, worked out on a clone in the same way.
     */
    private long getDayEndMillis() {
        Calendar calendar = (Calendar) this.getSelectedCalendar().clone();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Sets the window to the given day from 00:00:00.000 to 23:59:59.000, working on clones so the
     * argument is left unchanged; for the same calendar the bounds equal getDayStartMillis and
     * getDayEndMillis.
     */
    protected void setDayTimeRange(Calendar selectedDate) {

        final Calendar startTime = (Calendar) selectedDate.clone();
        startTime.set(Calendar.HOUR_OF_DAY, 0);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.SECOND, 0);
        startTime.set(Calendar.MILLISECOND, 0);
        queryStartTime = startTime.getTimeInMillis();

        final Calendar endTime = (Calendar) selectedDate.clone();
        endTime.set(Calendar.HOUR_OF_DAY, 23);
        endTime.set(Calendar.MINUTE, 59);
        endTime.set(Calendar.SECOND, 59);
        endTime.set(Calendar.MILLISECOND, 0);
        queryEndTime = endTime.getTimeInMillis();
    }

    /**
     * Replaces a null selectedDate with the current time, so callers always get a calendar.
     */
    protected Calendar getSelectedCalendar() {
        if (selectedDate == null) {
            selectedDate = Calendar.getInstance();
        }
        return selectedDate;
    }

    /**
     * Deletes every record of the selected day for this device channel and record type with a
     * single time-range request; on success it passes a clone of selectedDate to CalendarUtils.
     */
    @SuppressLint("HandlerLeak")
    private void deleteAllRecordsOfDay() {

        // cancel current request
        cancelRequest(deleteCallback);
        deleteCallback = new MessageHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                if (!isFragmentReady()) {
                    return;
                }
                if (checkActivityDetached()) {
                    return;
                }

                // Unlike deleteRecords, this reply only dismisses the dialog and leaves the pull
                // state alone.
                dismissProgress();
                if (msg.what == 1) {// delete success
                    if ((Boolean) msg.obj) {
                        CalendarUtils.notifyRecordsDeleted((Calendar) selectedDate.clone());
                        showMessage(getResources().getString(R.string.play_module_delete_success));
                    } else {
                        showMessageRes(R.string.play_module_delete_failed);
                    }
                } else {
                    String errMes = ErrorCodeMapper.getErrorMessage(msg.arg1, getActivity());
                    showMessage(errMes);
                }
            }
        };

        showProgress(R.string.common_msg_wait, false);
        AppSession.getRecordService().deleteCloudRecordsByTime(deviceSncode, channelIndex, recordType, getDayStartMillis(), getDayEndMillis(), deleteCallback);
    }

    /**
     * Registers itself through setCurrentFragment with either push-event host activity; other
     * hosts are not told.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getActivity()) {
            if (getActivity() instanceof PushEventsTabActivity) {
                ((PushEventsTabActivity) getActivity()).setCurrentFragment(this);
            } else if (getActivity() instanceof DoorPushEventsTabActivity) {
                ((DoorPushEventsTabActivity) getActivity()).setCurrentFragment(this);
            }
        }
    }

    /**
     * Arguments are read again on every call, but the view tree, adapter and listeners are built
     * only once and kept in rootView, so a later call returns the same views without starting
     * another query.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        readArguments();

        if (rootView == null && getActivity() != null) {
            rootView = createContentView(inflater, container);
            emptyText = (TextView) rootView.findViewById(R.id.video_null);
            emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_video_null);
            refreshLayout = (PullToRefreshStickyListHeadersGridView) rootView.findViewById(R.id.pull_to_refresh_record_grid_view);
            refreshLayout.setVisibility(View.VISIBLE);
            refreshLayout.setOnRefreshListener(this);
            gridView = refreshLayout.getRefreshableView();
            // Two-column grid with a transparent selector and cache hint, and 20 dp spacing in
            // both directions.
            gridView.setNumColumns(2);
            gridView.setCacheColorHint(0);
            gridView.setSelector(new ColorDrawable(0));
            gridView.setHorizontalSpacing(DensityUtils.dip2px(getActivity(), 20));
            gridView.setVerticalSpacing(DensityUtils.dip2px(getActivity(), 20));
            lastDayButton = (ImageView) rootView.findViewById(R.id.tv_last_day);
            nextDayButton = (ImageView) rootView.findViewById(R.id.tv_next_day);
            dateText = (TextView) rootView.findViewById(R.id.tv_choose_date);
            dateSelectBar = (LinearLayout) rootView.findViewById(R.id.rll_date_select_title);
            shareLayout = (LinearLayout) rootView.findViewById(R.id.ll_video_record_social_share);
            downloadLayout = (LinearLayout) rootView.findViewById(R.id.ll_video_record_down_load);
            deleteLayout = (LinearLayout) rootView.findViewById(R.id.ll_video_record_delete);
            bottomBarLayout = (LinearLayout) rootView.findViewById(R.id.ll_video_record_bottom_bar);
            recordAdapter = createAdapter();
            registerAdapterListener();
            gridView.setAdapter(recordAdapter);

            bindListeners();
            // Starts the first query, for the construction day unless the date has already been
            // changed.
            setSelectedDate(this.selectedDate);
        }

        return rootView;
    }

    /**
     * Reads the device, channel, share, authority and parent-index values; absent authority flags
     * default to true, and the share and cloud-storage flags default to false. With no arguments,
     * every field keeps its current value.
     */
    protected void readArguments() {

        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        channelUuid = args.getString("CHANNEL_UUID");
        channelIndex = args.getString("CHANNEL_INDEX");
        deviceSncode = args.getString("DEVICE_SNCODE");
        isShareFrom = args.getBoolean("issharefrom", false);
        hasLocalRecordAuthority = args.getBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY", true);
        hasRecordAuthority = args.getBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", true);
        hasCloudManageAuthority = args.getBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", true);
        cloudStorageNotOpen = getArguments().getBoolean("cloud_storage_not_open", false);
        parentIndex = args.getInt("CLOUD_STORAGE_PARENT_INDEX", 0);
    }

    /**
     * Cancels both request slots so later replies are dropped, then closes any visible dialog.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        cancelPendingRequests();
        dismissDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        saveStateToBundle(outState);
    }

    /**
     * The adapter reports whether all sources are empty, and the empty view follows it.
     */
    @Override
    public void onAllEmptyChanged(boolean visible) {

        setEmptyViewVisible(visible);
    }

    /**
     * Checks the selection against running downloads before confirming. A single selected record
     * that is downloading gets a dialog titled with that task; several records with any conflict
     * get a general conflict dialog; otherwise the normal confirmation appears. An empty selection
     * does nothing.
     */
    protected void deleteSelectedRecords() {
        selectedRecords = getSelectedRecords();
        if (selectedRecords == null) {
            return;
        }
        if (selectedRecords.size() == 0) {
            return;
        } else if (selectedRecords.size() == 1) {
            List<DownloadTask> conflictingTasks = AppSession.getDownloadService().getDownloadingTasks(selectedRecords);
            if (conflictingTasks != null && conflictingTasks.size() != 0) {
                showRecordDeleteDialog(conflictingTasks.get(0));
                return;
            }
        } else {
            List<DownloadTask> conflictingTasks = AppSession.getDownloadService().getDownloadingTasks(selectedRecords);
            if (conflictingTasks != null && conflictingTasks.size() != 0) {
                showDeleteConflictDialog(selectedRecords);
                return;
            }
        }
        showDeleteConfirmDialog(selectedRecords);
    }

    /**
     * Cancel removes the downloading record from selectedRecords and deletes whatever is left, if
     * anything; confirm deletes all of selectedRecords, the downloading record included. This is
     * only called with one selected record, so when the task matches it, cancel leaves an empty
     * list and deletes nothing.
     */
    private void showRecordDeleteDialog(DownloadTask task) {
        dismissDialog();
        alertDialog = new LCAlertDialog.Builder(getActivity()).setTitle(task.getTitle())
                .setMessage((CharSequence) getResources().getString(R.string.play_module_alarm_video_record_delete_msg))
                .setCancelButton(R.string.mobile_common_cancel, new LCAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LCAlertDialog dialog, int which, boolean isChecked) {
                        List<RecordInfo> list = removeRecordFromList(task, selectedRecords);
                        if (list.size() >= 1) {
                            deleteRecords(list);
                        }
                    }
                }).setConfirmButton(R.string.mobile_common_title_del, new LCAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LCAlertDialog dialog, int which, boolean isChecked) {
                        deleteRecords(selectedRecords);
                    }
                }).create();
        alertDialog.show(getFragmentManager(), null);
    }

    /**
     * Matches the task's record id against each record's id. With several matches the last one
     * wins. With none, the object passed to remove is a fresh RecordInfo not taken from the list.
     */
    private List<RecordInfo> removeRecordFromList(DownloadTask task, List<RecordInfo> list) {
        RecordInfo temp = new RecordInfo();
        for (RecordInfo info : list) {
            if (String.valueOf(task.getRecordId()).equals(info.getRecordId())) {
                temp = info;
            }
        }
        list.remove(temp);
        return list;
    }

    /**
     * Warns that some selected records are downloading; confirm deletes all of them, and cancel
     * does nothing further.
     */
    private void showDeleteConflictDialog(final List<RecordInfo> recordInfos) {
        dismissDialog();
        alertDialog = new LCAlertDialog.Builder(getActivity()).setTitle(R.string.common_msg_title)
                .setMessage((CharSequence) getResources().getString(R.string.play_module_delete_all_conflict))
                .setCancelButton(R.string.mobile_common_cancel, new LCAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LCAlertDialog dialog, int which, boolean isChecked) {
                        return;
                    }
                }).setConfirmButton(R.string.mobile_common_title_del, new LCAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LCAlertDialog dialog, int which, boolean isChecked) {

                        deleteRecords(recordInfos);
                    }
                }).create();
        alertDialog.show(getFragmentManager(), null);
    }

    /**
     * Returns a new list, empty when there is no adapter or no selection.
     */
    protected ArrayList<RecordInfo> getSelectedRecords() {
        ArrayList<RecordInfo> files = new ArrayList<RecordInfo>();
        if (null != recordAdapter && recordAdapter.hasSelection()) {
            files.addAll(recordAdapter.getSelectedFiles());
        }
        return files;
    }

    protected boolean isInEditMode() {
        return recordAdapter != null && recordAdapter.isEditMode();
    }

    /**
     * parentIndex, read from CLOUD_STORAGE_PARENT_INDEX, picks the screen to go back to: 0 the
     * host's cloud storage view, 1 its playback tab, 2 the push-event playback tab. Any other
     * index, or a host of a type not listed for that index, leaves the screen as it is.
     */
    public void handleBack() {
        if (parentIndex == 0) {
            if (getActivity() instanceof CCTVMainActivity) {
                ((CCTVMainActivity) getActivity()).showCloudStorage();
            } else if (getActivity() instanceof DoorActivity) {
                ((DoorActivity) getActivity()).showCloudStorage();
            }
        } else if (parentIndex == 1) {
            if (getActivity() instanceof CCTVMainActivity) {
                ((CCTVMainActivity) getActivity()).showPlaybackTab();
            } else if (getActivity() instanceof DoorActivity) {
                ((DoorActivity) getActivity()).showPlaybackTab();
            }
        } else if (parentIndex == 2) {
            if (getActivity() instanceof PushEventsTabActivity) {
                ((PushEventsTabActivity) getActivity()).showPlaybackTab(new int[]{1});
            } else if (getActivity() instanceof DoorPushEventsTabActivity) {
                ((DoorPushEventsTabActivity) getActivity()).showVideoPlayback();
            }
        }
    }

    /**
     * The event is delivered on a background thread, so the adapter update is moved to the UI
     * thread, where readiness is checked again before use; the task's record id is passed to
     * markRecordByStartTime.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRecordDownloadState(RecordDownloadEvent event) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DownloadTask task = event.getTask();
                    if (isFragmentReady()) {
                        if (recordAdapter != null) {
                            recordAdapter.markRecordByStartTime(task.getRecordId());
                            recordAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

    }

    /**
     * Clearing the record cache triggers a reload of the whole day with the wait dialog rather
     * than the pull header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveCloudRecordCache(CloudRecordCacheEvent event) {

        refreshData(false);
    }

    /**
     * Locks the screen to portrait. With no user token, CCTVMainActivity or DoorActivity is sent
     * to its cloud storage login, each with its own argument. When the time-zone offset differs
     * from lastNetworkType, the day is reloaded as a pull refresh and the new offset is stored.
     */
    @Override
    public void onResume() {

        super.onResume();
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (TextUtils.isEmpty(AppSession.getUserService().getToken())) {
            if (getActivity() instanceof CCTVMainActivity) {
                ((CCTVMainActivity) getActivity()).showCloudStorageLogin(3);
            } else if (getActivity() instanceof DoorActivity) {
                ((DoorActivity) getActivity()).showCloudStorageLogin(4);
            }

        }

        if (lastNetworkType != DateFormatter.getTimeZoneOffset()) {
            refreshData(true);
            lastNetworkType = DateFormatter.getTimeZoneOffset();
        }

    }

    /**
     * Back is handled through handleBack, but false is always returned, so the key is never
     * reported as consumed.
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
        }

        return false;
    }

    /**
     * isRefreshing is set here and again inside refreshData, which needs it after stopRefresh has
     * cleared it.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        isRefreshing = true;
        refreshData(true);
    }

    /**
     * Reloads the whole selected day. With immediate, setRefreshing gets true and stopRefresh
     * runs; otherwise a wait dialog is shown. Because stopRefresh clears isRefreshing, it is set
     * to true again afterwards, so the query callbacks replace rows rather than append to them.
     */
    protected void refreshData(boolean immediate) {

        if (checkActivityDetached()) {
            return;
        }

        refreshLayout.setRefreshing(immediate);
        if (immediate) {
            stopRefresh();
        } else {
            showProgress(R.string.common_msg_wait, false);
        }

        cancelPendingRequests();

        if (selectedDate != null) {
            setDayTimeRange(selectedDate);
        }
        recordAdapter.setSelectable(true);

        isRefreshing = true;
        setListLoading(false);
        isDateChanged = true;
        queryPublicRecords(queryStartTime, queryEndTime, deviceSncode, channelIndex, recordType);
    }

    /**
     * Resets the pull state and dismisses any progress dialog; most result paths call it.
     */
    protected void stopRefresh() {
        isRefreshing = false;
        refreshLayout.onRefreshComplete();
        dismissProgress();
    }

    /**
     * Pulling up at the end of the grid loads the next page, with the no-more label used when
     * paging is over.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        loadRecords(true);
    }
}
