/*
 * Shows and edits the links of one device, which the launching Intent passes in as a DeviceEntity.
 * queryLinkedDevices asks LinkedDeviceOps for the serials linked to it, and handler stores the
 * returned list and hands it to the view. unlinkDevices sends the serials to remove, and
 * unlinkHandler re-runs the query on success so the displayed list reflects the change. readIntent
 * must run before either call, because both read device.
 */
package com.mm.android.direct.cctv.devicemanager.presenter2;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cloud.db.entity.DeviceEntity;
import com.mm.android.direct.cctv.devicemanager.contract.LinkedDeviceContract;
import com.mm.android.direct.cctv.devicemanager.request.LinkedDeviceApi;
import com.mm.android.direct.cctv.devicemanager.request.LinkedDeviceOps;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class LinkedDevicePresenter<T extends LinkedDeviceContract.View,F extends LinkedDeviceApi> extends BasePresenter<T> implements LinkedDeviceContract.Presenter {

    private F model;
    private DeviceEntity device;
    /**
     * Null until the first successful query, then replaced by the message payload on each later
     * success.
     */
    private ArrayList<String> linkedList;

    public LinkedDevicePresenter(T v) {
        super(v);
        model = (F) new LinkedDeviceOps();

    }

    @Override
    public void readIntent(Intent intent) {
        super.readIntent(intent);
        if(intent!=null){
            device = (DeviceEntity) intent.getSerializableExtra("deviceEntity");
        }

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            viewRef.get().hideProgress();
            if (msg.what == 20000) {

                linkedList = (ArrayList<String>) msg.obj;
                viewRef.get().showBells(linkedList);
            } else {
                viewRef.get().showMessage(R.string.common_msg_get_cfg_failed);
            }
        }
    };

    /**
     * On success it hides the progress and then starts a new query. That query shows the loading
     * indicator again until handler receives the refreshed list.
     */
    Handler unlinkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            viewRef.get().hideProgress();
            if (msg.what == 20000) {
                queryLinkedDevices();
            } else {
                viewRef.get().showMessage(R.string.common_msg_get_cfg_failed);
            }
        }
    };

    @Override
    public void queryLinkedDevices(){
        viewRef.get().showLoading(R.string.common_msg_wait,false);
        // Passes the device type so LinkedDeviceOps can pick which JSON keys to send and which to
        // read.
        model.queryLinked(device.getDeviceType(),device.getSN(), handler);
    }

    @Override
    public void unlinkDevices(List<String> unlinkedList){
        viewRef.get().showLoading(R.string.common_msg_wait,false);
        model.unlinkThings(device.getSN(),unlinkedList,unlinkHandler);
    }

    @Override
    public DeviceEntity getDevice(){
        return device;
    }

    @Override
    public ArrayList<String> getLinkedList(){
        return linkedList;
    }
}
