/*
 * One shared manager runs every request as its own AsyncLoginTask and reports through a single
 * callback field. That field is read only when a task finishes, so replacing the callback
 * redirects the results of tasks still running. Alarm output states and trigger modes share
 * IoTask, which writes when it is given an array and otherwise counts the outputs, builds an array
 * and reads into it. The alarm box query reads one "ExAlarmOut" config per output and, when it
 * finishes, always starts the light query, which names each light from lightName.
 */
package com.mm.module.manager.alarmout;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.CFG_EXALARMOUTPUT_INFO;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.config2.ConfigHelper;
import com.mm.device.task.AsyncLoginTask;
import com.mm.entity.CallInfoParams;
import com.mm.entity.CallRequest;
import com.mm.light.LightChannel;

import java.util.ArrayList;

/**
 * Reads and writes a device's alarm outputs: the states of its own outputs, their trigger modes,
 * the outputs of an attached alarm box and its light outputs. Each request runs as a login task
 * and its result reaches the callback on the main thread.
 */
public class DeviceAlarmManager {
    /** The kinds of outputs asked for with QueryIOControlState and written with IOControl. */
    static final int IO_ALARM_OUT = 2;
    /**
     * Trigger mode reads are sized by the alarm output count, because IoTask counts IO_ALARM_OUT
     * for this kind.
     */
    static final int IO_TRIGGER_MODE = 3;
    static final int IO_BOX_OUT = 4;
    static final int IO_LIGHT = 5;

    private static DeviceAlarmManager instance;
    private AlarmCallback callback;
    /**
     * Set by queryAlarmOuts and read by the light task's doTask. Because it is one field on the
     * shared instance, the name from the latest call is the one used.
     */
    private String lightName = "";

    public interface AlarmCallback {
        void onGetAlarmState(int result, ALARM_CONTROL[] ctls);

        void onSetAlarmState(int result, ALARM_CONTROL[] ctls);

        void onGetTriggerMode(int result, TRIGGER_MODE_CONTROL[] ctls);

        void onSetTriggerMode(int result, TRIGGER_MODE_CONTROL[] ctls);

        void onGetBoxChannels(int result, ArrayList<BoxChannel> channels);

        void onGetLightChannels(int result, ArrayList<LightChannel> channels);
    }

    public static synchronized DeviceAlarmManager getInstance() {
        if (instance == null) {
            instance = new DeviceAlarmManager();
        }
        return instance;
    }

    /**
     * Only one callback is held, and setting another replaces it for every pending task as well.
     */
    public void setCallback(AlarmCallback callback) {
        this.callback = callback;
    }

    /** The number of outputs of a kind, or -1 with the device's error. */
    private static int count(long handle, int type) {
        Integer count = new Integer(0);
        // QueryIOControlState is called with no output array, only count. The value of count is
        // returned when the call succeeds, and -1 tells callers to read GetLastError instead.
        return INetSDK.QueryIOControlState(handle, type, null, count, 5000) ? count.intValue() : -1;
    }

    public void queryAlarmStates(DeviceInfo device) {
        new IoTask<ALARM_CONTROL>(device, IO_ALARM_OUT, null) {
            @Override
            ALARM_CONTROL[] create(int n) {
                ALARM_CONTROL[] ctls = new ALARM_CONTROL[n];
                for (int i = 0; i < n; i++) {
                    ctls[i] = new ALARM_CONTROL();
                    // Entries are numbered 0 to n-1 before the read, the same way modes numbers
                    // trigger mode entries.
                    ctls[i].index = (short) i;
                }
                return ctls;
            }

            @Override
            void deliver(AlarmCallback cb, int result, ALARM_CONTROL[] ctls) {
                cb.onGetAlarmState(result, ctls);
            }
        }.execute();
    }

    public void setAlarmState(DeviceInfo device, ALARM_CONTROL[] ctls) {
        // A non-null array makes IoTask write it with IOControl, and that same array is delivered
        // back whether or not the write succeeded.
        new IoTask<ALARM_CONTROL>(device, IO_ALARM_OUT, ctls) {
            @Override
            void deliver(AlarmCallback cb, int result, ALARM_CONTROL[] ctls) {
                cb.onSetAlarmState(result, ctls);
            }
        }.execute();
    }

    public void queryTriggerModes(DeviceInfo device) {
        new IoTask<TRIGGER_MODE_CONTROL>(device, IO_TRIGGER_MODE, null) {
            @Override
            TRIGGER_MODE_CONTROL[] create(int n) {
                return modes(n);
            }

            @Override
            void deliver(AlarmCallback cb, int result, TRIGGER_MODE_CONTROL[] ctls) {
                cb.onGetTriggerMode(result, ctls);
            }
        }.execute();
    }

    public void setTriggerMode(DeviceInfo device, TRIGGER_MODE_CONTROL[] ctls) {
        new IoTask<TRIGGER_MODE_CONTROL>(device, IO_TRIGGER_MODE, ctls) {
            @Override
            void deliver(AlarmCallback cb, int result, TRIGGER_MODE_CONTROL[] ctls) {
                cb.onSetTriggerMode(result, ctls);
            }
        }.execute();
    }

