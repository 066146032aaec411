/*
 * Shows four local settings (PTZ step, capture mode, push time and pre-playback time), loaded from
 * the "dss_config" shared preferences, and lets the user change each one through
 * CommonSpinnerActivity. onCreate loads the values and their label arrays before initViews, which
 * needs both to fill the row labels. A row tap goes through onClick to openSpinner. That launches
 * the picker with request code 118 and an "eventId" extra naming the setting. onActivityResult
 * switches on that eventId to update the field, the saved preference and the label together. The
 * PTZ step is stored 1-based, while the other three values are 0-based indexes into their label
 * arrays.
 */
package com.mm.android.direct.cctv.localsetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

import java.util.ArrayList;
import java.util.Arrays;

public class LocalSettingActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout ptzLayout;
    private LinearLayout captureModeLayout;
    private LinearLayout pushTimeLayout;
    private LinearLayout preplaybackTimeLayout;

    private TextView ptzValue;
    private TextView captureModeValue;
    private TextView pushTimeValue;
    private TextView preplaybackTimeValue;

    /**
     * Labels for capture mode, push time and pre-playback time. The matching int fields index into
     * these arrays, so a stored value outside an array's bounds makes initViews or
     * onActivityResult throw ArrayIndexOutOfBoundsException.
     */
    private String[] captureModeItems;
    private String[] pushTimeItems;
    private String[] preplaybackTimeItems;

    /**
     * Set to this in onCreate. Preferences, setResult and finish are reached through it.
     */
    private Activity activity;
    /**
     * The PTZ step is 1-based, from 1 to 8 as offered by openSpinner. All four initial values here
     * are replaced by loadSettings before any view reads them.
     */
    private int ptz = 5;// default 5
    private int captureMode = 0;
    private int pushTime = 1;
    private int prePlaybackTime = 2; 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.setting_layout);
        // Must run before initViews, which indexes the label arrays with the loaded values.
        loadSettings();
        View contentView = CommonUtils3.getContentView(this);
        initViews(contentView);
    }

    private void loadSettings() {
        // A key not yet written returns the second argument. For example, before any pre-playback
        // choice the label shows preplaybackTimeItems[5], so that array needs at least six
        // entries.
        SharedPreferences preferences = activity.getSharedPreferences("dss_config",
                Context.MODE_PRIVATE);
        ptz = preferences.getInt("ptz", 5);
        captureMode = preferences.getInt("captureMode", 0);
        pushTime = preferences.getInt("pushTime", 1);
        prePlaybackTime = preferences.getInt("prePlaybackTime", 5);

        captureModeItems = getResources().getStringArray(R.array.local_cfg_capture_mode);
        pushTimeItems = getResources().getStringArray(R.array.local_cfg_push_time);
        preplaybackTimeItems = getResources().getStringArray(R.array.local_cfg_preplayback_time);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews(View contentView) {
        ImageView leftImage = (ImageView) contentView.findViewById(R.id.title_left_image);
        leftImage.setVisibility(View.VISIBLE);
        leftImage.setBackgroundResource(R.drawable.title_back_btn_s);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        TextView centerText = (TextView) contentView.findViewById(R.id.title_center);
        centerText.setText(R.string.fun_local_config);

        ptzLayout = (LinearLayout) contentView.findViewById(R.id.setting_ptz);
        ptzValue = (TextView) contentView.findViewById(R.id.setting_ptz_value);
        // The PTZ step is shown as its own number, not through a label array.
        ptzValue.setText(String.valueOf(ptz));
        ptzLayout.setOnClickListener(this);

        captureModeLayout = (LinearLayout) contentView.findViewById(R.id.setting_capture_mode);
        captureModeValue = (TextView) contentView.findViewById(R.id.setting_capture_mode_value);
        captureModeValue.setText(captureModeItems[captureMode]);
        captureModeLayout.setOnClickListener(this);
        
        // Decides below whether the push time row stays visible. The row's label and listener are
        // still set when it is hidden.
        String productType = CommonUtils3.getProductType(activity.getApplicationContext());

        pushTimeLayout = (LinearLayout) contentView.findViewById(R.id.setting_push_time);
        pushTimeValue = (TextView) contentView.findViewById(R.id.setting_push_time_value);
        pushTimeValue.setText(pushTimeItems[pushTime]);
        pushTimeLayout.setOnClickListener(this);
        // the push time row is only shown for the "plus" product type
        if (!productType.equals("plus")) {
            pushTimeLayout.setVisibility(View.GONE);
        }

        preplaybackTimeLayout = (LinearLayout) contentView.findViewById(R.id.setting_preplayback_time);
        preplaybackTimeValue = (TextView) contentView.findViewById(R.id.setting_preplayback_time_value);
        preplaybackTimeValue.setText(preplaybackTimeItems[prePlaybackTime]);
        preplaybackTimeLayout.setOnClickListener(this);
    }

    /**
     * Builds the picker's title, item list and single preselected index for the tapped row, then
     * starts CommonSpinnerActivity. Every row shares request code 118. The "eventId" extra (132
     * PTZ, 134 capture, 138 pre-playback, 136 push) is what onActivityResult switches on. An id
     * matching none of the branches still launches, with an empty title, an empty list and eventId
     * 0.
     */
    private void openSpinner(int id) {
        ArrayList<String> spinnerItems = new ArrayList<String>();
        String spinnerTitle = "";
        int requestCode = 0;
        ArrayList<Integer> selectedIds = new ArrayList<Integer>();

        if (id == R.id.setting_ptz) {
            spinnerTitle = getString(R.string.local_cfg_ptz_step);
            // The PTZ choices are the strings "1" to "8".
            for (int i = 0; i < 8; i++) {
                spinnerItems.add(String.valueOf(i + 1));
            }
            // Converts the 1-based step to the picker's 0-based index: ptz 5 preselects index 4.
            selectedIds.add(ptz - 1);
            requestCode = 132;
        }

        else if (id == R.id.setting_capture_mode) {
            spinnerTitle = getString(R.string.local_cfg_snapshot_mode);
            selectedIds.add(captureMode);
            spinnerItems.addAll(Arrays.asList(captureModeItems));
            requestCode = 134;
        }

        else if (id == R.id.setting_preplayback_time) {
            spinnerTitle = getString(R.string.local_cfg_preplayback_time);
            selectedIds.add(prePlaybackTime);
            spinnerItems.addAll(Arrays.asList(preplaybackTimeItems));
            requestCode = 138;
        }

        else if (id == R.id.setting_push_time) {
            spinnerTitle = getString(R.string.local_cfg_push_time);
            selectedIds.add(pushTime);
            spinnerItems.addAll(Arrays.asList(pushTimeItems));
            requestCode = 136;
        }

        Intent intent = new Intent();
        intent.putExtra("title", spinnerTitle);
        intent.putStringArrayListExtra("item_titles", spinnerItems);
        intent.putIntegerArrayListExtra("item_selected_ids", selectedIds);
        intent.putExtra("eventId", requestCode);
        intent.setClass(LocalSettingActivity.this, CommonSpinnerActivity.class);
        startActivityForResult(intent, 118);
        // Slide-in animation applied right after starting the picker, paired with the reverse
        // slide in onKeyDown.
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from openSpinner's 118 request that come back with RESULT_OK are handled. A
        // cancelled picker leaves the fields, preferences and labels unchanged.
        if (118 == requestCode) {
            if (RESULT_OK == resultCode) {
                SharedPreferences preferences = activity
                        .getSharedPreferences("dss_config", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();

                // eventId is 0 when the extra is missing, which reaches default and changes
                // nothing.
                int eventId = data.getIntExtra("eventId", 0);
                // Only the first selected index is used, so the result must carry a non-empty list
                // or get(0) throws.
                int selectedId = data.getIntegerArrayListExtra("item_selected_ids").get(0);

                switch (eventId) {
                case 132:
                    // Converts back to 1-based: a picked index of 2 stores and shows ptz 3.
                    this.ptz = selectedId + 1;
                    editor.putInt("ptz", this.ptz);
                    // commit writes synchronously. Every case updates the field, then the
                    // preference, then the label, so all three stay in step.
                    editor.commit();
                    ptzValue.setText(String.valueOf(this.ptz));
                    break;
                case 134:
                    this.captureMode = selectedId;
                    editor.putInt("captureMode", this.captureMode);
                    editor.commit();
                    captureModeValue.setText(captureModeItems[selectedId]);
                    break;
                case 136:
                    this.pushTime = selectedId;
                    editor.putInt("pushTime", this.pushTime);
                    editor.commit();
                    pushTimeValue.setText(pushTimeItems[selectedId]);
                    break;
                case 138:
                    this.prePlaybackTime = selectedId;
                    editor.putInt("prePlaybackTime", this.prePlaybackTime);
                    editor.commit();
                    preplaybackTimeValue.setText(preplaybackTimeItems[selectedId]);
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Only the four setting rows reach openSpinner. Any other view given this listener does
     * nothing here.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_ptz || id == R.id.setting_capture_mode
                || id == R.id.setting_preplayback_time || id == R.id.setting_push_time) {
            openSpinner(id);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here. It returns RESULT_OK with no data to the caller,
        // finishes, and plays the reverse slide. Returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.setResult(RESULT_OK, null);
            activity.finish();
            overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
