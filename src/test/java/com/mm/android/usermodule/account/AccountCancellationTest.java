package com.mm.android.usermodule.account;

import android.app.Application;
import android.view.View;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cloud.account.UserAccountInfoActivity;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.UserLoginActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static com.mm.android.direct.commonmodule.smartconfig.SmartConfigTest.assertReachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An account that holds devices asks to be cancelled from the account screen; the refusal shows why. */
@RunWith(RobolectricTestRunner.class)
public class AccountCancellationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void refusedCancellationShowsItsReasons() throws Exception {
        // The apply request runs inline, as do the sign-in's tasks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StandInDevices.signIn("tester@example.com");
        UserAccountInfoActivity account = UserLoginActivityTest.openAccount();
        account.findViewById(com.mm.android.direct.qseeplus.R.id.account_cancellation).performClick();
        // This screen's intent is taken from the application's queue, not the account screen's.
        AccountCancellationActivity screen = Robolectric.buildActivity(AccountCancellationActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.user_module_cancellation_apply).performClick();

        // The reason row may only be added once the refusal comes back, so the test waits for it
        // to exist.
        assertTrue(StandInDevices.await(() -> screen.findViewById(R.id.has_bind_dev_rl) != null));
        assertReachable(screen.findViewById(R.id.has_bind_dev_rl));
        android.view.ViewGroup reason = screen.findViewById(R.id.has_bind_dev_rl);
        assertEquals(screen.getString(R.string.user_account_cancellation_has_bind_dev),
                ((android.widget.TextView) reason.getChildAt(1)).getText().toString());
        // The other reason's row stays hidden: the account is not an open-platform user.
        assertEquals(View.GONE, screen.findViewById(R.id.is_open_platform_user_rl).getVisibility());
    }
}
