/*
 * Opens the DDNS import screen by the path a user takes, signs in through its form and checks the
 * device table. open builds MainActivity, builds the CCTV main screen from the intent it starts,
 * switches to the device tab, and follows the add menu and DeviceTypeActivity's import row. signIn
 * clicks login_out before typing a new user and password. A good sign-in must finish the screen
 * with RESULT_OK and store the account's two devices in order; a wrong password must show the
 * error tip, keep the screen open and store nothing.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cctv.devicemanager.view.DeviceTypeActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the device tab's add menu, the DDNS screen signs in to the DDNS account
 * (stubs/ddns-account.properties) and imports the devices it lists; a wrong password is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class DDNSManagerTest {

    /** The device tab's add menu, its camera entry, then the device type screen's DDNS row. */
    private static DDNSManagerActivity open() {
        // MainActivity is set up only to get the intent it starts, which the CCTV main screen is
        // built from.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CCTVMainActivity cctv = Robolectric.buildActivity(CCTVMainActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // The page at findMenuPosition(3) is shown, and the main looper is idled so its fragments
        // exist before they are searched.
        cctv.switchPage(cctv.findMenuPosition(3), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Only a DeviceManagerFragment's title image is clicked to open the add menu; other
        // fragments in the manager are skipped.
        for (Fragment tab : cctv.getSupportFragmentManager().getFragments()) {
            if (tab instanceof DeviceManagerFragment) {
                tab.getView().findViewById(R.id.title_right_image).performClick();
            }
        }
        // The add menu is read from the latest popup window the application shadow recorded; its
        // camera entry must start DeviceTypeActivity, which is checked by class name.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.device_manager_add_device_type_cctv).performClick();
        Intent types = shadowOf(cctv).getNextStartedActivity();
        assertEquals(DeviceTypeActivity.class.getName(), types.getComponent().getClassName());
        DeviceTypeActivity typeScreen = Robolectric.buildActivity(DeviceTypeActivity.class, types).setup().get();
        // The import row starts the DDNS screen, which is built from that started intent.
        typeScreen.findViewById(R.id.import_device).performClick();
        return Robolectric.buildActivity(DDNSManagerActivity.class, shadowOf(typeScreen).getNextStartedActivity()).setup().get();
    }

    /** Signs out of the account the screen shows, then in with this user and password. */
    private static void signIn(DDNSManagerActivity screen, String user, String password) {
        // The shown account is signed out before the new user and password are typed.
        screen.findViewById(R.id.login_out).performClick();
        ((EditText) screen.findViewById(R.id.ddns_username)).setText(user);
        ((EditText) screen.findViewById(R.id.ddns_password)).setText(password);
        // The login click is the last step; the tests then wait for its outcome.
        screen.findViewById(R.id.ddns_login).performClick();
    }

    @Test
    public void theAccountsDevicesAreImportedUnderTheirNames() throws Exception {
        DDNSManagerActivity screen = open();
        signIn(screen, "ddnsuser", "Ddns1234");
        // Sign-in is awaited through the screen finishing, and the result code then has to be
        // RESULT_OK.
        assertTrue(StandInDevices.await(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        List<String> stored = new ArrayList<>();
        // Decrypted records are read so that the password is compared as typed. Each device is
        // joined as "name serial user password" so that order and all four fields are checked in a
        // single list compare.
        for (DeviceInfo device : DeviceDao2.getInstance().getDecryptedDevicesByType(0)) {
            stored.add(device.getDeviceName() + " " + device.getSn() + " " + device.getUsername() + " " + device.getPassword());
        }
        assertEquals(Arrays.asList("Front Gate FHV1A2B3C4D6 admin admin123", "Backyard FHV1A2B3C4D7 admin admin123"), stored);
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        DDNSManagerActivity screen = open();
        signIn(screen, "ddnsuser", "not-the-password");
        View tip = screen.findViewById(R.id.ddns_login_error_tip);
        // Waits for the error tip, then idles again so any pending main-thread work runs before
        // checking that the screen stays open.
        assertTrue(StandInDevices.await(() -> tip.getVisibility() == View.VISIBLE));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        // Only emptiness matters here, so the records are read without decryption.
        assertTrue(DeviceDao2.getInstance().getDevicesByType(0).isEmpty());
    }
}
