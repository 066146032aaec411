/*
 * Lists cities from RegionList and returns the one the user taps. The launching intent's
 * "AreaIndex" extra, default 0, is marked in the adapter and scrolled into view once the list is
 * built. A tap marks that row, returns the adapter's selected item under "city" with RESULT_OK and
 * closes; the back image closes with no result.
 */
package com.mm.android.direct.cloud.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.cloud.devicemanager.adapter.TimeZoneAdapter;
import com.mm.android.direct.cloud.helper.RegionList;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

public class CloudDeviceSelectTimeZoneActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    
    private ListView zoneList;

	private int selectedIndex;

	private TimeZoneAdapter adapter;

    private void initData() {
        adapter = new TimeZoneAdapter(this, RegionList.getInstance().getCities(this));
        // A missing extra falls back to index 0, the first city in the list.
        selectedIndex = getIntent().getIntExtra("AreaIndex", 0);
    }

    private void initViews() {
        TextView titleCenter = (TextView) findViewById(R.id.title_center);
        titleCenter.setText(R.string.cloud_add_device_time_zone);
        
        ImageView titleLeft = (ImageView) findViewById(R.id.title_left_image);
        titleLeft.setBackgroundResource(R.drawable.title_back_btn_s);
        titleLeft.setOnClickListener(this);

        zoneList = (ListView) findViewById(R.id.time_zone_list);
        zoneList.setAdapter(adapter);
        zoneList.setOnItemClickListener(this);
    }
    
    private void selectCurrentZone(){
        adapter.setSelectedIndex(selectedIndex);
        zoneList.setSelection(selectedIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_image:
            this.finish();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_settings_choose_timezone);
        super.onCreate(savedInstanceState);
        
        // initData must come before initViews because the adapter is attached there, and
        // selectCurrentZone follows both since it needs the adapter and the list view.
        initData();
        initViews();
        selectCurrentZone();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setSelectedIndex(position);
        adapter.notifyDataSetChanged();

        Intent intent = new Intent();
        // The row is marked before getSelectedItem is read, so the returned city is the tapped
        // one.
        intent.putExtra("city", adapter.getSelectedItem());
        setResult(RESULT_OK, intent);
        finish();
    }
}
