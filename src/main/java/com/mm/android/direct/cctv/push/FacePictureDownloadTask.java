/*
 * Runs on a device session from AsyncLoginTask. doTask first skips a picture already on disk.
 * Otherwise it parses the alarm time and downloads the one-second span starting there, then
 * decodes the file and writes a thumbnail. onPostExecute may put that thumbnail into the view
 * before it reports the code and both paths. A time that cannot be parsed returns -2.
 */
package com.mm.android.direct.cctv.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Fetches the face picture a channel took at an alarm time from the device into filePath, makes a
 * 64 by 64 thumbnail at thumbPath and shows it in the row's image view if the row still shows the
 * same message (its tag). The listener hears 0 for a download, -1 for a picture already there, and
 * the device error otherwise.
 */
public class FacePictureDownloadTask extends AsyncLoginTask {
    private final int fileType;
    private final ImageView thumbnail;
    private final int channel;
    private final String tag;
    private final String imageDir;
    private final String filePath;
    private final String thumbPath;
    private final String time;
    private final FacePictureDownloadListener listener;
    private Bitmap thumb;

    public FacePictureDownloadTask(int fileType, ImageView thumbnail, DeviceInfo deviceInfo, int channel, String tag,
                                   String imageDir, String filePath, String thumbPath, String time,
                                   FacePictureDownloadListener listener) {
        this.mLoginDevice = deviceInfo;
        this.fileType = fileType;
        this.thumbnail = thumbnail;
        this.channel = channel;
        this.tag = tag;
        this.imageDir = imageDir;
        this.filePath = filePath;
        this.thumbPath = thumbPath;
        this.time = time;
        this.listener = listener;
    }

    /**
     * Calendar months count from 0, so 1 is added: MONTH 0 becomes dwMonth 1.
     */
    private static NET_TIME toNetTime(Calendar c) {
        NET_TIME t = new NET_TIME();
        t.dwYear = c.get(Calendar.YEAR);
        t.dwMonth = c.get(Calendar.MONTH) + 1;
        t.dwDay = c.get(Calendar.DAY_OF_MONTH);
        t.dwHour = c.get(Calendar.HOUR_OF_DAY);
        t.dwMinute = c.get(Calendar.MINUTE);
        t.dwSecond = c.get(Calendar.SECOND);
        return t;
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        // Returns before any device call; thumb stays null, so the image view is not touched.
        if (new File(filePath).exists()) {
            return -1;
        }
        new File(imageDir).mkdirs();
        Calendar at = Calendar.getInstance();
        try {
            // The time must match yyyy-MM-dd HH:mm:ss; any other text returns -2 with no download.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
            at.setTime(date);
        } catch (Exception e) {
            return -2;
        }
        // Cloned so at keeps the alarm second; the span runs from at to one second later, e.g.
        // 12:30:05 to 12:30:06.
        Calendar end = (Calendar) at.clone();
        end.add(Calendar.SECOND, 1);
        // A zero return marks failure, and the SDK's last error becomes the result.
        if (INetSDK.DownloadByTimeEx2(loginHandle.handle, channel, fileType, toNetTime(at), toNetTime(end), filePath,
                null, null, -1, null) == 0) {
            return INetSDK.GetLastError();
        }
        Bitmap picture = BitmapFactory.decodeFile(filePath);
        // decodeFile gives null for an unreadable image; then no thumbnail is made, yet the result
        // is still 0.
        if (picture != null) {
            // Forced to 64 by 64 whatever the picture's aspect ratio, without filtering.
            thumb = Bitmap.createScaledBitmap(picture, 64, 64, false);
            // A failed thumbnail write is only logged; thumb is still set, so the view gets it
            // anyway.
            try (FileOutputStream out = new FileOutputStream(thumbPath)) {
                thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // thumb is set only after a fresh download decodes, so the -1, -2 and SDK error paths
        // never change the view.
        if (thumb != null && tag.equals(thumbnail.getTag())) {
            thumbnail.setImageBitmap(thumb);
        }
        if (listener != null) {
            listener.onFacePictureDownloaded(result, filePath, thumbPath);
        }
    }

    public interface FacePictureDownloadListener {
        void onFacePictureDownloaded(int result, String filePath, String thumbPath);
    }
}
