/*
 * Lets the user pick a ring sound for a device from a list and save it through a
 * RingConfigPresenter. The base activity's hooks set the layout, wire the title buttons and create
 * the presenter, which then reads the intent and loads the rings; they come back through
 * showRings. Saving, either from the title's save button or from the exit prompt, sends the index
 * of every checked ring to the presenter, while the exit prompt's cancel choice leaves without
 * saving.
 */
package com.mm.android.direct.cctv.devicemanager.view;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.bean.RingsInfo;
import com.mm.android.direct.cctv.devicemanager.adapter.RingsAdapter;
import com.mm.android.direct.cctv.devicemanager.contract.RingConfigContract;
import com.mm.android.direct.cctv.devicemanager.presenter2.RingConfigPresenter;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.mobilecommon.mvp.BaseMvpActivity;

import java.util.List;

public class DeviceRingSoundConfigActivity<T extends RingConfigContract.Presenter> extends BaseMvpActivity<T> implements View.OnClickListener, RingConfigContract.View {

    private ListView ringListView;
    private RingsAdapter ringAdapter;

    @Override
    protected void initView() {

        setContentView(R.layout.device_function_ring_config);
    }

    @Override
    protected void initData() {

        ImageView left = (ImageView) findViewById(R.id.title_left_image);
        left.setBackgroundResource(R.drawable.title_back_btn_s);
        left.setOnClickListener(this);
        TextView center = (TextView) findViewById(R.id.title_center);
        center.setText(R.string.device_function_ring_sound_config);
        ImageView right = (ImageView) findViewById(R.id.title_right_image);
        right.setBackgroundResource(R.drawable.common_nav_keep_selector);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);

        ringListView = (ListView) findViewById(R.id.device_function_ring_config_list);
    }

    @Override
    protected void initListener() {

        // Assigned here because initPresenter dereferences it, so this hook must run before that
        // one.
        presenter = (T) new RingConfigPresenter<>(this);
    }

    @Override
    protected void initPresenter() {
        presenter.handleIntent(getIntent());

        // Created before loadRings, whose result showRings puts into this adapter.
        ringAdapter = new RingsAdapter(this, R.layout.device_function_ring_config_item);
        presenter.loadRings();
    }

    @Override
    public void showRings(List<RingsInfo> rings) {

        // The adapter is set again on every call, which rebinds the list to the new items.
        ringAdapter.setItems(rings);
        ringListView.setAdapter(ringAdapter);
    }

    @Override
    public void onClose() {
        // Presenter callback that finishes the activity.
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title_left_image:
                confirmExit();
                break;
            case R.id.title_right_image:
                new CommonAlertDialog.Builder(this).setMessage(R.string.device_function_ring_sound_config_tips)
                        .setConfirmButton(R.string.device_force_change_pwd_save, new CommonAlertDialog.OnAlertButtonClickListener() {
                            @Override
                            public void onClick(CommonAlertDialog dialog, int i) {
                                // Each checked item gets its own saveRing call; if nothing is
                                // checked, nothing is saved.
                                List<RingsInfo> adapterItems = ringAdapter.getData();
                                for (RingsInfo info : adapterItems) {
                                    if (info.isChecked()) {
                                        presenter.saveRing(info.getIndex());
                                    }
                                }
                            }
                        }).setCancelButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the title back button and the Back key. Confirm saves the checked rings just as
     * the save button does, and cancel dismisses the prompt and closes the activity without
     * saving.
     */
    public void confirmExit() {
        new CommonAlertDialog.Builder(this).setMessage(R.string.device_function_ring_sound_config_tips)
                .setConfirmButton(R.string.device_force_change_pwd_save, new CommonAlertDialog.OnAlertButtonClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int i) {
                        List<RingsInfo> adapterItems = ringAdapter.getData();
                        for (RingsInfo info : adapterItems) {
                            if (info.isChecked()) {
                                presenter.saveRing(info.getIndex());
                            }
                        }
                    }
                }).setCancelButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener() {
            @Override
            public void onClick(CommonAlertDialog dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
        }
        return super.onKeyDown(keyCode, event);
    }
}
