/*
 * Builds one list of device objects and a matching list of their names in onCreate, so row n of
 * the ListView is devices.get(n). onItemClick tells the two kinds apart by their type, returns the
 * extras with RESULT_OK and finishes.
 */
package com.mm.android.direct.door;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.session.AppSession;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the door station to preview: cloud door devices (type 6 left out) first, then local door
 * devices (type 1). A local pick returns its device id as "gIds"; a cloud pick returns
 * "previewType" "cloud" with its "deviceSN", as DoorPreviewFragment reads them.
 */
public class DoorDeviceListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Holds DeviceEntity and DeviceInfo objects mixed together, in the same order as the names
     * shown, so an adapter position indexes this list directly.
     */
    private List<Object> devices = new ArrayList<Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.common_dev_list);
        List<String> names = new ArrayList<String>();
        String username = AppSession.getInstance().getUsername(3);
        // With no stored username for account 3, the cloud door devices are skipped and only local
        // ones are listed.
        if (username != null) {
            for (DeviceEntity entity : DeviceDao.getInstance(this, username).getDoorDeviceList()) {
                if (entity.getDeviceType() != 6) {
                    devices.add(entity);
                    names.add(entity.getDeviceName());
                }
            }
        }
        List<DeviceInfo> local = DeviceDao2.getInstance().getDevicesByType(1);
        // A null local list adds nothing, so the screen can end up as an empty list.
        if (local != null) {
            for (DeviceInfo device : local) {
                devices.add(device);
                names.add(device.getDeviceName());
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object device = devices.get(position);
        Intent data = new Intent();
        // Anything that is not a DeviceEntity must be a DeviceInfo, since only these two kinds are
        // added in onCreate.
        if (device instanceof DeviceEntity) {
            data.putExtra("previewType", "cloud");
            data.putExtra("deviceSN", ((DeviceEntity) device).getSN());
        } else {
            data.putExtra("gIds", ((DeviceInfo) device).getId());
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
