package com.mm.android.direct.cctv.push;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utility.CommonUtils2;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.ChannelDao2;
import com.mm.device.PartStatus;

/**
 * Shows a pushed cross-line or cross-region alarm, passed as "msg" in the record layout PushManager
 * stores: device name, device id, channel, event, time, and from field 10 the object type.
 */
public class PerimeterDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.perimeter_detail);
        String[] fields = getIntent().getStringExtra("msg").split("::");
        String event = CommonUtils2.getPushTypeText(this, fields[3]);
        ((TextView) findViewById(R.id.title_center)).setText(event);
        findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // the channel's own name, or its number counted from 1 as the push list shows it
        PartStatus channel = ChannelDao2.getInstance().getChannel(Integer.parseInt(fields[1]), Integer.parseInt(fields[2]));
        String channelName = channel != null && channel.getName() != null && !channel.getName().isEmpty() ? channel.getName()
                : getString(R.string.remote_chn_num) + " " + (Integer.parseInt(fields[2]) + 1);
        String object = CommonUtils2.getAlarmObjectText(this, fields[10]);
        show(R.id.perimeter_device, R.string.fun_device, fields[0]);
        show(R.id.perimeter_channel, R.string.perimeter_channel, channelName);
        show(R.id.perimeter_time, R.string.perimeter_time, fields[4]);
        show(R.id.perimeter_event, R.string.perimeter_event, event);
        show(R.id.perimeter_object, R.string.perimeter_object, object.isEmpty() ? fields[10] : object.substring(1));
    }

    private void show(int viewId, int labelId, String value) {
        ((TextView) findViewById(viewId)).setText(getString(labelId) + ": " + value);
    }
}
