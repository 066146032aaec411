/*
 * Lets the user pick devices to link as bells to a device. initPresenter has the link presenter
 * read the intent, then fills a multi-select adapter with the presenter's linkable devices. The
 * title-bar save sends the selected serials to saveLinks behind a loading indicator, and the
 * presenter ends the screen by calling close. Both the hardware back key and the back image go
 * through confirmExit, which asks whether pending selections should be saved.
 */
package com.mm.android.direct.cctv.devicemanager.view;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.cloud.db.entity.DeviceEntity;
import com.mm.android.direct.cctv.devicemanager.adapter.MultiDeviceSelectAdapter;
import com.mm.android.direct.cctv.devicemanager.contract.LinkDevicesContract;
import com.mm.android.direct.cctv.devicemanager.presenter2.LinkDevicesPresenter;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.mobilecommon.mvp.BaseMvpActivity;

import java.util.ArrayList;
import java.util.List;

public class DeviceAddRingActivity<T extends LinkDevicesContract.Presenter> extends BaseMvpActivity<T> implements View.OnClickListener, LinkDevicesContract.View {
    private ListView listView;
    private MultiDeviceSelectAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.device_function_add_ring);
    }

    @Override
    protected void initData() {
        findViewById(R.id.title_left_image).setOnClickListener(this);
        findViewById(R.id.title_right_text).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.device_function_add_ring_list);
    }

    @Override
    protected void initListener() {
        presenter = (T) new LinkDevicesPresenter<>(this);
    }

    @Override
    protected void initPresenter() {
        presenter.readIntent(getIntent());
        adapter = new MultiDeviceSelectAdapter(this, R.layout.device_function_add_ring_item);
        adapter.setData(presenter.getLinkableDevices());
        listView.setAdapter(adapter);
    }

    @Override
    public void close() {
        finish();
    }

    /**
     * With nothing selected the screen closes at once with no dialog. Otherwise, confirm saves the
     * selection and cancel discards it and finishes.
     */
    protected void confirmExit() {
        if (adapter.getSelectedDevices().size() == 0) {
            finish();
            return;
        }
        CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(DeviceAddRingActivity.this)
                .setMessage(R.string.device_function_ring_sound_config_tips)
                .setConfirmButton(R.string.device_force_change_pwd_save, new CommonAlertDialog.OnAlertButtonClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {
                        dialog.dismiss();
                        // The selection is checked again when confirm is tapped. If it is empty by
                        // then, the screen finishes without calling saveLinks.
                        if (adapter.getSelectedDevices().size() == 0) {
                            finish();
                        } else {
                            // The loading indicator appears before saveLinks. The screen is not
                            // finished here; it stays open until the presenter calls close.
                            showLoading(R.string.common_msg_wait, false);
                            List<String> ringSNList = new ArrayList<>();
                            for (DeviceEntity deviceEntity : adapter.getSelectedDevices()) {
                                ringSNList.add(deviceEntity.getSN());
                            }
                            presenter.saveLinks(ringSNList);
                        }
                    }
                })
                .setCancelButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            // Returning true consumes the back key so the activity does not finish before the
            // dialog can ask. All other keys go to the superclass.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                confirmExit();
                break;
            case R.id.title_right_text:
                // With no selection the save button does nothing: no loading indicator and no
                // presenter call.
                if (adapter.getSelectedDevices().size() == 0) {
                    return;
                }
                showLoading(R.string.common_msg_wait, false);
                // Each selected DeviceEntity adds its serial in the adapter's order. For example,
                // two selected devices give a two-element list passed to saveLinks.
                List<String> ringSNList = new ArrayList<>();
                for (DeviceEntity deviceEntity : adapter.getSelectedDevices()) {
                    ringSNList.add(deviceEntity.getSN());
                }
                presenter.saveLinks(ringSNList);
                break;
        }
    }
}
