/*
 * Exercises a device's function screen, both for a local camera added by IP and for cloud devices
 * of a signed-in account. The static block sets the cloud.account.settings property before any
 * test in the class runs. deviceList searches the view tree and records the found row in
 * deviceRow. functions signs in, runs MainActivity so the account's devices are fetched, and opens
 * DeviceFunctionActivity for one serial. share drives the add-share screen. The tests cover
 * editing and deleting, share counts and self-sharing, the share field's readability, linking a
 * chime with its tone, and chime volume.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.bean.ConnectBellInfo;
import com.cloud.bean.RingsInfo;
import com.cloud.db.DatabaseHelper;
import com.cloud.db.dao.DeviceDao;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cctv.devicemanager.view.DeviceAboutRingActivity;
import com.mm.android.direct.cctv.devicemanager.view.DeviceAddRingActivity;
import com.mm.android.direct.cctv.devicemanager.view.DeviceAddShareActivity;
import com.mm.android.direct.cctv.devicemanager.view.DeviceFunctionActivity;
import com.mm.android.direct.cctv.devicemanager.view.DeviceRingSoundConfigActivity;
import com.mm.android.direct.cctv.devicemanager.view.DeviceRingVolumeConfigActivity;
import com.mm.android.direct.cctv.devicemanager.view.DeviceShareListActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.session.AppSession;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.login.session.DeviceLoginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A camera's function list opened from the device tab leads to the editor and deletes the
 * camera; a cloud camera is shared with another account, not with its own.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFunctionTest {
    static { // the cloud account with a door bell and a chime
        // Set in a static initializer, so the property is in place before any test code reads it.
        System.setProperty("cloud.account.settings", "src/test/resources/cloud-account-bells.properties");
    }

    /** The list under view that shows a device, and its row. */
    private static int[] deviceRow;

    /**
     * Depth-first search. An AdapterView with an adapter is checked row by row before its
     * children, and the first DeviceInfo whose id is zero or more wins. As a side effect, {row,
     * id} is stored in deviceRow. Returns null when no such list is under view.
     */
    private static AdapterView<?> deviceList(View view) {
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            android.widget.Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Rows whose DeviceInfo id is negative are passed over.
                if (adapter.getItem(i) instanceof DeviceInfo && ((DeviceInfo) adapter.getItem(i)).getId() >= 0) {
                    deviceRow = new int[]{i, ((DeviceInfo) adapter.getItem(i)).getId()};
                    return (AdapterView<?>) view;
                }
            }
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = deviceList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void functionListOpensTheEditorAndDeletesTheDevice() throws Exception {
        DeviceDetailActivity add = DeviceManagerTest.openAddByIp();
        DeviceManagerTest.submit(add, "Front door", INetSDK.setting("address"), INetSDK.setting("password"));
        DeviceManagerTest.await(add::isFinishing);
        DeviceLoginHelper.getInstance().logoutDevice(DeviceDao2.getInstance().getDevicesByType(0).get(0).getId());
        final CCTVMainActivity cctv = Robolectric.buildActivity(CCTVMainActivity.class).setup().get();
        // with a device stored, the preview opens its first-use guide 200 ms after it starts
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // Switches to the page at findMenuPosition(3), where the device list is searched for.
        cctv.switchPage(cctv.findMenuPosition(3), 0);
        AdapterView<?> list = DeviceManagerTest.await(() -> deviceList(cctv.getWindow().getDecorView()));
        // deviceRow is only read after deviceList has returned a list, because that call is what
        // fills it.
        int row = deviceRow[0];
        final int deviceId = deviceRow[1];
        // the row and the function screen name the camera as it was typed
        assertEquals("Front door", ((TextView) list.getAdapter().getView(row, null, list)
                .findViewById(R.id.device_item_desc)).getText().toString());
        // The click passes a freshly built row view, with the row as both position and id; it must
        // start DeviceFunctionActivity for a result.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent open = shadowOf(cctv).getNextStartedActivityForResult().intent;
        assertEquals(DeviceFunctionActivity.class.getName(), open.getComponent().getClassName());

        DeviceFunctionActivity<?> functions = Robolectric.buildActivity(DeviceFunctionActivity.class, open).setup().get();
        assertEquals("Front door", ((TextView) functions.findViewById(R.id.title_center)).getText().toString());
        // a local camera: preview and remote config, no cloud sharing
        assertEquals(View.VISIBLE, functions.findViewById(R.id.device_function_start_preview).getVisibility());
        assertEquals(View.VISIBLE, functions.findViewById(R.id.device_function_cloud_remote_config).getVisibility());
        assertEquals(View.GONE, functions.findViewById(R.id.device_function_share).getVisibility());

        // a camera is edited in the camera editor
        functions.findViewById(R.id.device_function_edit).performClick();
        // Editing must start DeviceDetailActivity, the same editor used to add the camera.
        assertEquals(DeviceDetailActivity.class.getName(),
                shadowOf(functions).getNextStartedActivityForResult().intent.getComponent().getClassName());

        functions.findViewById(R.id.device_function_delete).performClick();
        // Confirming the delete dialog finishes the screen at once, but the record is removed
        // later, so its absence is awaited.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alertdialog_confirm).performClick();
        assertTrue(functions.isFinishing());
        DeviceManagerTest.await(() -> DeviceDao2.getInstance().getDeviceById(deviceId) == null);
    }

    /** Types an account on the add-share screen and confirms it. */
    private static DeviceAddShareActivity<?> share(DeviceShareListActivity<?> list, String account) {
        // The title's right image on the share list starts the add-share screen.
        list.findViewById(R.id.title_right_image).performClick();
        DeviceAddShareActivity<?> add = Robolectric.buildActivity(DeviceAddShareActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.device_function_add_share_edittext)).setText(account);
        add.findViewById(R.id.title_right_text).performClick();
        // A confirmation dialog is only expected for another account; for the signed-in account
        // itself no dialog is clicked, and the caller checks for a toast instead.
        if (!account.equals(AppSession.getAccountProvider().getAccount())) {
            ShadowDialog.getLatestDialog().findViewById(R.id.common_alertdialog_confirm).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return add;
    }

    /** Signs in to the cloud account, lets the app fetch its devices and opens the function list of the one with the serial. */
    private static DeviceFunctionActivity<?> functions(String sn) throws Exception {
        // AsyncTasks run on the calling thread, so the device fetch and the screens' tasks finish
        // inside the calls that start them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DatabaseHelper.clearHelper();
        String user = "tester@example.com";
        StandInDevices.signIn(user);
        Robolectric.buildActivity(MainActivity.class).setup(); // fetches the account's devices
        shadowOf(Looper.getMainLooper()).idle();
        // The device is read from the signed-in account's database by serial and passed as the
        // "device" extra.
        DeviceInfo device = DeviceDao.getInstance(RuntimeEnvironment.getApplication(), user).getDeviceBySN(sn).toDevice();
        return Robolectric.buildActivity(DeviceFunctionActivity.class, new Intent().putExtra("device", device)).setup().get();
    }

    @Test
    public void aCloudCameraIsSharedWithAnotherAccountButNotItsOwn() throws Exception {
        DeviceFunctionActivity<?> functions = functions("4C0123PAZ00001");
        String user = AppSession.getAccountProvider().getAccount();
        functions.findViewById(R.id.device_function_share).performClick();
        ActivityController<DeviceShareListActivity> shares = Robolectric.buildActivity(DeviceShareListActivity.class,
                shadowOf(functions).getNextStartedActivityForResult().intent).setup();
        TextView count = shares.get().findViewById(R.id.share_shared_user);
        // Before any share, the count text must end with "(0/6)"; after one share to another
        // account, it must end with "(1/6)".
        assertTrue(DeviceManagerTest.await(() -> count.getText().toString().endsWith("(0/6)")));

        DeviceAddShareActivity<?> own = share(shares.get(), user);
        // Sharing to the signed-in account must give the not-to-self toast.
        assertEquals(own.getString(R.string.device_function_add_share_not_to_self), ShadowToast.getTextOfLatestToast());
        assertTrue(share(shares.get(), "friend@example.com").isFinishing());
        // The share list is paused and resumed before its count is read again.
        shares.pause().resume();
        assertTrue(DeviceManagerTest.await(() -> count.getText().toString().endsWith("(1/6)")));
    }

    /** The account typed to share with stays readable when the user taps the field's right end (twice). */
    @Test
    public void theShareAccountStaysReadableWhenItsFieldIsTapped() throws Exception {
        DeviceFunctionActivity<?> functions = functions("4C0123PAZ00001");
        functions.findViewById(R.id.device_function_share).performClick();
        DeviceShareListActivity<?> shares = Robolectric.buildActivity(DeviceShareListActivity.class,
                shadowOf(functions).getNextStartedActivityForResult().intent).setup().get();
        shares.findViewById(R.id.title_right_image).performClick();
        DeviceAddShareActivity<?> add = Robolectric.buildActivity(DeviceAddShareActivity.class,
                shadowOf(shares).getNextStartedActivity()).setup().visible().get();
        EditText field = add.findViewById(R.id.device_function_add_share_edittext);
        field.setText("friend@example.com");
        // The taps land 5 px left of the right padding edge, at mid-height. Two full down and up
        // pairs are sent, and after them the field must not be using a password transformation.
        float x = field.getWidth() - field.getPaddingRight() - 5, y = field.getHeight() / 2f;
        for (int tap = 0; tap < 2; tap++) {
            field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            field.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        }
        assertTrue(!(field.getTransformationMethod() instanceof PasswordTransformationMethod));
    }

    @Test
    public void aChimeLinkedToADoorBellIsListedAndItsToneIsKept() throws Exception {
        DeviceFunctionActivity<?> functions = functions("6J0123PAZ00006");
        functions.findViewById(R.id.device_function_about_ring).performClick();
        ActivityController<DeviceAboutRingActivity> rings = Robolectric.buildActivity(DeviceAboutRingActivity.class,
                shadowOf(functions).getNextStartedActivity()).setup();
        ListView linked = rings.get().findViewById(R.id.device_function_ring_list);
        // Waits until the linked list has an adapter, then requires it to hold 0 bells.
        assertEquals(0, (int) DeviceManagerTest.await(() -> linked.getAdapter() == null ? null : linked.getAdapter().getCount()));

        rings.get().findViewById(R.id.device_function_ring_add_ring).performClick();
        DeviceAddRingActivity<?> add = Robolectric.buildActivity(DeviceAddRingActivity.class,
                shadowOf(rings.get()).getNextStartedActivity()).setup().get();
        ListView chimes = add.findViewById(R.id.device_function_add_ring_list);
        assertEquals(1, chimes.getAdapter().getCount()); // only the chime can ring for a bell
        // The one chime row is picked and confirmed, and the add screen must finish.
        chimes.getAdapter().getView(0, null, chimes).findViewById(R.id.rings_list_rl).performClick();
        add.findViewById(R.id.title_right_text).performClick();
        DeviceManagerTest.await(add::isFinishing);

        rings.pause().resume(); // the list is asked for again on return
        assertTrue(DeviceManagerTest.await(() -> linked.getAdapter().getCount() == 1));
        assertEquals("Hall Chime", ((ConnectBellInfo) linked.getAdapter().getItem(0)).getBellName());

        // the bell rings with the third tone; its tone screen opened again shows that one chosen
        rings.get().findViewById(R.id.device_function_ring_sound_config).performClick();
        Intent tones = shadowOf(rings.get()).getNextStartedActivity();
        DeviceRingSoundConfigActivity<?> sound = Robolectric.buildActivity(DeviceRingSoundConfigActivity.class, tones).setup().get();
        ListView list = sound.findViewById(R.id.device_function_ring_config_list);
        // The third tone is position 2. After the save is confirmed and the screen finishes, a new
        // tone screen built from the same intent must show item 2 checked.
        DeviceManagerTest.await(list::getAdapter).getView(2, null, list).findViewById(R.id.rings_list_rl).performClick();
        sound.findViewById(R.id.title_right_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alertdialog_confirm).performClick();
        DeviceManagerTest.await(sound::isFinishing);
        ListView again = Robolectric.buildActivity(DeviceRingSoundConfigActivity.class, tones).setup().get()
                .findViewById(R.id.device_function_ring_config_list);
        assertTrue(((RingsInfo) DeviceManagerTest.await(again::getAdapter).getItem(2)).isChecked());
    }

    @Test
    public void aChimesVolumeShowsTheDevicesOnFirstOpenAndTheOnePicked() throws Exception {
        DeviceFunctionActivity<?> functions = functions("6J0123PAZ00007");
        // The volume row must be visible for this chime.
        assertEquals(View.VISIBLE, functions.findViewById(R.id.device_function_volume).getVisibility());
        functions.findViewById(R.id.device_function_volume).performClick();
        Intent open = shadowOf(functions).getNextStartedActivity();
        // the chime rings at 60% (its settings): the low volume is ticked
        DeviceRingVolumeConfigActivity<?> volume = Robolectric.buildActivity(DeviceRingVolumeConfigActivity.class, open).setup().get();
        View low = volume.findViewById(R.id.device_function_ring_volume_low_img);
        assertTrue(DeviceManagerTest.await(() -> low.getVisibility() == View.VISIBLE));
        // Choosing high and saving must make a fresh volume screen, built from the same intent,
        // show the high mark.
        volume.findViewById(R.id.device_function_ring_volume_high).performClick();
        volume.findViewById(R.id.title_right_image).performClick();
        DeviceManagerTest.await(volume::isFinishing);
        View high = Robolectric.buildActivity(DeviceRingVolumeConfigActivity.class, open).setup().get()
                .findViewById(R.id.device_function_ring_volume_high_img);
        assertTrue(DeviceManagerTest.await(() -> high.getVisibility() == View.VISIBLE));
    }
}
