package com.mm.core.business.task;

import android.util.SparseArray;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

/**
 * Asks a device for the alarm box attached to it and how many inputs it has. The listener gets
 * request code 0 with box id to input count (empty without a box), or the error code with no
 * boxes.
 */
public class DeviceLoader extends AsyncLoginTask {
    /** The kind of inputs the alarm box inputs are, asked for with QueryIOControlState. */
    private static final int IO_BOX_IN = 6;
    private final SelectionListener listener;
    private final SparseArray<Integer> boxes = new SparseArray<>();

    public interface SelectionListener {
        void onSelectionResult(int requestCode, SparseArray<Integer> results);
    }

    public DeviceLoader(DeviceInfo device, SelectionListener listener) {
        mLoginDevice = device;
        this.listener = listener;
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        Integer count = new Integer(0);
        if (!INetSDK.QueryIOControlState(loginHandle.handle, IO_BOX_IN, null, count, 5000)) {
            return INetSDK.GetLastError();
        }
        if (count > 0) {
            boxes.put(0, count);
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            listener.onSelectionResult(result, boxes);
        }
    }
}
