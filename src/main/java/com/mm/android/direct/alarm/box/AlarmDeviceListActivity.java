/*
 * Gathers devices once in onCreate from two DeviceDao2 lookups and shows them through
 * AlarmDeviceAdapter, or shows an empty-state view when neither lookup found any. Only onItemClick
 * sets a result. The back arrow calls finish without setResult, so the caller gets Android's
 * default canceled result.
 */
package com.mm.android.direct.alarm.box;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored alarm devices, wired ones (type 3) before boxes (type 2), as the alarm home
 * does. A tap returns RESULT_OK with the chosen device as "device".
 */
public class AlarmDeviceListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Filled once in onCreate, wired devices first and then boxes. This order is the row order
     * handed to the adapter.
     */
    private ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarmbox_list_view);
        ImageView back = (ImageView) findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_manage_back_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_center)).setText(R.string.main_menu_alarm_all);
        // The shared list layout has an add button, which this picker hides.
        findViewById(R.id.add_btn).setVisibility(View.GONE);

        // getDecryptedDevicesByType may return null, so each result is null-checked before it is
        // added. A null or empty lookup adds no rows, and the other type still shows.
        List<DeviceInfo> wired = DeviceDao2.getInstance().getDecryptedDevicesByType(3);
        List<DeviceInfo> boxes = DeviceDao2.getInstance().getDecryptedDevicesByType(2);
        if (wired != null) {
            devices.addAll(wired);
        }
        if (boxes != null) {
            devices.addAll(boxes);
        }
        AlarmDeviceAdapter adapter = new AlarmDeviceAdapter(this);
        adapter.setDevices(devices);
        ListView list = (ListView) findViewById(R.id.alarmBox_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // Exactly one of the empty view and the list is visible. With zero devices of both types
        // the empty view shows and the list is gone; otherwise it is the reverse.
        findViewById(R.id.alarmbox_no_info).setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
        list.setVisibility(devices.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter. Anything that is not a DeviceInfo, null included, is
        // ignored, and the screen stays open with no result set.
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof DeviceInfo)) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("device", (DeviceInfo) item);
        // setResult has to run before finish, or the caller never sees the chosen device.
        setResult(RESULT_OK, data);
        finish();
    }
}
