/*
 * Registers the test instance on the default EventBus so that it records the action of each
 * IntentEvent posted. It then opens DialogActivity as the password check, with an encrypted
 * password and a calling activity already set. A wrong entry and then the right one are submitted
 * through the dialog's OK button. The test checks the returned method in the result intent and
 * that no event was posted. The instance is unregistered at the end.
 */
package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import com.mm.android.direct.commonmodule.event.IntentEvent;
import com.mm.android.direct.gdmssphone.view.DialogActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.common.util.CryptoUtil2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The protection password asked by a screen that waits for the answer: a wrong one is refused, the
 * right one (kept encrypted) hands back the method, to that screen only.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordLockTest {
    /**
     * Filled by onEvent in posting order; an empty list at the end shows that no IntentEvent went
     * out.
     */
    private final List<String> posted = new ArrayList<>();

    @Subscribe
    public void onEvent(IntentEvent event) {
        posted.add(event.getAction());
    }

    @Test
    public void refusesWrongAndAcceptsRightPassword() {
        EventBus.getDefault().register(this);
        // The expected password travels encrypted by CryptoUtil2.encrypt with isAes set, and the
        // dialog must match the typed plain "1234" against it; method 102 is what the result hands
        // back.
        Intent intent = new Intent().putExtra("type", 1).putExtra("method", 102).putExtra("isAes", true)
                .putExtra("password", CryptoUtil2.encrypt("YOUR_ENCRYPTION_KEY", "1234"));
        ActivityController<DialogActivity> controller = Robolectric.buildActivity(DialogActivity.class, intent);
        // The calling activity is set on the shadow before setup, so the dialog has a screen
        // waiting for its result from its first lifecycle step.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class));
        DialogActivity activity = controller.setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);

        ((EditText) dialog.findViewById(R.id.password_new_text)).setText("9999");
        dialog.findViewById(R.id.okBtn).performClick();
        // A wrong password keeps the dialog open and shows only the error toast.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.mobile_common_bec_common_password_error), ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.password_new_text)).setText("1234");
        dialog.findViewById(R.id.okBtn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The method extra defaults to 0 here, so a result without the method fails this check.
        assertEquals(102, shadowOf(activity).getResultIntent().getIntExtra("method", 0));
        assertTrue(posted.isEmpty()); // the waiting screen is answered once, by the result
        EventBus.getDefault().unregister(this);
    }
}
