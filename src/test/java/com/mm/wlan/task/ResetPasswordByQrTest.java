package com.mm.wlan.task;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cctv.devicemanager.CaptureActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.more.view.MoreActivity;
import com.mm.android.direct.qseeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the more screen, a device's QR code is scanned to reset its password; the account
 * stand-in accepts the request for a serial it knows, and the app shows its failure, with the
 * code, for one it doesn't.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordByQrTest {

    /** Taps the reset row, answers the scanner with the serial and waits for the app's toast. */
    private static String reset(MoreActivity more, String serial) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the rows ignore quick taps
        more.findViewById(R.id.more_reset_pwd).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(more).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        ShadowToast.reset();
        shadowOf(more).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", serial));
        assertTrue(StandInDevices.await(() -> ShadowToast.getLatestToast() != null));
        TextView text = ShadowToast.getLatestToast().getView() == null ? null
                : (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        return text == null ? ShadowToast.getTextOfLatestToast() : text.getText().toString();
    }

    @Test
    public void knownSerialIsResetAndAnUnknownOneShowsTheFailure() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.main_more).performClick();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        assertEquals(more.getString(R.string.more_reset_request_success), reset(more, "4C0123PAZ00001"));
        assertEquals(more.getString(R.string.more_reset_request_failed) + "(30003)", reset(more, "ZZ9999999999"));
    }
}
