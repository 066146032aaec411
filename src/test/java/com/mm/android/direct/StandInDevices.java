package com.mm.android.direct;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cloud.buss.task.UserLoginTask;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceDatabase;
import com.mm.device.DeviceInfo;
import com.mm.device.PushDeviceInfo;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.android.session.AppSession;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stores devices that point at the stand-in device (stubs' device.properties), signs in to the account
 * stand-in and waits for the screens' worker threads.
 */
public final class StandInDevices {
    private StandInDevices() {
    }

    /** Closes the device sessions a previous test left open, as a fresh app process has none. */
    public static void closeSessions() {
        DeviceLoginHelper.getInstance().logoutAllDevices();
    }

    /**
     * A camera (group 0) or door station (group 1) reached by address; an alarm box (2) or wired alarm (3)
     * added by serial (connect mode 0), as its add screen adds it: the device's serial, or its cloud serial
     * once another alarm device holds that one; a wired alarm logs in as "admin" and its password.
     */
    public static DeviceInfo storeDevice(DeviceInfo device, int group, String name) {
        closeSessions();
        device.setGroupId(group);
        device.setDeviceName(name);
        device.setUuid(UUID.randomUUID().toString());
        device.setSn("127.0.0.1");
        device.setPort("37777");
        device.setUsername("admin");
        device.setPassword("admin123");
        device.setState(3);
        if (group >= 2) {
            String serial = INetSDK.setting("serial");
            for (int type = 2; type <= 3; type++) {
                for (DeviceInfo stored : DeviceDao2.getInstance().getDevicesByType(type)) {
                    if (serial.equals(stored.getSn())) {
                        serial = INetSDK.setting("cloudSerials").split(",")[0];
                    }
                }
            }
            device.setSn(serial);
            device.setState(0);
            if (group == 3) {
                device.setUsername("admin" + device.getPassword());
            }
        }
        DeviceDao2.getInstance().insertDevice(device);
        device.setId(DeviceDatabase.getInstance().getSequence("devices"));
        return device;
    }

    public static PushDeviceInfo storeDoor(String name) {
        return (PushDeviceInfo) storeDevice(new PushDeviceInfo(), 1, name);
    }

    /**
     * The menus, start screen and part screens drop a tap within 500 ms of the last one, kept in statics that
     * a fresh app process starts without.
     */
    public static void forgetLastTap() {
        try {
            for (String name : new String[]{"lastClickTime", "lastTapTime"}) {
                java.lang.reflect.Field lastTap = CommonUtils3.class.getDeclaredField(name);
                lastTap.setAccessible(true);
                lastTap.setLong(null, 0L);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps a row of a tab host's left menu; the closed drawer is laid out first. */
    public static void clickMenu(Activity activity, int menuId, int position) {
        forgetLastTap();
        // the test clock stands still
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView menu = activity.findViewById(menuId);
        menu.scrollToPosition(position);
        menu.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 800, 1600);
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits up to 10 s, without running the main looper, until a worker thread's work shows: the local files'
     * delete changes the grid's list on its own thread, and a layout pass in between would read a shorter list.
     */
    public static boolean awaitWorker(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        return condition.call();
    }

    /** Runs the main looper until the condition holds or 10 s have passed. */
    public static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Signs in to the account stand-in (stubs/cloud-account.properties) as the sign-in screen's task does, and keeps the login. */
    public static void signIn(String user) throws Exception {
        String[] token = new String[1];
        new UserLoginTask(RuntimeEnvironment.getApplication(), user, "Cloud1234", (code, info) -> token[0] = info.getToken())
                .execute("");
        if (!await(() -> token[0] != null)) {
            throw new AssertionError("the account stand-in signed " + user + " in");
        }
        AppSession.getLoginManager().saveLogin(user, token[0]);
    }
}
