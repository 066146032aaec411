/*
 * Shows a read-only list of bell names for one device. The layout is set, then the title bar and
 * list view are bound, then a linked-device query presenter is created. That presenter reads the
 * launching intent before it runs its query. The presenter answers through showBellNames, which
 * fills the adapter and attaches it to the list.
 */
package com.mm.android.direct.cctv.devicemanager.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.cctv.devicemanager.adapter.BellNameAdapter;
import com.mm.android.direct.cctv.devicemanager.contract.DeviceManagerContract;
import com.mm.android.direct.cctv.devicemanager.presenter2.LinkedDeviceQueryPresenter;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.mvp.BaseMvpActivity;

import java.util.ArrayList;

public class DeviceAboutDoorBellActivity<T extends DeviceManagerContract.Presenter> extends BaseMvpActivity<T> implements View.OnClickListener, DeviceManagerContract.View {
    private ListView listView;
    private BellNameAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.device_function_about_doorbell);
    }

    @Override
    public void showBellNames(ArrayList<String> bellNames) {
        // This relies on the adapter built in initPresenter before the query starts, and on
        // listView from initData. Setting the adapter again on each call redraws the list with the
        // new names.
        adapter.setData(bellNames);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        ImageView backButton = (ImageView) findViewById(R.id.title_left_image);
        backButton.setBackgroundResource(R.drawable.title_btn_back);
        backButton.setOnClickListener(this);
        ((TextView)findViewById(R.id.title_center)).setText(R.string.device_function_about_vto);

        listView = (ListView) findViewById(R.id.relative_bell_lv);
    }

    @Override
    protected void initListener() {
        // The presenter only exists from this point, so initPresenter, which calls it straight
        // away, depends on this running first.
        presenter = (T) new LinkedDeviceQueryPresenter<>(this);
    }

    @Override
    protected void initPresenter() {
        // The intent is read before queryLinkedDevices so that the query can use whatever the
        // intent carries. The adapter is also created before the query, so a result can be shown
        // as soon as it arrives.
        presenter.readIntent(getIntent());
        adapter = new BellNameAdapter(this, R.layout.device_function_about_doorbell_item);

        presenter.queryLinkedDevices();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                finish();
                break;
        }
    }
}
