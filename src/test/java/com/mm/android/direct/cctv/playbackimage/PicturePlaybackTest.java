package com.mm.android.direct.cctv.playbackimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cctv.StandInDevice;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.widget.GestureImageView;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListPlaybackActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playback tab's picture page searches the last minute of a channel on the device and shows the picture it downloads. */
@RunWith(RobolectricTestRunner.class)
public class PicturePlaybackTest {

    @Test
    public void aPictureSearchShowsThePictureOfTheRecord() throws Exception {
        PlaybackPictureFragment pictures = openPicture();
        final ImageView source = pictures.getView().findViewById(R.id.source);
        final File pictureDir = pictureDir();
        // the picture is still shown a moment later (the replay icon that follows the last picture is no picture
        // the user saw)
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showsPicture(source, pictureDir));
        for (File picture : pictureDir.listFiles((dir, name) -> name.endsWith(".jpg"))) {
            assertTrue(picture.length() > 0);
        }

        // the picture, the seek bar and the menu lie one under another, each with room to be seen and tapped
        View seekBar = pictures.getView().findViewById(R.id.playBackSeekBar);
        View capture = pictures.getView().findViewById(R.id.menucapture);
        assertTrue(above(source, seekBar) && above(seekBar, capture) && capture.getHeight() > 0);
    }

    /** Snapshot copies the current record's picture into the snapshot folder and tells no failure. */
    @Test
    public void aSnapshotCopiesTheRecordsPicture() throws Exception {
        PlaybackPictureFragment pictures = openPicture();
        tap(pictures, R.id.playBackPlay); // pause, so the picture stays
        for (int i = 0; i < 3; i++) { // the first commit counted a copy done in under a millisecond as failed
            tap(pictures, R.id.menucapture);
        }
        assertNotEquals(pictures.getString(R.string.preview_snapshot_failed), ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "snapshot")
                .listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        File shown = new File(pictureDir(), saved[0].getName());
        assertArrayEquals(Files.readAllBytes(shown.toPath()), Files.readAllBytes(saved[0].toPath()));
    }

    /** In split view Zoom in enlarges the picked cell's picture and Zoom out shrinks it again. */
    @Test
    public void zoomInEnlargesTheCellsPictureAndZoomOutShrinksIt() throws Exception {
        PlaybackPictureFragment pictures = openPicture();
        tap(pictures, R.id.playBackPlay); // pause, so the picture stays
        tap(pictures, R.id.menuswitch);
        GestureImageView cell = pictures.getView().findViewById(R.id.gesture1);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        float before = drawnWidth(cell);
        tap(pictures, R.id.zoomin);
        float zoomed = drawnWidth(cell);
        tap(pictures, R.id.zoomout);
        assertTrue(zoomed > before && drawnWidth(cell) < zoomed);
    }

    /**
     * Reaches the picture page from MainActivity's CCTV host, opens the device's first channel from the empty
     * picture and waits until its first downloaded picture shows.
     */
    private static PlaybackPictureFragment openPicture() throws Exception {
        // the screens' tap guard keeps the last tap in a static, which a fresh app process starts without
        java.lang.reflect.Field lastTap = CommonUtils3.class.getDeclaredField("lastTapTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, 0L);
        StandInDevices.closeSessions();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        StandInDevice.add(INetSDK.setting("password"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CCTVMainActivity host = Robolectric.buildActivity(CCTVMainActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        StandInDevices.clickMenu(host, R.id.cctv_menu_list, host.findMenuPosition(2));
        Fragment tab = host.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // past the tab's double-tap guard
        tab.getView().findViewById(R.id.tag_photo).performClick();
        tab.getChildFragmentManager().executePendingTransactions();
        PlaybackPictureFragment pictures = (PlaybackPictureFragment) tab.getChildFragmentManager()
                .findFragmentById(R.id.fragment_content);

        // the empty picture opens the channel list, whose window is the last minute; the device's first channel
        final ImageView source = pictures.getView().findViewById(R.id.source);
        shadowOf(host).clearNextStartedActivities();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        source.performClick();
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        DeviceListPlaybackActivity list = Robolectric.buildActivity(DeviceListPlaybackActivity.class, request.intent)
                .setup().get();
        ListView tree = list.findViewById(R.id.list_tree);
        // rows: favourites, devices, the stand-in device; tapping the device opens its channels below it
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(tree).performItemClick(2);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(tree).performItemClick(3);
        assertTrue(list.isFinishing());
        shadowOf(host).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        // a downloaded picture shows
        final File pictureDir = pictureDir();
        assertTrue(StandInDevices.await(() -> showsPicture(source, pictureDir)));
        return pictures;
    }

    /**
     * Where the picture page keeps the pictures it downloads: a static of the page, so in the storage of the
     * class's first test.
     */
    private static File pictureDir() throws ReflectiveOperationException {
        java.lang.reflect.Field dir = PlaybackPictureFragment.class.getDeclaredField("PLAYBACK_SNAPSHOT_DIR");
        dir.setAccessible(true);
        return new File((String) dir.get(null));
    }

    /** Taps a control of the picture page past its double-tap guard. */
    private static void tap(Fragment pictures, int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        pictures.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The width the cell draws its picture at. */
    private static float drawnWidth(View cell) {
        final RectF[] drawn = new RectF[1];
        cell.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                drawn[0] = dst;
            }
        });
        return drawn[0].width();
    }

    /** The source shows a bitmap of a downloaded picture's size. */
    private static boolean showsPicture(ImageView source, File pictureDir) {
        File[] pictures = pictureDir.listFiles((dir, name) -> name.endsWith(".jpg"));
        if (pictures == null || pictures.length == 0 || !(source.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap shown = ((BitmapDrawable) source.getDrawable()).getBitmap();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pictures[0].getPath(), bounds);
        return shown != null && bounds.outWidth > 0 && shown.getWidth() == bounds.outWidth
                && shown.getHeight() == bounds.outHeight;
    }

    private static boolean above(View upper, View lower) {
        int[] top = new int[2];
        int[] bottom = new int[2];
        upper.getLocationInWindow(top);
        lower.getLocationInWindow(bottom);
        return upper.isShown() && lower.isShown() && upper.getWidth() > 0 && upper.getHeight() > 0
                && lower.getWidth() > 0 && top[1] + upper.getHeight() <= bottom[1];
    }
}
