/*
 * Opens the gateway screen of a device added by StandInDevice, reaching it through
 * DeviceManagerTest's helpers, and checks the rows the gateway list and one gateway's part list
 * show. Both lists mix count header rows, such as "Camera (1)", with item rows, and names reads
 * each row through its own entity type. With a wrong password, the list is still empty once the
 * loading dialog has closed.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.content.Intent;
import android.widget.ListView;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.cctv.StandInDevice;
import com.mm.android.direct.cctv.devicemanager.view.DeviceFunctionActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDatabase;
import com.mm.entity.GatewayItem;
import com.mm.entity.GatewayPartItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A device's gateways and the parts under one of them, opened from the gateway row of its function screen. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {

    /** The stand-in device's gateway row on its function screen, reached from the device tab. */
    private static GatewayActivity openGateways(String password) throws Exception {
        // StandInDevice.add stores the device with the given password. The id handed on is the
        // database's current "devices" sequence value, which the test takes as the id of the
        // device just added.
        StandInDevice.add(password);
        DeviceFunctionActivity<?> functions = DeviceManagerTest.openFunctions(DeviceDatabase.getInstance().getSequence("devices"));
        functions.findViewById(R.id.device_function_cloud_gateway_info).performClick();
        Intent open = shadowOf(functions).getNextStartedActivity();
        return Robolectric.buildActivity(GatewayActivity.class, open).setup().get();
    }

    /**
     * Each adapter item that is not a GatewayItem is cast to GatewayPartItem, so both lists may
     * hold only these two types.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            names.add(item instanceof GatewayItem ? ((GatewayItem) item).getName() : ((GatewayPartItem) item).getName());
        }
        return names;
    }

    @Test
    public void gatewaysAndTheirPartsAreListedUnderCountHeaders() throws Exception {
        GatewayActivity gateways = openGateways(INetSDK.setting("password"));
        final ListView list = gateways.findViewById(R.id.gateway_listview);
        DeviceManagerTest.await(() -> list.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("Camera (1)", "Camera 1", "USB device (1)", "USB device 2"), names(list));

        // Position 3 is the fourth row, "USB device 2". The intent it starts is expected to carry
        // type 1 and chn 1.
        list.performItemClick(null, 3, 3);
        Intent open = shadowOf(gateways).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("type", -1));
        assertEquals(1, open.getIntExtra("chn", -1));

        GatewayPartActivity parts = Robolectric.buildActivity(GatewayPartActivity.class, open).setup().get();
        final ListView partList = parts.findViewById(R.id.gateway_listview);
        DeviceManagerTest.await(() -> partList.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("Infrared sensors (1)", "Hall sensor", "Door locks (1)", "Front lock",
                "Curtains (1)", "Bedroom curtain"), names(partList));
    }

    @Test
    public void aWrongPasswordListsNothing() throws Exception {
        GatewayActivity gateways = openGateways("wrong-password");
        ListView list = gateways.findViewById(R.id.gateway_listview);
        // The assertion that follows is made only after the latest dialog has stopped showing, so
        // the empty list is the finished state and not one still loading.
        DeviceManagerTest.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, list.getAdapter().getCount());
    }
}