    private static TRIGGER_MODE_CONTROL[] modes(int n) {
        TRIGGER_MODE_CONTROL[] ctls = new TRIGGER_MODE_CONTROL[n];
        for (int i = 0; i < n; i++) {
            ctls[i] = new TRIGGER_MODE_CONTROL();
            ctls[i].index = (short) i;
        }
        return ctls;
    }

    /** The alarm box outputs with their "ExAlarmOut" configs, then the light outputs named after hornName. */
    public void queryAlarmOuts(final DeviceInfo device, String hornName) {
        // Stored before the task starts, so the light query chained from onPostExecute names its
        // outputs with it.
        lightName = hornName;
        new AsyncLoginTask() {
            private final ArrayList<BoxChannel> channels = new ArrayList<>();

            {
                mLoginDevice = device;
            }

            @Override
            protected Integer doTask(LoginHandle loginHandle, String... params) {
                int n = count(loginHandle.handle, IO_BOX_OUT);
                if (n < 0) {
                    return INetSDK.GetLastError();
                }
                // Reads each box output's config in turn. The first failing read stops the loop
                // and returns its error, while the outputs read so far stay in channels and are
                // still delivered.
                for (int i = 0; i < n; i++) {
                    CallInfoParams request = new CallInfoParams();
                    request.command = "ExAlarmOut";
                    request.channel = i;
                    CallRequest result = new CallRequest();
                    result.data = new CFG_EXALARMOUTPUT_INFO();
                    // result.data is passed in as the object to fill, which is why it is cast back
                    // to CFG_EXALARMOUTPUT_INFO after a successful read.
                    if (!ConfigHelper.getInstance().getNewDevConfig(loginHandle.handle, request, result)) {
                        return result.error;
                    }
                    channels.add(new BoxChannel(i, (CFG_EXALARMOUTPUT_INFO) result.data));
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (callback != null) {
                    callback.onGetBoxChannels(result, channels);
                }
                // The light query starts whatever the box result was, so onGetLightChannels
                // follows onGetBoxChannels even when the box read failed.
                queryLightChannels(device);
            }
        }.execute();
    }

    public void queryLightChannels(final DeviceInfo device) {
        new AsyncLoginTask() {
            private final ArrayList<LightChannel> channels = new ArrayList<>();

            {
                mLoginDevice = device;
            }

            @Override
            protected Integer doTask(LoginHandle loginHandle, String... params) {
                int n = count(loginHandle.handle, IO_LIGHT);
                if (n < 0) {
                    return INetSDK.GetLastError();
                }
                TRIGGER_MODE_CONTROL[] lights = modes(n);
                // The second read is skipped when n is 0, and an empty list is then delivered with
                // result 0.
                if (n > 0 && !INetSDK.QueryIOControlState(loginHandle.handle, IO_LIGHT, null, lights, 5000)) {
                    return INetSDK.GetLastError();
                }
                for (int i = 0; i < n; i++) {
                    // Names count from 1, so for hornName "Horn" and index 2 the name is "Horn 3",
                    // and trim removes surrounding spaces. Each mode is taken from the matching
                    // trigger mode entry.
                    channels.add(new LightChannel(lights[i].index, (lightName + " " + (lights[i].index + 1)).trim(), lights[i].mode));
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (callback != null) {
                    callback.onGetLightChannels(result, channels);
                }
            }
        }.execute();
    }

    /** Reads the outputs of one kind (given is null) or writes the given ones, then calls back. */
    private abstract class IoTask<T> extends AsyncLoginTask {
        private final int type;
        private T[] ctls;

        IoTask(DeviceInfo device, int type, T[] given) {
            mLoginDevice = device;
            this.type = type;
            this.ctls = given;
        }

        T[] create(int n) {
            // Only reads call create, so every reading subclass must override it. Write tasks
            // never reach it because their array is already set.
            throw new UnsupportedOperationException();
        }

        abstract void deliver(AlarmCallback cb, int result, T[] ctls);

        @Override
        protected Integer doTask(LoginHandle loginHandle, String... params) {
            long handle = loginHandle.handle;
            if (ctls != null) {
                return INetSDK.IOControl(handle, type, ctls, 5000) ? 0 : INetSDK.GetLastError();
            }
            // Trigger modes are counted as alarm outputs, and the other kinds count themselves.
            // When n is 0, an empty array is still built and queried.
            int n = count(handle, type == IO_TRIGGER_MODE ? IO_ALARM_OUT : type);
            if (n < 0) {
                return INetSDK.GetLastError();
            }
            // ctls is replaced here so that onPostExecute delivers the array the device filled.
            // When counting fails it stays null, and null is delivered with the error.
            ctls = create(n);
            return INetSDK.QueryIOControlState(handle, type, null, ctls, 5000) ? 0 : INetSDK.GetLastError();
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (callback != null) {
                deliver(callback, result, ctls);
            }
        }
    }
}
