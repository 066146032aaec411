/*
 * Lets the user choose one of four ring volume levels for a device and save it. The presenter
 * reads the intent and loads the current volume, which showVolume draws by making one check image
 * visible. Taps on the rows also go through showVolume, so the visible image is the only selection
 * state, and the save button reads it back through getSelectedVolume.
 */
package com.mm.android.direct.cctv.devicemanager.view;

import android.view.View;
import android.widget.ImageView;

import com.mm.android.direct.cctv.devicemanager.contract.DeviceConfigContract;
import com.mm.android.direct.cctv.devicemanager.presenter2.DeviceConfigPresenter;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.mvp.BaseMvpActivity;

public class DeviceRingVolumeConfigActivity<T extends DeviceConfigContract.Presenter> extends BaseMvpActivity<T> implements View.OnClickListener, DeviceConfigContract.View {

    /**
     * These four check images hold the chosen level through their visibility alone; no separate
     * field stores it.
     */
    private ImageView silentImg;
    private ImageView lowImg;
    private ImageView middleImg;
    private ImageView highImg;

    @Override
    protected void initView() {

        setContentView(R.layout.device_function_ring_volume_config);
    }

    @Override
    protected void initData() {

        ImageView left = (ImageView) findViewById(R.id.title_left_image);
        left.setBackgroundResource(R.drawable.title_btn_back);
        left.setOnClickListener(this);
        ImageView right = (ImageView) findViewById(R.id.title_right_image);
        right.setBackgroundResource(R.drawable.common_nav_keep_selector);
        right.setOnClickListener(this);
        right.setVisibility(View.VISIBLE);

        silentImg = (ImageView) findViewById(R.id.device_function_ring_volume_silent_img);
        findViewById(R.id.device_function_ring_volume_silent).setOnClickListener(this);
        lowImg = (ImageView) findViewById(R.id.device_function_ring_volume_low_img);
        findViewById(R.id.device_function_ring_volume_low).setOnClickListener(this);
        middleImg = (ImageView) findViewById(R.id.device_function_ring_volume_middle_img);
        findViewById(R.id.device_function_ring_volume_middle).setOnClickListener(this);
        highImg = (ImageView) findViewById(R.id.device_function_ring_volume_high_img);
        findViewById(R.id.device_function_ring_volume_high).setOnClickListener(this);
    }

    @Override
    protected void initListener() {

        // Assigned here because initPresenter uses it right after.
        presenter = (T) new DeviceConfigPresenter<>(this);
    }

    @Override
    protected void initPresenter() {
        presenter.handleIntent(getIntent());
        presenter.loadVolume();
    }

    /**
     * Maps 0, 60, 80 and 100 to the silent, low, middle and high images. Any other value leaves
     * visibility unchanged; for example, 50 keeps whatever was shown before.
     */
    @Override
    public void showVolume(int volume) {
        switch (volume) {
            case 0:
                silentImg.setVisibility(View.VISIBLE);
                lowImg.setVisibility(View.GONE);
                middleImg.setVisibility(View.GONE);
                highImg.setVisibility(View.GONE);
                break;
            case 60:
                silentImg.setVisibility(View.GONE);
                lowImg.setVisibility(View.VISIBLE);
                middleImg.setVisibility(View.GONE);
                highImg.setVisibility(View.GONE);
                break;
            case 80:
                silentImg.setVisibility(View.GONE);
                lowImg.setVisibility(View.GONE);
                middleImg.setVisibility(View.VISIBLE);
                highImg.setVisibility(View.GONE);
                break;
            case 100:
                silentImg.setVisibility(View.GONE);
                lowImg.setVisibility(View.GONE);
                middleImg.setVisibility(View.GONE);
                highImg.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Reverse of showVolume, checked from silent upward. If no image is visible, say the loaded
     * volume was none of the four values and nothing was tapped, it returns 0, the silent level.
     */
    public int getSelectedVolume() {
        if (silentImg.getVisibility() == View.VISIBLE) {
            return 0;
        }
        if (lowImg.getVisibility() == View.VISIBLE) {
            return 60;
        }
        if (middleImg.getVisibility() == View.VISIBLE) {
            return 80;
        }
        if (highImg.getVisibility() == View.VISIBLE) {
            return 100;
        }
        return 0;
    }

    @Override
    public void closeView() {
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title_left_image:
                // Back leaves without saving any level that was tapped.
                finish();
                break;
            case R.id.title_right_image:
                // Sends the level currently shown to the presenter.
                presenter.saveVolume(getSelectedVolume());
                break;
            case R.id.device_function_ring_volume_silent:
                showVolume(0);
                break;
            case R.id.device_function_ring_volume_low:
                showVolume(60);
                break;
            case R.id.device_function_ring_volume_middle:
                showVolume(80);
                break;
            case R.id.device_function_ring_volume_high:
                showVolume(100);
                break;
            default:
                break;
        }
    }

}
