/*
 * Lists the bells linked to a device and lets the user unlink one, open a ring-sound settings
 * screen, or add bells. The linked-device presenter reads the launching intent in initPresenter
 * and runs its query on every onResume. Results come back through showBells, which turns serial
 * numbers into ConnectBellInfo rows named from the local device store for the current account. A
 * cancel tap on a row reaches onCancel through the adapter. It asks for confirmation before
 * sending a one-element serial list to unlinkDevices.
 */
package com.mm.android.direct.cctv.devicemanager.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.bean.ConnectBellInfo;
import com.cloud.db.dao.DeviceDao;
import com.mm.android.session.AppSession;
import com.mm.android.direct.cctv.devicemanager.adapter.BellListAdapter;
import com.mm.android.direct.cctv.devicemanager.contract.LinkedDeviceContract;
import com.mm.android.direct.cctv.devicemanager.presenter2.LinkedDevicePresenter;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.mobilecommon.mvp.BaseMvpActivity;

import java.util.ArrayList;
import java.util.List;

public class DeviceAboutRingActivity<T extends LinkedDeviceContract.Presenter> extends BaseMvpActivity<T> implements View.OnClickListener, BellListAdapter.BellCancelListener, LinkedDeviceContract.View {
    private ListView listView;
    private BellListAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.device_function_about_ring);
    }

    /**
     * The serial is wrapped in a list because unlinkDevices takes a list; one confirmation unlinks
     * exactly one bell.
     */
    @Override
    public void onCancel(ConnectBellInfo connectBellInfo) {
        CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(this)
                .setMessage(R.string.device_function_about_ring_cancel_tips)
                .setConfirmButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {
                        List<String> snList = new ArrayList<>();
                        snList.add(connectBellInfo.getBellSN());
                        presenter.unlinkDevices(snList);
                    }
                })
                .setCancelButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    @Override
    public void showBells(List<String> bellList) {
        // Rows are rebuilt from scratch on every call. An empty bellList yields an empty list that
        // still replaces the adapter data, so the screen clears.
        List<ConnectBellInfo> connectBellInfoList = new ArrayList<>();
        if (bellList.size() > 0) {
            for (int i = 0; i < bellList.size(); i++) {
                ConnectBellInfo bellInfo = new ConnectBellInfo();
                // Null or empty serials are skipped, so there can be fewer rows than entries. For
                // example, ["A", "", "B"] produces two rows, A and B.
                if (!TextUtils.isEmpty(bellList.get(i))) {
                    // The DAO is looked up for the current account's username. The row's display
                    // name comes from the stored device record with the same serial.
                    DeviceDao deviceDao = DeviceDao.getInstance(DeviceAboutRingActivity.this, AppSession.getAccountProvider().getUsername(3));
                    bellInfo.setBellSN(bellList.get(i));
                    bellInfo.setBellName(deviceDao.getDeviceBySN(bellList.get(i)).getDeviceName());
                    connectBellInfoList.add(bellInfo);
                }
            }
        }
        adapter.setData(connectBellInfoList);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        ImageView backButton = (ImageView) findViewById(R.id.title_left_image);
        backButton.setBackgroundResource(R.drawable.title_btn_back);
        backButton.setOnClickListener(this);
        ((TextView)findViewById(R.id.title_center)).setText(R.string.devcei_function_about_ring);
        findViewById(R.id.device_function_ring_sound_config).setOnClickListener(this);
        findViewById(R.id.device_function_ring_add_ring).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.device_function_ring_list);
    }

    @Override
    protected void initListener() {
        presenter = (T) new LinkedDevicePresenter<>(this);
    }

    @Override
    protected void initPresenter() {
        presenter.readIntent(getIntent());
        adapter = new BellListAdapter(this, R.layout.device_function_about_ring_list_item, this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.title_left_image:
                finish();
                break;
            case R.id.device_function_ring_sound_config:
                intent = new Intent(this, DeviceRingSoundConfigActivity.class);
                // Both sub-screens receive this device's serial under "devSN". The add screen also
                // gets the currently linked list under "aboutedRingList" so it knows what is
                // already linked.
                intent.putExtra("devSN", presenter.getDevice().getSN());
                startActivity(intent);
                break;
            case R.id.device_function_ring_add_ring:
                intent = new Intent(this, DeviceAddRingActivity.class);
                intent.putExtra("devSN", presenter.getDevice().getSN());
                intent.putStringArrayListExtra("aboutedRingList", presenter.getLinkedList());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The query runs on every resume, not once at start. Changes made on the screens opened
        // from onClick, such as added bells, show up when the user returns.
        presenter.queryLinkedDevices();
    }
}
