/*
 * Lets a view list the bell tunes for a device and pick one. readIntent stores the serial number,
 * and loadRings and saveRing show a wait dialog and hand the request plus a handler to the model.
 * The handlers hide the dialog and pass results, or a failure toast, to the view.
 */
package com.mm.android.direct.cctv.devicemanager.presenter2;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.mm.android.direct.cctv.devicemanager.contract.RingConfigContract;
import com.mm.android.direct.cctv.devicemanager.contract.RingConfigView;
import com.mm.android.direct.cctv.devicemanager.request.BellMusicApi;
import com.mm.android.direct.cctv.devicemanager.request.BellMusicTask;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class RingConfigPresenter<T extends RingConfigView, F extends BellMusicApi> extends BasePresenter<T> implements RingConfigContract.Presenter {
    private String devSN;
    private ArrayList<String> aboutRingList;

    private F model;

    public RingConfigPresenter(T view) {
        super(view);
        // The model is always a BellMusicTask, cast to F unchecked.
        model = (F) new BellMusicTask();
    }

    @Override
    public void loadRings() {
        view.get().showLoading(R.string.common_msg_wait, false);
        model.getBellMusicList(devSN, queryHandler);
    }

    /**
     * Created with the no-argument Handler constructor during field initialisation, so both
     * handlers run on the looper of the thread that builds the presenter.
     */
    Handler queryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            view.get().hideLoading();
            // Code 20000 marks success. Only then is msg.obj read, as a raw List passed straight
            // to showRings.
            if (msg.what == 20000) {
                List list = (List) msg.obj;
                view.get().showRings(list);
            } else {
                view.get().showToastResId(R.string.common_msg_get_cfg_failed);
            }
        }
    };

    @Override
    public void saveRing(int bellId) {
        view.get().showLoading(R.string.common_msg_wait, false);
        model.setBellMusic(devSN, bellId, saveHandler);
    }

    Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            view.get().hideLoading();
            // On success the view is closed after the toast; any other code keeps it open with a
            // failure toast.
            if (msg.what == 20000) {
                view.get().showToastResId(R.string.common_msg_save_cfg_success);
                view.get().onClose();
            } else {
                view.get().showToastResId(R.string.common_msg_save_cfg_failed);
            }
        }
    };

    @Override
    public void readIntent(Intent intent) {
        super.readIntent(intent);
        if (intent != null) {
            // Both extras are read only when an intent is given; otherwise devSN stays null and is
            // passed as null to the model.
            devSN = intent.getStringExtra("devSN");
            aboutRingList = intent.getStringArrayListExtra("aboutRingList");
        }
    }
}
