/*
 * First soft-AP guide page inside DeviceInitAPActivity. In onCreate it registers itself as the
 * host's current fragment, which the host's back handling relies on. The view shows the title and
 * a hotspot image chosen by the host's isFromAlarmBox. Next replaces this page with the Wi-Fi step
 * in the same container, and the title back button closes the whole activity.
 */
package com.mm.android.direct.commonmodule.deviceinit;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;

public class DeviceInitAPStep1GuideFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate also covers returning from step 2, where the host builds a new
        // instance of this page.
        registerWithActivity();
    }
    
    private void registerWithActivity() {
        // The cast assumes the host is DeviceInitAPActivity; with no activity attached,
        // registration is skipped.
        if (getActivity() != null) {
            ((DeviceInitAPActivity) getActivity()).setCurrentFragment(this);
        }
    }
    
	@Override
	public void handleHostMessage(Message msg) {
	}
	
	@Override
	public void onClick(View v) {
		
		// A tap for which CommonUtils3.isFastTap() returns true is dropped, so a double tap cannot
		// run the action twice.
		if(CommonUtils3.isFastTap()){
			return;
		}
		
		
		switch (v.getId()) {
        case R.id.title_left_image:
            if(getActivity() != null) {
                // This closes the host activity itself rather than going back one step.
                getActivity().finish();
            }
            break;
            
        case R.id.deivce_init_ap_step1_guide_next:
        	showFragment(new DeviceinitAPStep2SetWifiFragment());
            break;
       
		default:
			break;
		}
	}
	
	private void initViews(View view) {
        
	    View titleView = view.findViewById(R.id.deivce_init_ap_step1_guide_title);
	    TextView titleText = (TextView) titleView.findViewById(R.id.title_center);
	    titleText.setText(R.string.device_soft_ap_config);
	    ImageView title_left_image = (ImageView) titleView.findViewById(R.id.title_left_image);
	    title_left_image.setBackgroundResource(R.drawable.title_manage_back_btn);
	    title_left_image.setOnClickListener(this);
	    
	    ((TextView) view.findViewById(R.id.deivce_init_ap_step1_guide_next)).setOnClickListener(this);
	    
	    ImageView hotpotImage = (ImageView) view.findViewById(R.id.alarmbox_step1_hotspot);
	    // The layout's own image stays for the alarm-box flow; every other flow gets the VTO
	    // hotspot picture.
	    if(!((DeviceInitAPActivity)getActivity()).isFromAlarmBox()) {
	        hotpotImage.setImageResource(R.drawable.vto_body_vto_hotspot);
	    }
	    
	   
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_init_ap_step1_guide, container,false);
        initViews(view);
        return view;
    }
	
	private void showFragment(BaseFragment fragment) {
        // A fragment's getFragmentManager is its host activity's manager, so this swaps content in
        // the same container the activity uses.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.device_init_ap_content, fragment);
        transaction.commitAllowingStateLoss();
    }
	

}
