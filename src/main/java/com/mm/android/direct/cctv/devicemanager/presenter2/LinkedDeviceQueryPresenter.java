/*
 * Loads the names of the devices linked to the serial given in the launching Intent and shows
 * them. queryLinkedDevices shows a loading indicator and runs LinkedDeviceQuery on a background
 * task. handler then receives the result code in msg.what and the name list in msg.obj, hides the
 * progress, and either passes the names to the view or shows a failure message.
 */
package com.mm.android.direct.cctv.devicemanager.presenter2;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.mm.android.direct.cctv.devicemanager.contract.DeviceManagerContract;
import com.mm.android.direct.cctv.devicemanager.request.LinkedDeviceQuery;
import com.mm.android.direct.cctv.devicemanager.request.LinkedDeviceQueryApi;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.mvp.BasePresenter;

import java.util.ArrayList;

public class LinkedDeviceQueryPresenter<T extends DeviceManagerContract.View,F extends LinkedDeviceQueryApi> extends BasePresenter<T> implements DeviceManagerContract.Presenter {

    private F model;
    private String deviceSN;
    private ArrayList<String> deviceList;

    public LinkedDeviceQueryPresenter(T v) {
        super(v);
        model = (F) new LinkedDeviceQuery();

    }

    @Override
    public void readIntent(Intent intent) {
        super.readIntent(intent);
        if(intent!=null){
            deviceSN = intent.getStringExtra("devSN");
        }

    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            viewRef.get().hideProgress();
            if (msg.what == 20000) {

                deviceList = (ArrayList<String>) msg.obj;
                viewRef.get().showBellNames(deviceList);
            } else {
                viewRef.get().showMessage(R.string.common_msg_get_cfg_failed);
            }
        }
    };

    @Override
    public void queryLinkedDevices(){
        viewRef.get().showLoading(R.string.common_msg_wait,false);
        // Type 6 is fixed here, so LinkedDeviceQuery sends deviceSN under bellDev and reads the
        // doorDev array from the response.
        model.queryLinked(6,deviceSN, handler);
    }
}
