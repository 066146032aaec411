/*
 * Lets the user edit a device's motion detection areas and range, using a ring view with three
 * areas and a vertical seek bar. On create it finds the device by the serial in the extras, builds
 * a MotionPresenter and asks it for the current config. The presenter calls back
 * onSelectionChanged to fill the ring, the bar and the percentage label, and it toasts any
 * failure. Seek bar moves go to the presenter, which hands them back to onProgressChanged. Save
 * reads the ring's states and the bar's progress, and the activity finishes once the presenter
 * reports the config as saved.
 */
package com.mm.android.direct.cloud.devicemanager;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.session.AppSession;
import com.mm.android.direct.cloud.devicemanager.presenter.MotionPresenter;
import com.mm.android.direct.cloud.devicemanager.listener.PlaybackControlListener;
import com.mm.android.direct.commonmodule.widget.VerticalSeekBar;
import com.mm.android.direct.commonmodule.widget.motionareaview.MotionAreaRingView;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.utils.AppLogger;

public class VTOMotionActivity extends BaseActivity implements PlaybackControlListener, MotionAreaRingView.StateListener
{
    private DeviceEntity device;
    
    private MotionPresenter presenter;
    /**
     * Selection for each area, keyed 0 to 2. It is shared with the ring view and refreshed both
     * from the loaded config and from the view on save.
     */
    private SparseBooleanArray states;
    
    private VerticalSeekBar motionRangeBar;
    private MotionAreaRingView motionView;
    private TextView currentProgressText, minimumValueText;
    
    private void initViews()
    {
        this.motionRangeBar = ((VerticalSeekBar) findViewById(R.id.motion_range));
        this.motionView = ((MotionAreaRingView) findViewById(R.id.motion_view));
        this.currentProgressText = ((TextView) findViewById(R.id.current_progress_value));
        this.minimumValueText = ((TextView) findViewById(R.id.seek_bar_minimum_value));
        
        TextView titleText = (TextView) findViewById(R.id.title_center);
        titleText.setText(getString(R.string.pir_region));
        
        ImageView saveButton = (ImageView) findViewById(R.id.title_right_image);
        saveButton.setBackgroundResource(R.drawable.title_save_btn);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                VTOMotionActivity.this.saveMotionSettings();
            }
        });
        
        ImageView backButton = (ImageView) findViewById(R.id.title_left_image);
        backButton.setBackgroundResource(R.drawable.title_btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                VTOMotionActivity.this.finish();
            }
        });
        findViewById(R.id.title).setBackgroundResource(android.R.color.transparent);
    }
    
    private void loadDevice()
    {
        Bundle bundle = getIntent().getExtras();
        // Without extras, no device, presenter or states are set up and no config is requested.
        if (bundle == null)
        {
            return;
        }
        
        String sn = bundle.getString("sn");
        device = DeviceDao.getInstance(this, AppSession.getInstance().getUsername(3)).getDeviceBySN(sn);
        presenter = new MotionPresenter(this, this, device);
        // Starts with all three areas unselected, so the ring has states to draw before the config
        // arrives.
        states = new SparseBooleanArray();
        for (int i = 0; i < 3; i++)
        {
            states.put(i, false);
        }
        motionView.setStates(states);
        int color = getResources().getColor(R.color.colour_btn_blue);
        motionRangeBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // The presenter receives the bar's events and relays them back to onProgressChanged, so
        // the ring and label follow the bar.
        motionRangeBar.setOnSeekBarChangeListener(presenter);
        presenter.requestMotionConfig();
        motionView.setListener(this);
    }
    
    public void onSaveFinished()
    {
        finish();
    }
    
    public void onProgress(int messageId, int code)
    {
        showToast(getString(messageId));
    }
    
    /**
     * The range drops to 0 only when there is at least one area and none is selected. If the value
     * changes, the bar listener then also shows 0% on the ring and the label.
     */
    public void onStatesChanged(SparseBooleanArray states)
    {
        if ((states.size() > 0) && (states.indexOfValue(true) == -1))
        {    motionRangeBar.setProgress(0);
        }
    }
    
    public void onSelectionChanged(SparseBooleanArray states, int motionAreas)
    {
        // An empty selection from the device is shown as a read failure and leaves the views
        // unchanged.
        if (states.size() == 0)
        {
            onSpeedChanged(R.string.common_msg_get_cfg_failed);
            return;
        }
        
        // Copies by key i, so incoming keys are expected to run from 0 to size minus 1. Keys past
        // 2 add new entries to the shared array.
        for (int i = 0; i < states.size(); i++)
        {
            this.states.put(i, states.get(i));
        }
        
        motionView.setStates(this.states);
        // One value drives the ring radius, the ring progress, the bar and the label. For example,
        // 40 puts the bar at 40 and shows "40%".
        motionView.setRadius(motionAreas);
        motionRangeBar.setProgress(motionAreas);
        motionView.setProgress(motionAreas);
        currentProgressText.setText(motionAreas + "%");
        currentProgressText.setVisibility(View.VISIBLE);
    }
    
    public void onSeekBarAttached(SeekBar progress)
    {
        // Unimplemented
    }
    
    public void onProgressChanged(SeekBar progress, int value, boolean whatever)
    {
        AppLogger.log("32752", "PIR seekBar progress -> " + value);
        motionView.setProgress(value);
        currentProgressText.setText(value + "%");
        currentProgressText.setVisibility(View.VISIBLE);
    }
    
    public void onSpeedChanged(int messageId)
    {
        showToast(getString(messageId));
    }
    
    public void saveMotionSettings()
    {
        // The ring view's states replace the field, so the saved selection is what the user last
        // set on the ring.
        states = motionView.getStates();
        presenter.saveMotionConfig(states, motionRangeBar.getProgress());
    }
    
    public void onStartTracking(SeekBar seekBar)
    {
        // Unimplemented
    }
    
    public void showLoading()
    {
        showProgress(R.string.common_msg_wait, false);
    }
    
    public void hideLoading()
    {
        dismissProgress();
    }
    
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before initViews looks up its views. initViews runs before loadDevice,
        // which uses the seek bar and the ring view.
        setContentView(R.layout.device_settings_vto_motion);
        super.onCreate(savedInstanceState);
        initViews();
        loadDevice();
    }
}
