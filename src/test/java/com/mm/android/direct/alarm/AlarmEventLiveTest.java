package com.mm.android.direct.alarm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectRTCamera;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.alarm.eventmanager.EventsTabActivity;
import com.mm.android.direct.cctv.StandInDevice;
import com.mm.android.direct.cctv.preview.LivePreviewFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.AlarmPart;
import com.mm.device.AlarmPartDao;
import com.mm.device.ChannelGroup;
import com.mm.device.DeviceInfo;
import com.mm.uc.PlayWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An alarm box event whose part is linked to a camera opens the camera's live view. */
@RunWith(RobolectricTestRunner.class)
public class AlarmEventLiveTest {

    @Test
    public void eventOpensTheLinkedCameraLive() throws Exception {
        // on Wi-Fi, as the preview asks before playing on mobile data
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set as active before any screen opens.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        int channelId = StandInDevice.add(INetSDK.setting("password"));
        DeviceInfo box = StandInDevices.storeDevice(new ChannelGroup(), 2, "Home box");
        AlarmPart part = new AlarmPart();
        part.setBoxSn(box.getSn());
        part.setSn("100000");
        part.setName("Door sensor");
        part.setChannel(0);
        // This channel id is the link an event follows to reach the camera.
        part.setChannelId(channelId);
        AlarmPartDao.getInstance().savePart(part);
        // saveAlarm stores a local alarm on channel 0, the same channel the part was saved on.
        AlarmEventsTest.saveAlarm(box.getSn(), "2026-12-16 10:00:00");

        final AlarmActivity alarm = AlarmHostTest.openHost();
        // openEvents returns only once the list holds exactly one event.
        final ListView list = AlarmEventsTest.openEvents(alarm, 1);
        // The tap goes to the first visible row, the single event.
        list.performItemClick(list.getChildAt(0), 0, 0);

        EventsTabActivity events = Robolectric.buildActivity(EventsTabActivity.class,
                shadowOf(alarm).getNextStartedActivity()).setup().get();
        LivePreviewFragment live = (LivePreviewFragment) events.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content);
        final PlayWindow window = live.getView().findViewById(R.id.playwindow);
        // Window 0 of the play window must start playing within the helper's wait.
        assertTrue(StandInDevices.await(() -> window.isStreamPlayed(0)));
        DirectRTCamera camera = (DirectRTCamera) window.getCamera(0);
        // The playing camera logged in to the address the setting gives, on channel 0.
        assertEquals(INetSDK.setting("address"), camera.getLoginParam().domain);
        assertEquals(0, camera.getChannel());
    }
}
