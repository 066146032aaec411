/*
 * Shows the time-zone and summer-time settings of the DeviceEntity passed in the "deviceEntity"
 * extra, with a TimeZonePresenter handling the clicks, activity results and back presses. The
 * presenter drives the screen through DeviceStateListener, whose methods here map onto fixed
 * widgets. setName and setPassword fill the start and end times, and setUser fills the UTC text.
 * setEnabled and isOnline use the summer-time switch, and isConnected reads the default switch.
 * setState sets the visibility of the summer-time selector, while disconnect and refresh show and
 * dismiss a wait dialog.
 */
package com.mm.android.direct.cloud.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.db.entity.DeviceEntity;
import com.mm.android.direct.cloud.devicemanager.presenter.TimeZonePresenter;
import com.mm.android.direct.cloud.devicemanager.listener.DeviceStateListener;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

public class CloudDeviceTimeZoneActivity extends BaseActivity implements DeviceStateListener {

    private DeviceEntity     device;
    private TextView         fromTimeText;
    private TextView         toTimeText;
    private TextView         utcText;
    private ImageView        summerTimeSwitch;
    private ImageView        defaultSwitch;
    private View             summerTimeSelectView;
    private TimeZonePresenter presenter;
    /**
     * Read from the "type" extra with default 0 and passed to the presenter as its mode.
     */
    private int              entryType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_add_time_zone);
        // Must precede initViews, which builds the presenter from device and entryType.
        loadIntentData();
        initViews();
    }

    private void loadIntentData() {
        device = (DeviceEntity) this.getIntent().getSerializableExtra("deviceEntity");
        entryType = this.getIntent().getIntExtra("type", 0);
    }

    private void initViews() {
        TextView title = (TextView) this.findViewById(R.id.title_center);
        title.setText(R.string.cloud_add_devcie_config_title);
        ImageView back = (ImageView) this.findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_back_btn_s);

        View timeZone = this.findViewById(R.id.add_device_time_zone);
        summerTimeSwitch = (ImageView) this.findViewById(R.id.add_device_summer_time_switch);
        summerTimeSelectView = this.findViewById(R.id.add_device_summer_time_select);
        defaultSwitch = (ImageView) this.findViewById(R.id.add_device_def_switch);
        fromTimeText = (TextView) this.findViewById(R.id.add_device_date_time_from);
        toTimeText = (TextView) this.findViewById(R.id.add_device_date_time_to);
        utcText = (TextView) this.findViewById(R.id.add_device_timezone_utc);
        View preview = this.findViewById(R.id.add_device_tiem_zone_preview);

        // Created after the views are found and before the listeners are set, since the presenter
        // itself is the click listener for six views.
        presenter = new TimeZonePresenter(this, this, device);
        presenter.setMode(entryType);

        back.setOnClickListener(presenter);
        timeZone.setOnClickListener(presenter);
        summerTimeSwitch.setOnClickListener(presenter);
        summerTimeSelectView.setOnClickListener(presenter);
        defaultSwitch.setOnClickListener(presenter);
        preview.setOnClickListener(presenter);

        // In mode 1 the default-setting row and its tag are hidden and the presenter loads the
        // current time settings at once.
        if (entryType == 1) {
            this.findViewById(R.id.default_setting_layout).setVisibility(View.GONE);
            this.findViewById(R.id.default_setting_tag).setVisibility(View.GONE);
            presenter.loadTimeSettings(entryType);
        }
    }

    @Override
    public void setState(int visibility) {
        this.summerTimeSelectView.setVisibility(visibility);
    }

    @Override
    public void setName(String name) {
        this.fromTimeText.setText(name);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The switch's selected state holds the on/off value; isOnline reads it back.
        this.summerTimeSwitch.setSelected(enabled);
    }

    @Override
    public boolean isOnline() {
        return this.summerTimeSwitch.isSelected();
    }

    @Override
    public void setPassword(String password) {
        this.toTimeText.setText(password);
    }

    @Override
    public boolean isConnected() {
        // Reports whether the default switch is currently selected.
        return this.defaultSwitch.isSelected();
    }

    @Override
    public void disconnect() {
        // Shows the wait message that refresh later dismisses.
        this.showProgress(R.string.common_msg_wait, false);
    }

    @Override
    public void setUser(String username) {
        this.utcText.setText(username);
    }

    @Override
    public void refresh() {
        this.dismissProgress();
    }

    @Override
    public void setSerial(String msg) {
        this.showToast(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the presenter after the base class has seen it.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed once the exit dialog is shown.
            presenter.showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
