/*
 * Checks the message module against messages fed in through Easy4IpComponentApi.PostMessage.
 * Before each case, AsyncTasks run inline, the database helper is cleared, the account is signed
 * in and MainActivity is set up. One case posts two system and two video messages, then checks
 * three things: the message centre's system row opens the system list, a row opens its detail, and
 * the video list keeps only the account's own device. The other case turns a system list to
 * landscape. await polls the main looper until a view or intent appears.
 */
package com.mm.android.messagemodule;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.db.DatabaseHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.messagemodule.ui.activity.CommonMessageListActivity;
import com.mm.android.messagemodule.ui.activity.DetailActivity;
import com.mm.android.messagemodule.ui.activity.MessageCenterFragment;
import com.mm.android.mobilecommon.entity.message.SystemMessageInfo;
import com.mm.android.mobilecommon.entity.message.VideoMessageInfo;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signed in, the system and video messages the cloud server keeps are listed; a system message opens. */
@RunWith(RobolectricTestRunner.class)
public class ServerMessagesTest {
    private static final String USER = "tester@example.com";
    /**
     * Used with shadowOf to read the activities started anywhere in the application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void post(String message) {
        Easy4IpComponentApi.instance().PostMessage(message);
    }

    /**
     * Polls at most 200 rounds, each advancing the looper 100 ms and sleeping 20 ms of real time
     * for background threads. It returns the first non-null value, or null after about 20 seconds
     * of looper time, so a caller then fails on the null.
     */
    private static <T> T await(Supplier<T> what) throws InterruptedException {
        T value = null;
        for (int i = 0; i < 200 && value == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            value = what.get();
        }
        return value;
    }

    /**
     * Ready only once the pull-to-refresh wrapper exists and its inner ListView has an adapter;
     * returns that inner list, or null on timeout.
     */
    private static ListView list(FragmentActivity screen) throws InterruptedException {
        return await(() -> {
            PullToRefreshListView refresh = screen.findViewById(R.id.refresh_layout);
            return refresh != null && refresh.getRefreshableView().getAdapter() != null ? refresh.getRefreshableView() : null;
        });
    }

    /** Each case starts signed in, as the app does once the account's login is kept. */
    @Before
    public void signInAndStart() throws Exception {
        // Runnable::run makes each AsyncTask execute on the calling thread, so loads finish within
        // the looper idles above.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DatabaseHelper.clearHelper();
        StandInDevices.signIn(USER);
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void systemAndVideoMessagesAreListedAndOneOpens() throws Exception {
        post("{\"Type\":\"SystemMessage\",\"Title\":\"Maintenance\",\"Content\":\"The service pauses at 02:00.\"}");
        post("{\"Type\":\"SystemMessage\",\"Title\":\"New firmware\",\"Content\":\"Version 2.0 is out.\"}");
        // Video messages carry a serial and channel; only the first serial is expected to belong
        // to the signed-in account.
        post("{\"Type\":\"VideoMessage\",\"SN\":\"4C0123PAZ00001\",\"ChannelID\":\"0\",\"Title\":\"Front door clip\"}");
        post("{\"Type\":\"VideoMessage\",\"SN\":\"6J0123PAZ00003\",\"ChannelID\":\"0\",\"Title\":\"Not yours\"}");

        // the message centre's system row opens the system message list
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageCenterFragment centre = new MessageCenterFragment();
        // commitNow attaches the fragment synchronously, so its view exists for the click below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, centre).commitNow();
        // Each call removes one started intent; the loop empties the queue of MainActivity's own
        // screens so await below sees only the click's intent.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the start's own screens
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tap comes later than the screen
        centre.getView().findViewById(R.id.system_news).performClick();
        Intent systemList = await(() -> shadowOf(app).getNextStartedActivity());
        assertTrue(systemList.getBooleanExtra("system_message", false));

        FragmentActivity systemScreen = Robolectric.buildActivity(CommonMessageListActivity.class, systemList).setup().get();
        ListView systemRows = list(systemScreen);
        // Count 3 is the pull header plus the two messages; newest first puts "Maintenance",
        // posted first, at position 2.
        assertEquals(3, systemRows.getCount()); // the pull header and both messages, newest first
        assertEquals("Maintenance", ((SystemMessageInfo) systemRows.getItemAtPosition(2)).getTitle());
        // Position 1 is the first row after the header, the newest message "New firmware", as the
        // detail checks confirm.
        systemRows.performItemClick(null, 1, 0);
        Intent detail = shadowOf(systemScreen).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        DetailActivity opened = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        assertEquals("New firmware", ((TextView) opened.findViewById(R.id.tv_content_title)).getText().toString());
        assertEquals("Version 2.0 is out.", ((TextView) opened.findViewById(R.id.tv_content)).getText().toString());

        // the video messages are only those of the account's own devices
        FragmentActivity videoScreen = Robolectric.buildActivity(CommonMessageListActivity.class,
                new Intent(app, CommonMessageListActivity.class).putExtra("video_message", true)).setup().get();
        ListView videoRows = list(videoScreen);
        // Two rows: the header and the one video message whose serial belongs to the account; the
        // other serial's message is left out.
        assertEquals(2, videoRows.getCount());
        assertEquals("Front door clip", ((VideoMessageInfo) videoRows.getItemAtPosition(1)).getTitle());
    }

    @Test
    public void turningThePhoneKeepsOneSystemMessageList() throws Exception {
        ActivityController<CommonMessageListActivity> controller = Robolectric.buildActivity(CommonMessageListActivity.class,
                new Intent(app, CommonMessageListActivity.class).putExtra("system_message", true)).setup();

        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange returns the recreated activity, so the assertion reads the new
        // instance, not the old one.
        FragmentActivity turned = controller.configurationChange(landscape).get();
        shadowOf(Looper.getMainLooper()).idle();
        // After the turn, R.id.comment must hold exactly one child; a second list added on
        // recreation would make it 2.
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.comment)).getChildCount()); // one list, none under it
    }
}
