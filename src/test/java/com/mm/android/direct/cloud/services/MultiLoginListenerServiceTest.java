package com.mm.android.direct.cloud.services;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cloud.buss.responseinfo.LoginInfo;
import com.cloud.utils.JsonUtil;

import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.alarm.AlarmHostTest;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.session.AppSession;
import com.mm.easy4IpApi.Easy4IpComponentApi;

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

/**
 * Signed in, a second sign-in of the same account (from another phone) ends the first
 * session: the account stand-in tells the service, which signs the app out with its message and
 * sends the user back to the tab host they were on (here the alarm host).
 */
@RunWith(RobolectricTestRunner.class)
public class MultiLoginListenerServiceTest {
    private static final String USER = "tester@example.com";
    private final Application app = RuntimeEnvironment.getApplication();
    private MultiLoginListenerService service;

    @Before
    public void signIn() {
        AppSession.init(app);
        service = Robolectric.setupService(MultiLoginListenerService.class);
        String reply = Easy4IpComponentApi.instance().UserLogin(USER, "Cloud1234", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        AppSession.getLoginManager().saveLogin(USER, JsonUtil.getResponseFromJson(reply, LoginInfo.class).getData().getToken());
    }

    @Test
    public void aSecondSignInSignsTheFirstOutAndReturnsToTheTabHost() throws Exception {
        AlarmHostTest.openHost(); // the tab the user is on
        while (shadowOf(app).getNextStartedActivity() != null) ;
        Easy4IpComponentApi.instance().UserLogin(USER, "Cloud1234", "{}");
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AppSession.getInstance().isLoggedIn());
        assertEquals(app.getString(R.string.user_login_token_invalid), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("logout", false));
    }

    @Test
    public void otherStatesKeepTheSession() {
        service.onStatus(20000);

        assertTrue(AppSession.getInstance().isLoggedIn());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
