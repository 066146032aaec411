/*
 * Hosts the smart-config steps in one container, starting with Step1Fragment, which receives this
 * activity's launch extras as its arguments. Fragments drive the step indicator through setStep
 * and the close button's enabled look through setCloseButtonSelected. Leaving by the close button
 * or the back key sets the result from selectedDeviceId. The key handling first lets a fragment
 * that implements KeyDownListener intercept the key. Result codes 101 and 0 from screens started
 * here are passed straight to this activity's caller.
 */
package com.mm.android.direct.commonmodule.smartconfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.direct.qseeplus.R;

public class SmartConfigActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	private View stepLineLeft;
	private View stepLineRight;
	private TextView stepNumber;
	private TextView stepTips;
	private ImageView closeButton;
	/**
	 * -1 means no device was chosen, and leaving then reports RESULT_CANCELED. Any other value is
	 * returned as the deviceId extra with RESULT_OK.
	 */
	private int selectedDeviceId = -1;

	private void initViews(){
		initTitleBar();
		stepLineLeft = findViewById(R.id.step_line_left);
		stepLineRight = findViewById(R.id.step_line_right);
		stepNumber = (TextView)findViewById(R.id.step_number);
		stepTips=(TextView)findViewById(R.id.step_tips);
	}
	
	private void initTitleBar(){
		closeButton = (ImageView)findViewById(R.id.title_left_image);
		closeButton.setBackgroundResource(R.drawable.common_title_close);
		closeButton.setOnClickListener(this);

		TextView centerTextView = (TextView)findViewById(R.id.title_center);
		centerTextView.setText(this.getString(R.string.smartconfig_title));
	}
	
	/**
	 * Positions 1 to 3 switch the indicator: the first hides the left line, the last hides the
	 * right line, and the middle one shows both. Any other value changes nothing.
	 */
	public void setStep(int pos){
		switch(pos){
		case 1:
			stepLineLeft.setVisibility(View.INVISIBLE);
			stepLineRight.setVisibility(View.VISIBLE);
			stepNumber.setText(R.string.smartconfig_step1_text);
			stepTips.setText(R.string.smartconfig_step1);
			break;
		case 2:
			stepLineLeft.setVisibility(View.VISIBLE);
			stepLineRight.setVisibility(View.VISIBLE);
			stepNumber.setText(R.string.smartconfig_step2_text);
			stepTips.setText(R.string.smartconfig_step2);
			break;
		case 3:
			stepLineLeft.setVisibility(View.VISIBLE);
			stepLineRight.setVisibility(View.INVISIBLE);
			stepNumber.setText(R.string.smartconfig_step3_text);
			stepTips.setText(R.string.smartconfig_step3);
			break;
		}
	}

	public void setCloseButtonSelected(boolean selected){
		// Guards against a call made before initTitleBar has bound the button during onCreate.
		if (closeButton != null){
			CommonUtils3.setViewEnabledWithFade(closeButton, selected);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, RESULT_OK included, leaves this activity open.
		switch (resultCode) {
        case 101:
        	setResult(101, data);
			finish();
        	break;
		case 0:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id){
		case R.id.title_left_image:
			if (selectedDeviceId != -1){
				Intent intent = new Intent();
				intent.putExtra("deviceId", selectedDeviceId);
				setResult(RESULT_OK, intent);
			}else{
				setResult(RESULT_CANCELED);
			}
			finish();
			// Runs right after finish so the exit uses the backward animation instead of the
			// default one.
			overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
		}
	}

	/**
	 * A fragment that returns false here marks the key as consumed. The activity then returns true
	 * and skips its own back handling.
	 */
	public interface KeyDownListener{
		boolean onKeyDown(int keyCode, KeyEvent event);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.smartconfig_steps);
		initViews();
		Fragment fragment = new Step1Fragment();
		// The launch extras, such as devSN and from set by SmartEditActivity, become the first
		// step's arguments, and Step1Fragment passes them on to the next step.
		fragment.setArguments(getIntent().getExtras());
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_comment, fragment);
		ft.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Fragment mFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_comment);
		if(mFragment != null && mFragment instanceof KeyDownListener){
			KeyDownListener listener = (KeyDownListener)mFragment;
			if(!listener.onKeyDown(keyCode, event)){
				return true;
			}
		}
		if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectedDeviceId != -1) {
                Intent intent = new Intent();
                intent.putExtra("deviceId", selectedDeviceId);
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
            overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
        }
        // super still runs after the back key has been handled here, so the default back behaviour
        // is applied as well.
        return super.onKeyDown(keyCode, event);
	}
}
