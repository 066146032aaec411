/*
 * First wizard step: shows the hotspot guide, using a different image when the host's module name
 * is "DOOR". In onCreate it registers itself with DeviceSoftAPActivity, so the host's Back
 * finishes the wizard from here. Next replaces it with the Wi-Fi step, and the title back arrow
 * finishes the host activity.
 */
package com.mm.android.direct.commonmodule.devicesoftap;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;

public class DeviceSoftAPStep1GuideFragment extends BaseFragment implements OnClickListener {

    /**
     * The cast assumes the host is DeviceSoftAPActivity. Registering in onCreate means the host's
     * Back logic knows about this step before its view exists.
     */
    private void registerFragment() {
        if (getActivity() != null) {
            ((DeviceSoftAPActivity) getActivity()).setCurrentFragment(this);
        }
    }

    private void initViews(View view) {
        View titleBar = view.findViewById(R.id.deivce_soft_ap_step_prepare_title);
        TextView title = (TextView) titleBar.findViewById(R.id.title_center);
        title.setText(R.string.device_soft_ap_config);
        ImageView titleLeftImage = (ImageView) titleBar.findViewById(R.id.title_left_image);
        titleLeftImage.setBackgroundResource(R.drawable.title_manage_back_btn);
        titleLeftImage.setOnClickListener(this);

        TextView next = (TextView) view.findViewById(R.id.deivce_soft_ap_step_prepare_next);
        next.setOnClickListener(this);

        ImageView image = (ImageView) view.findViewById(R.id.alarmbox_step1_hotspot);

        // Putting the constant first keeps a null module name from throwing; a null name simply
        // keeps the default image.
        if ("DOOR".equals(((DeviceSoftAPActivity) getActivity()).getModuleName())) {
            image.setImageResource(R.drawable.vto_body_vto_hotspot);
        }
    }

    /**
     * Uses the same container as the host, so step 2 replaces this fragment. Step 2 then registers
     * itself for Back handling.
     */
    private void showStep2() {
        BaseFragment fragment = new DeviceSoftAPStep2SetWifiFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.device_soft_ap_content, fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_soft_ap_step1_guide, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void handleHostMessage(Message msg) {

    }

    @Override
    public void onClick(View view) {
        // Taps flagged by CommonUtils3.isFastTap are dropped, so a quick double tap does not run the
        // action twice.
        if (CommonUtils3.isFastTap()) {
            return;
        }

        // The back arrow closes the whole wizard rather than going back a step.
        switch (view.getId()) {
            case R.id.title_left_image:
                if (getActivity() != null) {
                    getActivity().finish();
                }

                break;
            case R.id.deivce_soft_ap_step_prepare_next:
                showStep2();
                break;
            default:
                break;
        }
    }
}
