/*
 * Drives a face-comparison push from its arrival to the detail screen. A push record ties the
 * camera's channel to the FaceComparision event, and a messaging-service intent carries that event
 * with a JSON detail. The main activity then opens the CCTV host, whose push-events menu lists the
 * message. Tapping it must start FaceDetectDetail, whose name and similarity rows show the event's
 * Name and Sim values below the title row and whose capture picture gets filled. Each screen is
 * built from the intent the previous one started, so the steps must run in this order.
 */
package com.mm.android.direct.alarm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.alarm.facecomparision.FaceDetectDetail;
import com.mm.android.direct.cctv.StandInDevice;
import com.mm.android.direct.commonmodule.c2dm.PushMessagingService;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceDatabase;
import com.mm.device.DeviceInfo;
import com.mm.device.PushRecord;
import com.mm.device.PushStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A face comparison pushed for a camera, tapped in the push events, opens its detail with name, similarity and the pictures the device sends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the pictures downloaded are decoded as the device sent them
public class AlarmFaceDetailTest {

    @Test
    public void faceMessageOpensItsDetail() throws Exception {
        StandInDevices.closeSessions();
        int channelId = StandInDevice.add(INetSDK.setting("password"));
        // The camera is fetched by the current value of the devices sequence, which the test takes
        // as the id of the device StandInDevice.add just stored.
        DeviceInfo camera = DeviceDao2.getInstance().getDeviceById(DeviceDatabase.getInstance().getSequence("devices"));
        // the phone subscribed to face comparisons of the camera's first channel
        PushStateManager.getInstance().addRecord(new PushRecord(channelId, camera.getId(), camera.getIp(), "FaceComparision", 2, 500654080L));
        // The message names the camera by its IP, matching the IP in the record above. Name Alice
        // and Sim 87 in the JSON are the values the detail screen is later checked for.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("msg", "Cam::" + camera.getIp()
                + "::0::FaceComparision::2026-12-17 03:00:00::||{\"EventDetail\":{\"CandPath\":\"/face/cand.jpg\","
                + "\"ObjPath\":\"/face/obj.jpg\",\"OriPath\":\"/face/ori.jpg\",\"Range\":\"Staff\",\"Sim\":87,"
                + "\"Name\":\"Alice\",\"ChName\":\"Gate\"}}");
        // Calling create then startCommand hands the intent to the service as the platform does
        // when a push arrives.
        Robolectric.buildService(PushMessagingService.class, push).create().startCommand(0, 1);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity starts CCTVMainActivity on setup, and the host is built from that started
        // intent so it gets the same extras.
        CCTVMainActivity host = Robolectric.buildActivity(CCTVMainActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        StandInDevices.clickMenu(host, R.id.cctv_menu_list, 6); // the push events
        ListView list = host.findViewById(R.id.device_listview);
        // The test waits for a second row and then taps row 1 rather than row 0.
        assertTrue(StandInDevices.await(() -> list.getAdapter().getCount() > 1));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent opened = shadowOf(host).getNextStartedActivity();
        // The tap must start FaceDetectDetail; its intent is then used to build that screen.
        assertEquals(FaceDetectDetail.class.getName(), opened.getComponent().getClassName());

        Activity detail = Robolectric.buildActivity(FaceDetectDetail.class, opened).setup().get();
        TextView name = detail.findViewById(R.id.person_name);
        // Each row is its label string, a space and the value, so Sim 87 becomes the similarity
        // label followed by " 87%".
        assertEquals(detail.getString(R.string.person_name) + " Alice", name.getText().toString());
        TextView similarity = detail.findViewById(R.id.similarity);
        assertEquals(detail.getString(R.string.similarity) + " 87%", similarity.getText().toString());
        // the rows and the pictures lie in the window below the title row, none of them 0 px high
        int titleBottom = ((View) detail.findViewById(R.id.title_left_image).getParent()).getBottom();
        for (View shown : new View[]{name, similarity, detail.findViewById(R.id.capture_pic), detail.findViewById(R.id.dataBase_pic)}) {
            int[] at = new int[2];
            shown.getLocationInWindow(at);
            // Each view needs a non-zero height and a top at or below the title row and above the
            // decor view's bottom, so it lies inside the window.
            assertTrue(shown.getHeight() > 0 && at[1] >= titleBottom && at[1] < detail.getWindow().getDecorView().getHeight());
        }
        // the pictures the device sends are shown
        ImageView capture = detail.findViewById(R.id.capture_pic);
        // The picture arrives later than setup, so the test waits for a drawable instead of
        // checking once.
        assertTrue(StandInDevices.await(() -> capture.getDrawable() != null));
    }
}
