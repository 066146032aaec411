/*
 * Feeds a sticky-header grid of playback recordings drawn from three sources: public cloud,
 * private cloud and local. addRecords sorts each incoming batch newest-first, wraps each entry in
 * a CloudRecord tagged with its source, appends it to the shared list and adds to that source's
 * counter. It also flags public cloud rows whose mp4 already sits in the download folder. The
 * per-source counters drive the emptiness queries and callback notifications, and each removal
 * method drops one source and resets its counter. In edit mode only public cloud rows can be
 * selected, tracked by record id in selectedMap, while getView hides the other rows and loads
 * thumbnails decrypted with the device's cloud password.
 */
package com.mm.android.direct.cloud.storage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.db.dao.DeviceDao;
import com.mm.android.session.AppSession;
import com.mm.android.direct.cloud.storage.model.CloudRecord;
import com.mm.android.direct.cloud.storage.model.CloudRecord.RecordSource;
import com.mm.android.direct.cloud.storage.util.EncryptedImageDownloader;
import com.mm.android.direct.cloud.storage.util.StorageFileUtils;
import com.mm.android.direct.commonmodule.widget.CornerRectImageView;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.sticky.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.mm.android.mobilecommon.utils.AppLogger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class VideoPlaybackAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private LayoutInflater inflater;
    /**
     * View-tag key holding the URL last loaded into a thumbnail, so a recycled view bound to the
     * same URL is not reloaded.
     */
    private final int imageUrlTagKey = R.id.play_module_image_url;
    /**
     * View-tag key holding the password used for the last public cloud thumbnail load; a different
     * current password forces a reload.
     */
    private final int passwordTagKey = R.id.play_module_password;
    /**
     * While true, getView shows selection state and hides rows that are not public cloud;
     * setEditMode keeps it in step with the callback.
     */
    private boolean editMode = false;
    /**
     * When true, getView adds every public cloud row it draws to selectedMap, so the selection
     * fills in as rows are bound.
     */
    private boolean selectAll = false;
    private boolean selectable = true;
    /**
     * Keys are record ids of selected public cloud rows; values are only ever true, because
     * toggleSelection removes a key instead of storing false.
     */
    private HashMap<String, Boolean> selectedMap = new HashMap<String, Boolean>();

    /**
     * Per-source counts kept by addRecords and the removal methods rather than recomputed from
     * records, so each change to the list must also update its counter.
     */
    private int publicCount = 0;
    private int privateCount = 0;
    private int localCount = 0;

    /**
     * Null until the first non-empty addRecords and again after either clear method, which is why
     * most readers check for null first.
     */
    private List<CloudRecord> records;

    private Context context;
    private AdapterCallback callback;
    /**
     * Built on first use by getDisplayOptions and used for thumbnails that are not from the public
     * cloud.
     */
    private DisplayImageOptions lazyDisplayOptions;
    private final int groupTagKey = 12345;
    private DisplayImageOptions defaultOptions;
    private String deviceSn;
    /**
     * Source of the decryption key for public cloud thumbnails; read from the device database,
     * falling back to the serial when none is stored.
     */
    private String password;

    /**
     * Reads the cloud password once here, so a later change only takes effect after
     * refreshPassword.
     */
    @SuppressLint("SimpleDateFormat")
    public VideoPlaybackAdapter(Context context, String deviceSn) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.deviceSn = deviceSn;
        defaultOptions = createDisplayOptions();
        password = getCloudPassword(deviceSn);
    }

    /**
     * RGB_565 stores two bytes per pixel instead of four; one lock placeholder covers loading,
     * empty-URI and failure, and images are cached in memory and on disk.
     */
    private DisplayImageOptions createDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.cloudstorage_body_lock_bg)
                .showImageForEmptyUri(R.drawable.cloudstorage_body_lock_bg)
                .showImageOnFail(R.drawable.cloudstorage_body_lock_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    public void setCallback(AdapterCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns without callbacks or redraw on a null or empty batch. Sorting mutates the caller's
     * list, and the batch is appended after existing rows, so the list is ordered newest-first
     * only within each batch.
     */
    public void addRecords(List<RecordInfo> recordFiles, RecordSource type) {
        if (recordFiles == null || recordFiles.isEmpty()) {
            return;
        }
        if (records == null) {
            records = new ArrayList<>();
        }
        List<CloudRecord> recordList = new ArrayList<>();
        Collections.sort(recordFiles, new Comparator<RecordInfo>() {
            // Newest records first
            private int compareByStartTimeDesc(RecordInfo lhs, RecordInfo rhs) {
                // A later start time returns -1 so it sorts first; start times 100, 300, 200 come
                // out as 300, 200, 100.
                if (lhs.getStartTime() > rhs.getStartTime()) {
                    return -1;
                }
                if (lhs.getStartTime() == rhs.getStartTime()) {
                    return 0;
                }
                return 1;
            }

            @Override
            public int compare(RecordInfo lhs, RecordInfo rhs) {
                return compareByStartTimeDesc(lhs, rhs);
            }
        });
        int count = 0;
        for (RecordInfo recordFile : recordFiles) {
            CloudRecord record = new CloudRecord();
            record.setSource(type);
            record.setRecord(recordFile);
            recordList.add(record);
            count++;
        }
        // Counters are updated before the callbacks below so that they report the new totals.
        records.addAll(recordList);
        addCount(type, count);

        if (callback != null) {
            callback.onPublicEmptyChanged(getPublicCount() == 0);
            callback.onAllEmptyChanged(isAllEmpty());
        }
        // Mark public cloud records whose video file is already downloaded
        ArrayList<String> fileList = StorageFileUtils.listFilesWithSuffix(AppSession.getAppConfig().getDownloadPath(), ".mp4");
        // Rescans every row, not just the new batch, so earlier public rows whose files have since
        // appeared are flagged too; flags are only set here, never cleared.
        for (CloudRecord record : records) {
            if (record.getSource() == RecordSource.PublicCloudRecord) {
                RecordInfo recordInfo = record.getRecord();
                // The expected name comes from the device id, "C" and the start time, using the
                // first entry of the returned array; a null fileList marks nothing.
                String fileName = StorageFileUtils.toFileName(StorageFileUtils.getFileNames(recordInfo.getDeviceId(), "C", recordInfo.getStartTime())[0]);
                if (fileList != null && fileList.contains(fileName)) {
                    record.setDownloaded(true);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * A source outside the three known values leaves every counter unchanged.
     */
    private void addCount(RecordSource type, int count) {
        if (type == RecordSource.PublicCloudRecord) {
            publicCount += count;
        } else if (type == RecordSource.PrivateCloudRecord) {
            privateCount += count;
        } else if (type == RecordSource.LocalRecord) {
            localCount += count;
        }
    }

    /**
     * Collecting matches first and then calling removeAll avoids the
     * ConcurrentModificationException that removing inside the for-each would throw. No callbacks
     * fire here; notifyCountChanged can report the new emptiness.
     */
    public void removeLocalRecords() {
        if (records == null) {
            return;
        }
        List<CloudRecord> cloudRecordDeleted = new ArrayList<>();
        for (CloudRecord record : records) {
            if (record.getSource() == RecordSource.LocalRecord) {
                cloudRecordDeleted.add(record);
            }
        }
        records.removeAll(cloudRecordDeleted);
        resetLocalCount();
        notifyDataSetChanged();
    }

    private void resetLocalCount() {
        localCount = 0;
    }

    /** Removes the public cloud rows, the only selectable ones, so their selection goes too. */
    public void removePublicRecords() {
        if (records == null) {
            return;
        }
        List<CloudRecord> cloudRecordDeleted = new ArrayList<>();
        for (CloudRecord record : records) {
            if (record.getSource() == RecordSource.PublicCloudRecord) {
                cloudRecordDeleted.add(record);
            }
        }
        records.removeAll(cloudRecordDeleted);
        // Same effect as resetPublicCount, done inline.
        publicCount = 0;
        selectedMap.clear();
        notifyDataSetChanged();
    }

    /**
     * Mirrors removeLocalRecords for private cloud rows; selection is untouched because those rows
     * are never selected.
     */
    public void removePrivateRecords() {
        if (records == null) {
            return;
        }
        List<CloudRecord> cloudRecordDeleted = new ArrayList<>();
        for (CloudRecord record : records) {
            if (record.getSource() == RecordSource.PrivateCloudRecord) {
                cloudRecordDeleted.add(record);
            }
        }
        records.removeAll(cloudRecordDeleted);
        resetPrivateCount();
        notifyDataSetChanged();
    }

    private void resetPrivateCount() {
        privateCount = 0;
    }

    /**
     * Does nothing when the mode is unchanged, so onEditModeChanged fires only on real
     * transitions. Leaving clears the selection and selectAll; entering keeps any existing
     * selection.
     */
    public void setEditMode(boolean edit) {
        if (edit && editMode) {
            return;
        }
        if (!edit && !editMode) {
            return;
        }
        if (!edit) {
            selectedMap.clear();
            selectAll = false;
        }
        editMode = edit;
        if (callback != null) {
            callback.onEditModeChanged(editMode);
        }
        notifyDataSetChanged();
    }

    private void resetPublicCount() {
        publicCount = 0;
    }

    /**
     * Returns null when there is no list; an out-of-range position throws from List.get.
     */
    public RecordInfo getRecordFile(int position) {
        if (records == null) {
            return null;
        }
        return records.get(position).getRecord();
    }

    /**
     * An id that was never selected, or was toggled off and removed, reads as false.
     */
    public boolean isSelected(String key) {
        if (selectedMap == null) {
            return false;
        } else if (selectedMap == null || !selectedMap.containsKey(key)) {
            return false;
        } else {
            return selectedMap.get(key);
        }
    }

    /**
     * Does nothing when records is already null, so no callbacks fire twice. Nulling the list
     * makes getCount return 0 and lets the next addRecords start a new one. Listeners then hear
     * public empty, all empty and zero selected.
     */
    public void clearRecords() {
        if (records == null) {
            return;
        }
        records.clear();
        records = null;
        if (selectedMap != null) {
            selectedMap.clear();
        }
        resetPublicCount();
        resetPrivateCount();
        resetLocalCount();
        if (callback != null && selectedMap != null) {
            callback.onPublicEmptyChanged(getPublicCount() == 0);
            callback.onAllEmptyChanged(isAllEmpty());
            callback.onSelectedCountChanged(selectedMap.size());
        }
        notifyDataSetChanged();
    }

    /**
     * Performs the same reset as clearRecords but skips onAllEmptyChanged and
     * notifyDataSetChanged, leaving the redraw to the caller.
     */
    public void clearRecordsQuietly() {
        if (records == null) {
            return;
        }
        records.clear();
        records = null;
        if (selectedMap != null) {
            selectedMap.clear();
        }
        resetPublicCount();
        resetPrivateCount();
        resetLocalCount();

        if (callback != null) {
            callback.onPublicEmptyChanged(getPublicCount() == 0);
            if (selectedMap != null) {
                callback.onSelectedCountChanged(selectedMap.size());
            }
        }
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Only public cloud rows change the selection, yet selectAll is recomputed and callbacks fire
     * for any position. With 3 public rows, selecting the third gives 3 >= 3, so selectAll becomes
     * true; removing one drops it back to false.
     */
    public void toggleSelection(int position) {
        RecordInfo recordFile = getRecordFile(position);
        if (records == null) {
            return;
        }
        if (selectedMap == null) {
            return;
        }
        if (recordFile != null) {
            CloudRecord record = records.get(position);
            if (record.getSource() == RecordSource.PublicCloudRecord) {
                if (selectedMap.containsKey(recordFile.getId())) {
                    selectedMap.remove(recordFile.getId());
                } else {
                    selectedMap.put(recordFile.getId(), true);
                }
            }
        }
        selectAll = selectedMap.size() >= getPublicCount();
        if (callback != null) {
            callback.onSelectedCountChanged(selectedMap.size());
            callback.onSelectAllChanged(selectAll);
        }
        notifyDataSetChanged();
    }

    public boolean hasSelection() {
        return selectedMap.size() > 0;
    }

    /**
     * For each selected id, scans for the first public row with that id; results follow HashMap
     * key order rather than grid order, and ids no longer in the list are skipped.
     */
    public ArrayList<RecordInfo> getSelectedFiles() {
        if (records == null || selectedMap == null) {
            return new ArrayList<>();

        }
        ArrayList<RecordInfo> recordFiles = new ArrayList<RecordInfo>();
        for (String key : selectedMap.keySet()) {
            for (CloudRecord record : records) {
                if (record.getSource() == RecordSource.PublicCloudRecord) {
                    if (key.equals(record.getRecord().getId())) {
                        recordFiles.add(record.getRecord());
                        break;
                    }
                }
            }
        }
        return recordFiles;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public int getPublicCount() {
        return publicCount;
    }

    public int getPrivateCount() {
        return privateCount;
    }

    public int getLocalCount() {
        return localCount;
    }

    @Override
    public int getCount() {
        if (records == null) {
            return 0;
        }
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecordFile(position);
    }

    /**
     * The position is used as the id, so ids shift when rows are removed or added ahead of them.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The source ordinal is the view type, so it must stay below the 3 returned by
     * getViewTypeCount; positions outside the list give -1.
     */
    @Override
    public int getItemViewType(int position) {

        if (records == null || position >= (records == null ? 0 : records.size()) || position < 0) {
            return -1;
        }
        CloudRecord record = records.get(position);
        return record.getSource().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Every source uses one layout, and the holder is cached in the view tag. Because views are
     * recycled, every branch below must reset the visibility and alpha it changes.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int curViewType = getItemViewType(position);
        GridViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new GridViewHolder();
            convertView = inflater.inflate(R.layout.play_module_item_video_playback_grid, null);
            viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
            viewHolder.durationText = (TextView) convertView.findViewById(R.id.txt_video_duration);
            viewHolder.startTimeText = (TextView) convertView.findViewById(R.id.txt_video_start_time);
            viewHolder.checkedIcon = (ImageView) convertView.findViewById(R.id.photo_checked);
            viewHolder.downloadedIcon = (ImageView) convertView.findViewById(R.id.downloaded_icon);
            viewHolder.thumbnail = (CornerRectImageView) convertView.findViewById(R.id.img_pic);
            viewHolder.thumbnail.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GridViewHolder) convertView.getTag();
        }
        AppLogger.debug("VideoPlaybackAdapter getView()", "position:" + position + "========type:" + curViewType);
        RecordInfo record = getRecordFile(position);
        CloudRecord cloudRecord = getRecord(position);
        viewHolder.durationText.setText(formatDuration(record));
        viewHolder.startTimeText.setText(formatStartTime(record));


        if (cloudRecord != null && record != null) {
            String imgUrl = record.getPictureUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                // Reload the thumbnail only when its URL or the decryption password changed
                if (isPasswordChanged(viewHolder, password) || isImageUrlChanged(viewHolder, imgUrl)) {
                    // The URL is tagged before loading starts, so a rebind with the same URL and
                    // password skips the load.
                    viewHolder.thumbnail.setTag(imageUrlTagKey, imgUrl);
                    // Public cloud thumbnails are decrypted with a key derived from the password,
                    // and that password is tagged on the view. Other sources pass only the device
                    // serial to the downloader.
                    if (record.getStorageLocation().equals(RecordInfo.StorageLocation.PublicCloud)) {
                        viewHolder.thumbnail.setTag(passwordTagKey, password);
                        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
                        ImageLoader.getInstance().init(config);
                        ImageLoader.getInstance().displayImage(imgUrl, viewHolder.thumbnail, defaultOptions,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        // This runs asynchronously after loading, when the list
                                        // may have changed, so the position is bounds-checked
                                        // before the row is marked loaded.
                                        if (records != null && records.size() != 0 && position < records.size() && position >= 0) {
                                            CloudRecord record = records.get(position);
                                            record.setLoaded(true);
                                        }
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                    }
                                },
                                new EncryptedImageDownloader(
                                        EncryptedImageDownloader.deriveKey(password), deviceSn));
                    } else {
                        ImageLoader.getInstance().displayImage(imgUrl, viewHolder.thumbnail, getDisplayOptions(),
                                new EncryptedImageDownloader(deviceSn));
                    }
                }
            }

            // In edit mode, public rows show the check icon and dim to 0.66 when selected, while
            // every other source's root is set to GONE.
            if (isEditMode()) {
                if (curViewType == RecordSource.PublicCloudRecord.ordinal()) {
                    viewHolder.checkedIcon.setAlpha(1.0f);
                    if (selectAll) {
                        selectedMap.put(record.getId(), true);
                        viewHolder.checkedIcon.setVisibility(View.VISIBLE);
                        viewHolder.thumbnail.setAlpha(0.66f);
                    } else {
                        viewHolder.checkedIcon.setVisibility(isSelected(record.getId()) ? View.VISIBLE : View.GONE);
                        viewHolder.thumbnail.setAlpha(isSelected(record.getId()) ? 0.66f : 1.0f);
                    }
                } else {
                    viewHolder.rootLayout.setVisibility(View.GONE);
                }
            } else {
                // Leaving edit mode restores rows hidden earlier, since a recycled view may still
                // be GONE.
                if (curViewType != RecordSource.PublicCloudRecord.ordinal()) {
                    viewHolder.rootLayout.setVisibility(View.VISIBLE);
                }
                viewHolder.checkedIcon.setVisibility(View.GONE);
                viewHolder.thumbnail.setAlpha(1.0f);
            }
            // Set on every bind, so a recycled view never keeps another row's downloaded icon.
            viewHolder.downloadedIcon.setVisibility(cloudRecord.isDownloaded() ? View.VISIBLE : View.GONE);
            String objTag = (String) parent.getTag(groupTagKey);
        }
        return convertView;
    }

    /**
     * Formats the start time in the device's time zone as HH:mm:ss; a null record gives an empty
     * label.
     */
    private String formatStartTime(RecordInfo record) {
        if (record == null) {
            return "";
        }
        Date startTime = new Date(record.getStartTime());
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return format.format(startTime);
    }

    /**
     * Truncates to whole seconds: 125000 ms becomes 125 s, which is 2 min 5 s and shows 02'05";
     * 42000 ms shows 42".
     */
    private String formatDuration(RecordInfo record) {
        if (record == null) {
            return "";
        }
        long seconds = (record.getEndTime() - record.getStartTime()) / 1000L;
        long minutes = seconds / 60L;
        long remainSeconds = seconds % 60L;
        String format;
        Object[] args;
        if (minutes > 0L) {
            format = "%02d'%02d\"";
            args = new Object[]{minutes, remainSeconds};
        } else {
            format = "%02d\"";
            args = new Object[]{remainSeconds};
        }
        return String.format(format, args);
    }

    /**
     * Also true when no URL has been tagged yet, so a freshly inflated view always loads.
     */
    private boolean isImageUrlChanged(GridViewHolder viewHolder, String imgUrl) {
        return viewHolder.thumbnail.getTag(imageUrlTagKey) == null || !imgUrl.equals(viewHolder.thumbnail.getTag(imageUrlTagKey));
    }

    /**
     * Falls back to the device id when the stored cloud password is empty, so the key derivation
     * always gets a non-empty value.
     */
    private String getCloudPassword(String deviceId) {
        String password = DeviceDao.getInstance(context, AppSession.getInstance().getUsername(3)).getDeviceBySN(deviceId)
                .getCloudFreePwd();
        return TextUtils.isEmpty(password) ? deviceId : password;
    }

    /**
     * Also true when no password has been tagged, as on a fresh view.
     */
    private boolean isPasswordChanged(GridViewHolder viewHolder, String password) {
        return viewHolder.thumbnail.getTag(passwordTagKey) == null || !password.equals(viewHolder.thumbnail.getTag(passwordTagKey));
    }

    /**
     * Returns null when the list is null; otherwise it is bounded like getRecordFile.
     */
    private CloudRecord getRecord(int position) {
        return records == null ? null : records.get(position);
    }

    public boolean isPublicEmpty() {
        return publicCount == 0;
    }

    public boolean isPrivateEmpty() {
        return privateCount == 0;
    }

    public boolean isLocalEmpty() {
        return localCount == 0;
    }

    /**
     * Counts only private cloud and local rows; public rows do not affect the result.
     */
    public boolean isCloudEmpty() {
        return privateCount + localCount == 0;
    }

    public boolean isAllEmpty() {
        return publicCount + privateCount + localCount == 0;
    }

    /**
     * Does not redraw; the new password applies on the next bind, where isPasswordChanged sees the
     * difference.
     */
    public void refreshPassword() {
        this.password = getCloudPassword(deviceSn);
    }

    /**
     * Lets callers report emptiness after removal methods, which fire no callbacks of their own.
     */
    public void notifyCountChanged() {
        if (callback != null) {
            callback.onAllEmptyChanged(isAllEmpty());
        }
        notifyDataSetChanged();
    }

    /**
     * Child views of one grid cell, looked up once at inflation and reused through the view tag.
     */
    static class GridViewHolder {
        RelativeLayout rootLayout;
        TextView durationText;
        TextView startTimeText;
        ImageView checkedIcon;
        ImageView downloadedIcon;
        CornerRectImageView thumbnail;
    }

    static class HeaderViewHolder {
        TextView timeText;
    }

    /**
     * Recycles the header view through its tag, like getView, and labels it with the hour of the
     * row at this position.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        HeaderViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.play_module_query_record_list_header_item, null);
            holder = new HeaderViewHolder();
            holder.timeText = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        holder.timeText.setText(formatHeaderTime(position));
        return convertView;
    }

    /**
     * Truncates the start time to the hour in the device time zone, so rows in the same hour share
     * a header; 14:37:12 maps to the epoch millis of 14:00:00.000 that day.
     */
    @Override
    public long getHeaderId(int position) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getRecordFile(position).getStartTime());
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    /**
     * Applies the same hour truncation as getHeaderId so the label matches the grouping; 14:37
     * shows "14:00".
     */
    private String formatHeaderTime(int position) {
        Calendar startTime = Calendar.getInstance();
        startTime.setTimeInMillis(getRecordFile(position).getStartTime());
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.SECOND, 0);
        startTime.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return format.format(startTime.getTime());
    }

    /**
     * Compares the decimal string of recordId with each row's getRecordId and marks every match as
     * downloaded; it does not call notifyDataSetChanged.
     */
    public void markRecordByStartTime(long recordId) {
        if (records == null) {
            return;
        }
        if (records.size() == 0) {
            return;
        }
        for (CloudRecord record : records) {
            if (record == null) {
                continue;
            }
            if (String.valueOf(recordId).equals(record.getRecord().getRecordId())) {
                record.setDownloaded(true);
            }
        }
    }

    /**
     * Built once and reused, with the same settings as createDisplayOptions but as a separate
     * instance.
     */
    public DisplayImageOptions getDisplayOptions() {
        if (lazyDisplayOptions == null) {
            lazyDisplayOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.cloudstorage_body_lock_bg)
                    .showImageForEmptyUri(R.drawable.cloudstorage_body_lock_bg)
                    .showImageOnFail(R.drawable.cloudstorage_body_lock_bg)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }
        return lazyDisplayOptions;
    }

}
