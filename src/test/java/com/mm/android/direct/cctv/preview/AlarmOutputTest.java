package com.mm.android.direct.cctv.preview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.cctv.StandInDevice;
import com.mm.android.direct.qseeplus.R;
import com.mm.uc.PlayWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live preview's alarm output panel lists the device's outputs; a trigger mode picked is kept by the device. */
@RunWith(RobolectricTestRunner.class)
public class AlarmOutputTest {

    @Before
    public void setUp() {
        LivePreviewTest.onWifiWithStorage();
    }

    /** Opens the panel from the preview's alarm button and waits for the device's outputs. */
    private static ViewGroup openPanel(Activity activity) throws InterruptedException {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(R.id.menu_alarm).performClick();
        StandInDevice.await(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && ((ViewGroup) popup.getContentView().findViewById(R.id.alarm_layout)).getChildCount() > 0;
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // the rows scroll in the panel's list, under its title
        assertSame(popup.getContentView().findViewById(R.id.alarm_out_contain),
                popup.getContentView().findViewById(R.id.alarm_layout).getParent());
        return popup.getContentView().findViewById(R.id.alarm_layout);
    }

    private static void measure(View row) {
        row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    @Test
    public void aTriggerModePickedIsReadBack() throws InterruptedException {
        PlayWindow window = LivePreviewTest.openPreview(INetSDK.setting("password"));
        Activity activity = (Activity) window.getContext();

        ViewGroup rows = openPanel(activity);
        assertEquals(Integer.parseInt(INetSDK.setting("alarmOut")), rows.getChildCount());
        View second = rows.getChildAt(1);
        measure(second);
        TextView manual = second.findViewById(R.id.device_alarm_trigger_manual);
        // each mode shows its word and takes room in the row, so it can be tapped
        assertEquals(activity.getString(R.string.device_alarm_trigger_manual), manual.getText().toString());
        assertTrue(manual.getMeasuredWidth() > 0 && manual.getMeasuredHeight() > 0);
        assertFalse(manual.isSelected());
        manual.performClick();
        // the panel's requests run one after another: the mode is set before the panel asks again
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        rows = openPanel(activity);
        assertTrue(rows.getChildAt(1).findViewById(R.id.device_alarm_trigger_manual).isSelected());
        assertFalse(rows.getChildAt(0).findViewById(R.id.device_alarm_trigger_manual).isSelected());
    }
}
