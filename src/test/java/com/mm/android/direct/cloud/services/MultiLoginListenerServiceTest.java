package com.mm.android.direct.cloud.services;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.session.AppSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27: a session the cloud declares invalid is closed and the user is sent back to the CCTV tab. */
@RunWith(RobolectricTestRunner.class)
public class MultiLoginListenerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MultiLoginListenerService service;

    @Before
    public void signIn() {
        AppSession.init(app);
        AppSession.getLoginManager().setAccount("tester@example.com", "token-1");
        app.getSharedPreferences("in_memory_position", Context.MODE_PRIVATE).edit().putString("Position", "CCTV").commit();
        service = Robolectric.setupService(MultiLoginListenerService.class);
    }

    @Test
    public void invalidTokenLogsOutAndReturnsToTheTabHost() {
        service.onStatus(40004);

        assertFalse(AppSession.getInstance().isLoggedIn());
        assertEquals(app.getString(R.string.user_login_token_invalid), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CCTVMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("logout", false));
    }

    @Test
    public void otherStatesKeepTheSession() {
        service.onStatus(20000);

        assertTrue(AppSession.getInstance().isLoggedIn());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
