package com.mm.android.direct.cloud;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cloud.db.DatabaseHelper;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cctv.devicemanager.view.DeviceManagerSynchronizeFragment;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signed in, the local devices are synchronised to the cloud account; the account stand-in
 * keeps them and the app's next fetch brings them back.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSyncTest {
    private static final String USER = "tester@example.com";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        // Runs AsyncTask work inline on the caller's thread, so fetches started by activity setup
        // finish before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DatabaseHelper.clearHelper();
        StandInDevices.signIn(USER);
    }

    @Test
    public void synchronisedDevicesAreInTheAccountAfterANewFetch() throws Exception {
        // Stored first, so it is expected first in the account's list below.
        StandInDevices.storeDevice(new DeviceInfo(), 0, "Garage");
        DeviceInfo porch = StandInDevices.storeDevice(new DeviceInfo(), 0, "Porch");
        porch.setSn("localhost"); // the stand-in device answers as localhost too: a second address
        DeviceDao2.getInstance().updateDevice(porch);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CCTVMainActivity host = Robolectric.buildActivity(CCTVMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // What the local header's sync control opens; this product hides that header
        // (CommonUtils3.configOem turns the cloud account entry off), so it is opened as it does.
        new DeviceManagerSynchronizeFragment().show(host.getSupportFragmentManager(), "deviceManagerSynchronizeFragment");
        // Built from the app's own resource with the arguments 2 and 0, so the comparison holds in
        // whatever locale the test runs.
        String done = app.getString(R.string.device_manager_synchronize_result, 2, 0);
        // The latest dialog may not exist yet or may lack the message view, so both are
        // null-checked before the text is compared.
        assertTrue(StandInDevices.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.common_alertdialog_msg) != null
                && done.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_alertdialog_msg)).getText().toString())));
        // Confirming dismisses the result dialog before the account's list is read.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alertdialog_confirm).performClick();
        JSONArray kept = new JSONObject(Easy4IpComponentApi.instance().GetLocalDeviceList()).getJSONArray("Devices");
        assertEquals(2, kept.length());
        assertEquals("Garage", kept.getJSONObject(0).getString("deviceName"));

        // on a phone without them, the app's next start fetches them from the account and stores them
        for (DeviceInfo device : DeviceDao2.getInstance().getDevicesByType(0)) {
            // Emptying the local type-0 devices leaves only the account as a source for what the
            // next start stores.
            DeviceDao2.getInstance().deleteDevice(device.getId());
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        List<String> names = new ArrayList<>();
        for (DeviceInfo device : DeviceDao2.getInstance().getDecryptedDevicesByType(0)) {
            // Each entry joins name, user name and password with single spaces, e.g. "Porch admin
            // admin123".
            names.add(device.getDeviceName() + " " + device.getUsername() + " " + device.getPassword());
        }
        // Exact list equality: order, count and the decrypted credentials must all match.
        assertEquals(Arrays.asList("Garage admin admin123", "Porch admin admin123"), names);
    }

    /** Back closes the dialog while the account still holds the first upload; the upload in hand ends without it. */
    @Test
    public void backWhileUploadingClosesTheDialogWithoutACrash() throws Exception {
        StandInDevices.storeDevice(new DeviceInfo(), 0, "Garage");
        StandInDevices.storeDevice(new DeviceInfo(), 0, "Porch");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CCTVMainActivity host = Robolectric.buildActivity(CCTVMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // A copy-on-write list, because the handler may add from the upload thread while the test
        // thread reads.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler appCrash = Thread.getDefaultUncaughtExceptionHandler();
        // Any thread's uncaught exception is recorded here instead of ending the run; the saved
        // handler comes back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            DeviceManagerSynchronizeFragment sync = new DeviceManagerSynchronizeFragment();
            synchronized (Easy4IpComponentApi.instance()) { // the account stand-in answers the first upload after Back
                sync.show(host.getSupportFragmentManager(), "deviceManagerSynchronizeFragment");
                // Idling runs the show transaction, so the dialog exists and its upload has begun
                // before Back.
                shadowOf(Looper.getMainLooper()).idle();
                // Down and then up are both sent, since a dialog acts on Back once the key is
                // released after a tracked press.
                sync.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                sync.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(sync.isAdded());
            }
            // The upload thread is private to the fragment and is read by reflection so the test
            // can wait for it.
            java.lang.reflect.Field upload = DeviceManagerSynchronizeFragment.class.getDeclaredField("syncThread");
            upload.setAccessible(true);
            ((Thread) upload.get(sync)).join(10000);
            // Runs whatever the ended upload posted to the main thread, where a crash from the
            // closed dialog would surface.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(appCrash);
        }
    }
}
