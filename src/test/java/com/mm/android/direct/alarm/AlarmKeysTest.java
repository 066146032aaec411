package com.mm.android.direct.alarm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.alarm.box.PartDetailActivity;
import com.mm.android.direct.alarm.part.KeyDisplayActivity;
import com.mm.android.direct.alarm.part.KeyDisplayDetailActivity;
import com.mm.android.direct.alarm.part.KeyManagerActivity;
import com.mm.android.direct.commonmodule.smartconfig.SmartConfigTest;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.AlarmPart;
import com.mm.device.ChannelGroup;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A smart lock's keys are read from the device into the key manager; one code key is renamed and another
 * deleted there, and the manager opened again reads both changes back from the device.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmKeysTest {

    /**
     * The part detail of the box's lock (serial ZB0002 of device.properties' lockKeys), opened as the alarm home
     * opens a tapped part; its key manager row reads the lock's keys from the device.
     */
    private static KeyManagerActivity openKeyManager(DeviceInfo box) throws Exception {
        final PartDetailActivity detail = tapKeyManager(box);
        assertTrue(StandInDevices.await(() -> shadowOf(detail).peekNextStartedActivity() != null));
        return Robolectric.buildActivity(KeyManagerActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    private static PartDetailActivity tapKeyManager(DeviceInfo box) {
        StandInDevices.forgetLastTap();
        AlarmPart lock = new AlarmPart();
        lock.setGroupSn(box.getSn());
        lock.setSn("ZB0002");
        lock.setName("Front lock");
        lock.setType(8);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PartDetailActivity.class);
        intent.putExtra("alarmPartInfo", lock);
        PartDetailActivity detail = Robolectric.buildActivity(PartDetailActivity.class, intent).setup().get();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // past the part screen's double-tap guard
        SmartConfigTest.assertReachable(detail.findViewById(R.id.set_key_manager_layout));
        detail.findViewById(R.id.set_key_manager_layout).performClick();
        return detail;
    }

    private static KeyDisplayActivity openKeys(KeyManagerActivity manager, int row) {
        SmartConfigTest.assertReachable(manager.findViewById(row));
        manager.findViewById(row).performClick();
        return Robolectric.buildActivity(KeyDisplayActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get();
    }

    private static List<String> names(KeyDisplayActivity keys) {
        ListView list = keys.findViewById(R.id.alarm_key_display_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.device_item_desc)).getText().toString());
        }
        return names;
    }

    /** Opens the row's key, gives it the name (none: the clear button empties it) and saves it on the device. */
    private static void save(KeyDisplayActivity keys, int row, String name) throws Exception {
        ListView list = keys.findViewById(R.id.alarm_key_display_list);
        shadowOf(list).performItemClick(row);
        final Activity detail = Robolectric.buildActivity(KeyDisplayDetailActivity.class, shadowOf(keys).getNextStartedActivity())
                .setup().get();
        if (name == null) {
            detail.findViewById(R.id.alarm_key_display_detail_close).performClick();
        } else {
            ((EditText) detail.findViewById(R.id.alarm_key_display_detail_edit)).setText(name);
        }
        detail.findViewById(R.id.title_right_image).performClick();
        assertTrue(StandInDevices.await(detail::isFinishing));
        shadowOf(keys).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
    }

    @Test
    public void keysAreListedRenamedAndDeletedOnTheDevice() throws Exception {
        DeviceInfo box = StandInDevices.storeDevice(new ChannelGroup(), 2, "Home box");
        KeyManagerActivity manager = openKeyManager(box);
        // the lock holds code keys and a card, no fingerprints
        assertEquals(View.VISIBLE, manager.findViewById(R.id.alarm_key_manager_code).getVisibility());
        assertEquals(View.VISIBLE, manager.findViewById(R.id.alarm_key_manager_card).getVisibility());
        assertEquals(View.GONE, manager.findViewById(R.id.alarm_key_manager_finger).getVisibility());

        KeyDisplayActivity codes = openKeys(manager, R.id.alarm_key_manager_code);
        assertEquals(Arrays.asList("Anna", "Ben"), names(codes));
        save(codes, 0, "Anna B");
        assertEquals(Arrays.asList("Anna B", "Ben"), names(codes));
        save(codes, 1, null);

        KeyManagerActivity again = openKeyManager(box);
        assertEquals(Arrays.asList("Anna B"), names(openKeys(again, R.id.alarm_key_manager_code)));
        assertEquals(Arrays.asList("Hall card"), names(openKeys(again, R.id.alarm_key_manager_card)));
    }

    /** A key renamed in the list and left with the phone's Back shows its new name when the manager opens the list again. */
    @Test
    public void aRenameOutlivesBack() throws Exception {
        DeviceInfo box = StandInDevices.storeDevice(new ChannelGroup(), 2, "Home box");
        KeyManagerActivity manager = openKeyManager(box);
        manager.findViewById(R.id.alarm_key_manager_code).performClick();
        Intent listIntent = shadowOf(manager).getNextStartedActivity();
        // a copy, as Android hands the list its own intent: only the result brings the rename back
        KeyDisplayActivity codes = Robolectric.buildActivity(KeyDisplayActivity.class, new Intent(listIntent)).setup().get();
        save(codes, 0, "Front door");
        codes.onBackPressed();
        shadowOf(manager).receiveResult(listIntent, shadowOf(codes).getResultCode(), shadowOf(codes).getResultIntent());
        assertEquals("Front door", names(openKeys(manager, R.id.alarm_key_manager_code)).get(0));
    }

    /** A box that refuses the login shows the app's message, and no key manager opens without the lock's keys. */
    @Test
    public void aRefusedLoginShowsItsMessageInsteadOfTheKeys() throws Exception {
        DeviceInfo box = StandInDevices.storeDevice(new ChannelGroup(), 2, "Home box");
        box.setPassword("wrong");
        DeviceDao2.getInstance().updateDevice(box);
        final PartDetailActivity detail = tapKeyManager(box);
        assertTrue(StandInDevices.await(() -> ShadowToast.getLatestToast() != null));
        assertEquals(detail.getString(R.string.common_msg_pwd_modify_login_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
