/*
 * Backs a screen for choosing devices to link to the device identified by devSN. readIntent pulls
 * devSN and the list of already-linked serials from the launching Intent. getLinkableDevices then
 * reads the current user's stored devices and offers the type-6 entries that are not on that list.
 * saveLinks sends the chosen serials through LinkThingsTask on a background task, and handler
 * receives the result code to either close the screen or show a failure message.
 */
package com.mm.android.direct.cctv.devicemanager.presenter2;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.direct.cctv.devicemanager.contract.LinkDevicesContract;
import com.mm.android.direct.cctv.devicemanager.request.LinkThingsApi;
import com.mm.android.direct.cctv.devicemanager.request.LinkThingsTask;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.android.session.AppSession;

import java.util.ArrayList;
import java.util.List;

public class LinkDevicesPresenter<T extends LinkDevicesContract.View,F extends LinkThingsApi> extends BasePresenter<T> implements LinkDevicesContract.Presenter {

    /**
     * Always a LinkThingsTask, set in the constructor through an unchecked cast to F.
     */
    private F model;
    private String devSN;
    private List<String> aboutedList;

    public LinkDevicesPresenter(T v) {
        super(v);
        model = (F) new LinkThingsTask();

    }

    @Override
    public void readIntent(Intent intent) {
        super.readIntent(intent);
        if(intent!=null){
            devSN = intent.getStringExtra("devSN");
            aboutedList = (List<String>) intent.getSerializableExtra("aboutedRingList");
        }

    }

    @Override
    public List<DeviceEntity> getLinkableDevices(){
        List<DeviceEntity> allCameras = DeviceDao.getInstance(AppSession.getAppProvider().getAppContext(), AppSession.getUserProvider().getUsername(3)).getALLDeviceList();
        List<DeviceEntity> entities = new ArrayList<>();
        for(DeviceEntity entity:allCameras){
            if(entity.getDeviceType() == 6){
                boolean contains = false;
                if(aboutedList.size() == 0){
                    entities.add(entity);
                }else{
                    for(String sn:aboutedList){
                        if(sn.equals(entity.getSN())){
                            contains = true;
                        }
                    }
                    if(contains){
                        continue;
                    }else{
                        entities.add(entity);
                    }
                }
            }
        }
        return entities;
    }


    /**
     * Bound to the Looper of the thread that constructs the presenter, so the result posted from
     * the background task is handled there. msg.what carries the result code, and 20000 is the
     * only value treated as success.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            viewRef.get().hideProgress();
            if (msg.what == 20000) {

                viewRef.get().showMessage(R.string.common_msg_save_cfg_success);
                viewRef.get().close();
            } else {
                viewRef.get().showMessage(R.string.common_msg_save_cfg_failed);
            }
        }
    };

    @Override
    public void saveLinks(List<String> links){
        // Returns at once; the outcome arrives later in handler, which also hides the progress
        // indicator.
        model.linkThings(devSN,links, handler);
    }
}
