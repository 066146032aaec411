/*
 * Shows the local settings screen as a fragment that reads and writes through
 * LocalSettingPresenter instead of preferences, and adds a denoise picker and a hardware decoding
 * toggle. initPresenter creates the presenter and loads every value plus the label arrays;
 * initViews then fills the rows from those fields. Row taps go to openSpinner, which launches
 * CommonSpinnerActivity with request code 118 and an "eventId" extra. onActivityResult switches on
 * that eventId to update the field, the presenter and the label. The hardware decoding toggle
 * writes straight through in onClick without using the picker.
 */
package com.mm.android.direct.cctv.localsetting.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.cctv.localsetting.contract.LocalSettingContract;
import com.mm.android.direct.cctv.localsetting.model.SettingStore;
import com.mm.android.direct.cctv.localsetting.presenter.LocalSettingPresenter;
import com.mm.android.direct.commonmodule.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class LocalSettingFragment<C extends LocalSettingContract.IPresenter> extends BaseMvpFragment<C> 
    implements View.OnClickListener, LocalSettingContract.IView {
    private LinearLayout ptzLayout;
    private LinearLayout captureModeLayout;
    private LinearLayout pushTimeLayout;
    private LinearLayout preplaybackTimeLayout;
    private LinearLayout denoiseLayout;
    private TextView ptzValue;
    private TextView captureModeValue;
    private TextView pushTimeValue;
    private TextView preplaybackTimeValue;
    private TextView denoiseValue;
    private String[] captureModeItems;
    private String[] pushTimeItems;
    private String[] preplaybackTimeItems;
    private String[] denoiseItems;

    /**
     * The host activity, captured in onCreate. initViews reads the product type through its
     * application context.
     */
    private Activity activity;
    /**
     * These defaults are overwritten by the values read in loadSettings. As in the
     * activity, the PTZ step is 1-based and the other ints are array indexes.
     */
    private int ptz = 5;// default 5
    private int captureMode = 0;
    private int pushTime = 1;
    private int preplaybackTime = 2; 
    /**
     * Shown only as the checkbox image's selected state. onClick does not update this field, so
     * after a toggle the checkbox view holds the current state.
     */
    private boolean hardDecoding = false;
    private int denoise = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Locks the host to portrait via setLandscape(false) and clears keep-screen-on, so the
        // screen may sleep while settings are open.
        setLandscape(false);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    @Override
    protected void initPresenter() {
        // loadSettings runs right after the presenter is assigned, so the presenter is non-null
        // when it is read.
        presenter = (C) new LocalSettingPresenter<LocalSettingContract.IView, SettingStore>(this);
        loadSettings();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Reads each value through the presenter, which delegates to SettingStoreImpl. initViews
     * indexes the label arrays with these values, so each stored index must fit its array; for
     * example, denoise 5 needs at least six denoise labels.
     */
    private void loadSettings() {
        ptz = presenter.getPtz();
        captureMode = presenter.getCaptureMode();
        pushTime = presenter.getPushTime();
        preplaybackTime = presenter.getPreplaybackTime();
        hardDecoding = presenter.isHardDecoding();
        denoise = presenter.getDenoise();

        captureModeItems = getResources().getStringArray(R.array.local_cfg_capture_mode);
        pushTimeItems = getResources().getStringArray(R.array.local_cfg_push_time);
        preplaybackTimeItems = getResources().getStringArray(R.array.local_cfg_preplayback_time);
        denoiseItems = getResources().getStringArray(R.array.local_setting_deniose);
    }
    
    @Override
    protected void initViews(View contentView) {
        ImageView leftImage = (ImageView) contentView.findViewById(R.id.title_left_image);
        leftImage.setVisibility(View.VISIBLE);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow hands this fragment to CommonUtils3.handleBackPressed.
                CommonUtils3.handleBackPressed(LocalSettingFragment.this);
            }
        });
        TextView centerText = (TextView) contentView.findViewById(R.id.title_center);
        centerText.setText(R.string.fun_local_config);

        ptzLayout = (LinearLayout) contentView.findViewById(R.id.setting_ptz);
        ptzValue = (TextView) contentView.findViewById(R.id.setting_ptz_value);
        ptzValue.setText(String.valueOf(ptz));
        ptzLayout.setOnClickListener(this);

        captureModeLayout = (LinearLayout) contentView.findViewById(R.id.setting_capture_mode);
        captureModeValue = (TextView) contentView.findViewById(R.id.setting_capture_mode_value);
        captureModeValue.setText(captureModeItems[captureMode]);
        captureModeLayout.setOnClickListener(this);
        
        // Decides below whether the push time row stays visible. The row is still filled and
        // listened to when hidden.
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
        preplaybackTimeValue.setText(preplaybackTimeItems[preplaybackTime]);
        preplaybackTimeLayout.setOnClickListener(this);
        
        denoiseLayout = (LinearLayout) contentView.findViewById(R.id.setting_denoise);
        denoiseValue = (TextView) contentView.findViewById(R.id.setting_denoise_value);
        denoiseValue.setText(denoiseItems[denoise]);
        denoiseLayout.setOnClickListener(this);
        
        // This local variable hides the field of the same name, so the next line reads the boolean
        // via this.hardDecoding.
        ImageView hardDecoding = (ImageView) contentView.findViewById(R.id.local_cfg_hard_decoding_checkbox);
        hardDecoding.setSelected(this.hardDecoding);
        hardDecoding.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here, because the fragment framework adds the returned
        // view itself.
        return inflater.inflate(R.layout.setting_layout, container, false);
    }

    @Override
    protected void setLandscape(boolean land) {
        // true allows sensor-driven rotation, and false fixes the screen to portrait.
        getActivity().setRequestedOrientation(land ? ActivityInfo.SCREEN_ORIENTATION_SENSOR 
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void initData() {
        // Hands the host activity's launch intent to the presenter's dispatchIntentData.
        presenter.dispatchIntentData(getActivity().getIntent());
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any 118 result that carries data is applied whatever its resultCode. A result without
        // data is ignored.
        if (118 == requestCode && data != null) {
                int eventId = data.getIntExtra("eventId", 0);
                // Only the first selected index is used, so the list must be non-empty or get(0)
                // throws.
                int selectedId = data.getIntegerArrayListExtra("item_selected_ids").get(0);

                switch (eventId) {
                case 132:
                    // The picker index is 0-based, so index 2 becomes PTZ step 3.
                    this.ptz = selectedId + 1;
                    presenter.setPtz(this.ptz);
                    ptzValue.setText(String.valueOf(this.ptz));
                    break;
                case 134:
                    this.captureMode = selectedId;
                    presenter.setCaptureMode(this.captureMode);
                    captureModeValue.setText(captureModeItems[selectedId]);
                    break;
                case 136:
                    this.pushTime = selectedId;
                    presenter.setPushTime(this.pushTime);
                    pushTimeValue.setText(pushTimeItems[selectedId]);
                    break;
                case 138:
                    this.preplaybackTime = selectedId;
                    presenter.setPreplaybackTime(this.preplaybackTime);
                    preplaybackTimeValue.setText(preplaybackTimeItems[selectedId]);
                    break;
                case 139:
                    // Reached only from the denoise row. It ends by falling into default, which
                    // only breaks, so no other setting is touched.
                    this.denoise = selectedId;
                    presenter.setDenoise(this.denoise);
                    denoiseValue.setText(denoiseItems[selectedId]);
                default:
                    break;
                }
        }
    }
    
    /**
     * Same picker setup as the activity's, plus denoise with eventId 139. It launches without a
     * custom transition, and an unmatched id still launches with empty items and eventId 0.
     */
    private void openSpinner(int id) {
        ArrayList<String> spinnerItems = new ArrayList<String>();
        String spinnerTitle = "";
        int requestCode = 0;
        ArrayList<Integer> selectedIds = new ArrayList<Integer>();

        if (id == R.id.setting_ptz) {
            spinnerTitle = getString(R.string.local_cfg_ptz_step);
            for (int i = 0; i < 8; i++) {
                spinnerItems.add(String.valueOf(i + 1));
            }
            // Converts the 1-based step to the 0-based index: ptz 5 preselects index 4.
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
            selectedIds.add(preplaybackTime);
            spinnerItems.addAll(Arrays.asList(preplaybackTimeItems));
            requestCode = 138;
        }

        else if (id == R.id.setting_push_time) {
            spinnerTitle = getString(R.string.local_cfg_push_time);
            selectedIds.add(pushTime);
            spinnerItems.addAll(Arrays.asList(pushTimeItems));
            requestCode = 136;
        } else if (id == R.id.setting_denoise) {
            spinnerTitle = getString(R.string.local_setting_denoise);
            selectedIds.add(denoise);
            spinnerItems.addAll(Arrays.asList(denoiseItems));
            requestCode = 139;
        }

        Intent intent = new Intent();
        intent.putExtra("title", spinnerTitle);
        intent.putStringArrayListExtra("item_titles", spinnerItems);
        intent.putIntegerArrayListExtra("item_selected_ids", selectedIds);
        intent.putExtra("eventId", requestCode);        
        intent.setClass(getActivity(), CommonSpinnerActivity.class);
        startActivityForResult(intent, 118);
    }

    /**
     * The four setting rows and the denoise row each open the picker. The checkbox flips its own
     * selected state and saves the new value at once; for example, a selected checkbox becomes
     * unselected and calls setHardDecoding(false).
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_ptz || id == R.id.setting_capture_mode
                || id == R.id.setting_preplayback_time || id == R.id.setting_push_time) {
            openSpinner(id);
        } else if (id == R.id.local_cfg_hard_decoding_checkbox) {
            boolean selected = v.isSelected();
            v.setSelected(!selected);
            presenter.setHardDecoding(!selected);
        } else if (id == R.id.setting_denoise) {
            openSpinner(id);
        }
    }

}
