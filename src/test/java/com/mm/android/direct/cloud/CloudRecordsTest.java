package com.mm.android.direct.cloud;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cloud.db.DatabaseHelper;
import com.cloud.db.entity.ChannelEntity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mm.Api.CloudCamera;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cloud.cloudpwd.CloudPwdDialogFragment;
import com.mm.android.direct.cloud.cloudpwd.EncryptionConfirmPwdActivity;
import com.mm.android.direct.cloud.playback.PlaybackCloudFragment;
import com.mm.android.direct.cloud.storage.view.CloudStorageFragment;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.utils.ListViewUtils;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.uc.PlayWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import static com.mm.android.direct.commonmodule.smartconfig.SmartConfigTest.assertReachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the app's start: signed in to the cloud account stand-in, the CCTV host's cloud storage
 * page lists the one channel with cloud storage; its records open, the user steps back one day,
 * sees that day's records and plays one; each Back goes one screen back. Encrypted records ask for their password: a wrong
 * one shows the dialog's error and plays nothing, the right one plays.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudRecordsTest {
    private static final String USER = "tester@example.com";
    private static final String CAMERA = "4C0123PAZ00001";
    private final Application app = RuntimeEnvironment.getApplication();
    private CCTVMainActivity host;

    @Before
    public void signIn() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DatabaseHelper.clearHelper();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        StandInDevices.signIn(USER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host = Robolectric.buildActivity(CCTVMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Opens the cloud storage page, the channel's records and the previous day; answers that day's list. */
    private GridView previousDaysRecords(Fragment[] query) throws Exception {
        while (CommonUtils3.isFastClick()) { // the menu's guard keeps the last tap's time, of this test or an earlier one
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        StandInDevices.clickMenu(host, R.id.cctv_menu_list, host.findMenuPosition(8)); // the menu's cloud storage row
        host.getSupportFragmentManager().executePendingTransactions();
        final GridView channels = host.findViewById(R.id.cloud_storage_gv);
        assertTrue(StandInDevices.await(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 1));
        assertEquals(CAMERA, ((ChannelEntity) channels.getAdapter().getItem(0)).getDeviceSN());
        // the page's title button (the host's menu) and the channel's picture can be tapped
        assertReachable(host.findViewById(R.id.title_left_image));
        shadowOf(Looper.getMainLooper()).idle();
        View cell = channels.getChildAt(0).findViewById(R.id.channel_fl);
        assertReachable(cell);
        cell.performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        query[0] = host.getSupportFragmentManager().findFragmentByTag("tag_CloudRecordQueryFragment");
        query[0].getView().findViewById(R.id.tv_last_day).performClick();
        final GridView records = ((PullToRefreshGridView) query[0].getView()
                .findViewById(R.id.pull_to_refresh_record_grid_view)).getRefreshableView();
        assertTrue(StandInDevices.await(() -> records.getAdapter().getCount() == 24));
        return records;
    }

    /** Taps the newest record; answers the play window of the playback screen it opens. */
    private PlayWindow play(GridView records) {
        // the list ignores a tap less than 500 ms after the last one, of this test or an earlier one
        while (ListViewUtils.isFastDoubleClick()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        records.performItemClick(null, 0, 0);
        host.getSupportFragmentManager().executePendingTransactions();
        PlaybackCloudFragment playback = null;
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlaybackCloudFragment) {
                playback = (PlaybackCloudFragment) f;
            }
        }
        return (PlayWindow) playback.getView().findViewById(R.id.playwindow);
    }

    @Test
    public void browsesADayOfCloudRecordsAndPlaysOne() throws Exception {
        Fragment[] query = new Fragment[1];
        GridView records = previousDaysRecords(query);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        assertEquals(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(day.getTime()),
                ((TextView) query[0].getView().findViewById(R.id.tv_choose_date)).getText().toString());
        RecordInfo latest = (RecordInfo) records.getAdapter().getItem(0);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(latest.getStartTime());
        assertEquals(day.get(Calendar.DAY_OF_MONTH), start.get(Calendar.DAY_OF_MONTH));
        assertEquals(23, start.get(Calendar.HOUR_OF_DAY));

        final PlayWindow window = play(records);
        assertTrue(StandInDevices.await(() -> window.isStreamPlayed(0)));
        assertTrue(window.getCamera(0) instanceof CloudCamera);

        // Back leaves the playback for the day's records, then the records for the cloud storage page
        assertEquals(query[0], back());
        assertTrue(back() instanceof CloudStorageFragment);
    }

    /** Presses Back on the host, which stays open; answers the screen shown then. */
    private Fragment back() {
        host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.getSupportFragmentManager().executePendingTransactions();
        assertFalse(host.isFinishing());
        return host.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** The password dialog the playback screen shows, once it is up. */
    private CloudPwdDialogFragment passwordDialog() throws Exception {
        CloudPwdDialogFragment[] dialog = new CloudPwdDialogFragment[1];
        assertTrue(StandInDevices.await(() -> {
            dialog[0] = (CloudPwdDialogFragment) host.getSupportFragmentManager().findFragmentByTag("cloudPwdDialogFragment");
            return dialog[0] != null && dialog[0].isVisible();
        }));
        return dialog[0];
    }

    private static void enter(CloudPwdDialogFragment dialog, String password) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the dialog ignores taps less than 500 ms apart
        ((EditText) dialog.getView().findViewById(R.id.pwd_edit)).setText(password);
        dialog.getView().findViewById(R.id.pwd_confirm_btn).performClick();
    }

    @Test
    public void encryptedRecordsPlayOnlyWithTheirPassword() throws Exception {
        EncryptionConfirmPwdActivity set = Robolectric.buildActivity(EncryptionConfirmPwdActivity.class,
                new Intent(app, EncryptionConfirmPwdActivity.class).putExtra("devSN", CAMERA)).setup().get();
        ((EditText) set.findViewById(R.id.et_input_psw)).setText("Record2026");
        ((EditText) set.findViewById(R.id.et_input_psw_again)).setText("Record2026");
        set.findViewById(R.id.encryption_confirm).performClick();
        assertTrue(StandInDevices.await(set::isFinishing));

        try {
            PlayWindow window = play(previousDaysRecords(new Fragment[1]));
            CloudPwdDialogFragment first = passwordDialog();
            assertEquals(View.GONE, first.getView().findViewById(R.id.cloud_pwd_error_tip).getVisibility());
            enter(first, "Record2027");
            shadowOf(Looper.getMainLooper()).idle();
            CloudPwdDialogFragment again = passwordDialog();
            TextView error = again.getView().findViewById(R.id.cloud_pwd_error_tip);
            assertEquals(View.VISIBLE, error.getVisibility());
            assertEquals(app.getString(R.string.login_psw_error), error.getText().toString());
            assertFalse(window.isStreamPlayed(0));

            enter(again, "Record2026");
            assertTrue(StandInDevices.await(() -> window.isStreamPlayed(0)));
        } finally {
            Easy4IpComponentApi.instance().SetRecordCryptKey(CAMERA, null); // the other tests play unencrypted records
        }
    }
}
