/*
 * Exports the stored devices as a password-protected QR card, saves the card's bitmap as a PNG,
 * deletes the devices, and imports them back through the scanner's gallery button. await polls a
 * result while moving the main looper's clock. PictureCursor makes the content resolver answer the
 * picked URI with the PNG's path. addDevice writes device rows and names reads them. A wrong card
 * password must show the password error toast and restore nothing; the right one must finish the
 * screen with result code 99 and restore both names. NATIVE graphics mode lets the QR bitmap be
 * drawn and compressed as real pixels.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.cctv.devicemanager.view.DeviceManagerDeviceCardDePwdActivity;
import com.mm.android.direct.cctv.devicemanager.view.DeviceManagerDeviceCardPwdActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceDatabase;
import com.mm.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device list is exported as a password-protected QR card and imported back from a picture of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceCardTest {

    /**
     * Makes up to 500 tries. Each try advances the main looper 50 ms, calls result, then sleeps 20
     * ms, giving about 25 s of looper time. It returns the first value that is neither null nor
     * Boolean.FALSE, and throws AssertionError if none comes. For example, when it is polling for
     * the next started activity, it returns once the scanner has started the password screen.
     */
    static <T> T await(Callable<T> result) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            T value = result.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer");
    }

    /** A gallery answering one picture path, as the photo picker's content provider does. */
    static class PictureCursor extends BaseCursor {
        /**
         * The one value this cursor yields, whatever column is asked for.
         */
        private final String path;

        PictureCursor(String path) {
            this.path = path;
        }

        /**
         * The cursor always reports a first row, so a caller that moves to the first row and reads
         * from it gets the path.
         */
        @Override
        public boolean moveToFirst() {
            return true;
        }

        @Override
        public int getColumnIndex(String column) {
            // Every column name maps to index 0, so any column lookup for the image reaches
            // getString.
            return 0;
        }

        @Override
        public String getString(int column) {
            return path;
        }

        @Override
        public void close() {
        }
    }

    /**
     * Stores a device with one channel. It uses state 3 and type 1, as StandInDevice.add does, and
     * a random UUID as its ip field so that each row differs.
     */
    private static void addDevice(String name, String address) {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceName(name);
        device.setSn(address);
        device.setPort(INetSDK.setting("port"));
        device.setUsername(INetSDK.setting("user"));
        device.setPassword(INetSDK.setting("password"));
        device.setPlayNum(1);
        device.setIp(UUID.randomUUID().toString());
        device.setType(1);
        device.setState(3);
        DeviceDao2.getInstance().insertDevice(device);
        // The "devices" sequence read right after the insert is the new device's id, so the
        // channel names attach to it.
        ChannelDao2.getInstance().insertChannelNames(DeviceDatabase.getInstance().getSequence("devices"), 1, "Channel");
    }

    /**
     * Names of the decrypted type-0 devices, in the order the table returns them.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<String>();
        for (DeviceInfo d : DeviceDao2.getInstance().getDecryptedDevicesByType(0)) {
            names.add(d.getDeviceName());
        }
        return names;
    }

    @Test
    public void exportedCardIsImportedBackWithItsPassword() throws Exception {
        // The second device has "localhost" as its address, so the two rows differ in address as
        // well as name.
        addDevice("Front door", INetSDK.setting("address"));
        addDevice("Garage", "localhost");
        // the devices as the device list holds them
        ArrayList<DeviceInfo> all = new ArrayList<DeviceInfo>(DeviceDao2.getInstance().getDecryptedDevicesByType(0));

        // export: a password for the card, then the QR code screen draws it
        DeviceManagerDeviceCardPwdActivity pwd = Robolectric.buildActivity(DeviceManagerDeviceCardPwdActivity.class,
                new Intent().putExtra("allDevice", all)).setup().get();
        ((EditText) pwd.findViewById(R.id.password_old_text)).setText("Card2024x");
        ((EditText) pwd.findViewById(R.id.password_new_text)).setText("Card2024x");
        // Both password fields hold the same text; the confirm click must start QRCodeActivity for
        // a result.
        pwd.findViewById(R.id.title_right_text).performClick();
        Intent show = shadowOf(pwd).getNextStartedActivityForResult().intent;
        assertEquals(QRCodeActivity.class.getName(), show.getComponent().getClassName());
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, show).setup().get();
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode_image)).getDrawable()).getBitmap();
        // The card must be drawn 400 pixels wide.
        assertEquals(400, code.getWidth());

        // a picture of the card on the phone
        File picture = new File(qr.getCacheDir(), "card.png");
        // PNG is lossless, so the saved picture keeps the code's pixels for the scanner to decode.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The devices are deleted so that the later name checks show only what the import
        // restored.
        for (DeviceInfo d : all) {
            DeviceDao2.getInstance().deleteDevice(d.getId());
        }

        // import: the scanner reads the picture and asks for the card's password
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                new Intent().putExtra("type", "deviceScan")).setup().get();
        // The scanner's second title image opens the gallery for a result.
        capture.findViewById(R.id.title_right_image2).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
        // The URI is registered with the resolver's shadow before the gallery result is delivered,
        // so the scanner's query reaches PictureCursor.
        Uri uri = Uri.parse("content://gallery.test/card");
        shadowOf(capture.getContentResolver()).setCursor(uri, new PictureCursor(picture.getPath()));
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The picture is decoded and then the password screen is started for a result; await polls
        // until that start is recorded.
        Intent ask = await(() -> shadowOf(capture).getNextStartedActivityForResult()).intent;
        assertEquals(DeviceManagerDeviceCardDePwdActivity.class.getName(), ask.getComponent().getClassName());

        DeviceManagerDeviceCardDePwdActivity depwd = Robolectric.buildActivity(DeviceManagerDeviceCardDePwdActivity.class, ask).setup().get();
        ((EditText) depwd.findViewById(R.id.password_new_text)).setText("Wrong2024x");
        depwd.findViewById(R.id.title_right_text).performClick();
        // A wrong password must produce the login error toast and leave the device list empty.
        assertEquals(depwd.getString(R.string.login_psw_error), await(ShadowToast::getTextOfLatestToast));
        assertTrue(names().isEmpty());

        ((EditText) depwd.findViewById(R.id.password_new_text)).setText("Card2024x");
        depwd.findViewById(R.id.title_right_text).performClick();
        // With the right password the screen finishes at once with result code 99, and both
        // devices are back by name.
        assertTrue(depwd.isFinishing());
        assertEquals(99, shadowOf(depwd).getResultCode());
        assertTrue(names().contains("Front door"));
        assertTrue(names().contains("Garage"));
    }
}
