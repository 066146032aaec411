/*
 * Edits one area of a wired alarm box: its display name, kept in SharedPreferences, and its arming
 * mode, set on the device. onCreate reads the WiredArea and DeviceInfo from the extras before
 * initViews fills the form, so areaBean must be present for the name and state to show. Each mode
 * button calls setArmMode. On a worker thread it sends the request through WiredDeviceManager,
 * reloads the modes and posts to handler. The UI thread then redraws the buttons from the shared
 * WiredDeviceManager.alarmMode. Leaving through the title back icon or the back key runs
 * saveAreaName.
 */
package com.mm.android.direct.alarm.wired.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.NET_IN_SET_ALARMMODE;
import com.mm.android.direct.alarm.wired.WiredDeviceManager;
import com.mm.android.direct.alarm.wired.model.WiredArea;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import java.io.UnsupportedEncodingException;

public class ModifyAreaConfigActivity extends Activity implements OnClickListener{
	private EditText areaNameEditText;
	private TextView armingStateTextView;
	private Button totalButton,p1Button,p2Button,disarmButton;
	private WiredArea areaBean;
	private DeviceInfo alarmBoxInfo;
	/**
	 * Codes posted from the worker thread in setArmMode; handler tells them apart.
	 */
	private final int ARM_WHAT = 222;
	private final int FAILURE_WHAT = 333;
	private ImageView backImage;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ARM_WHAT:
				updateArmingState();
				break;
			case FAILURE_WHAT:
				Toast.makeText(ModifyAreaConfigActivity.this, R.string.setareaconfig_failed, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	private void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Maps an arming type to its label: 1 and 5 both give the total label, 4 the combined P label
	 * and 6 disarm; 0 and any other value give an empty string.
	 */
	private String getArmingText(int armingType) {
		String result = "";
		switch(armingType) { 
		case 0:
			result = "";
			break;
		case 1:
		case 5:
			result = getResources().getString(R.string.arming_total);
			break;
		case 2:
			result = getResources().getString(R.string.arming_P1);
			break;
		case 3:
			result = getResources().getString(R.string.arming_P2);
			break;
		case 4:
			result = getResources().getString(R.string.arming_P);
			break;
		case 6:
			result = getResources().getString(R.string.arming_disarm);
			break;
		}

		return result;
	}
	
	/**
	 * Same trimming watcher as in AddContactNameActivity: newly inserted text is cut back one
	 * character at a time until the whole field is below maxBytes in UTF-8, and each callback is
	 * forwarded to the optional child watcher.
	 */
	public class ByteLimitTextWatcher implements TextWatcher {
		private EditText editText;
		private TextWatcher watcher;
		private int maxBytes;
		
		public ByteLimitTextWatcher(EditText autuText,TextWatcher childWatcher, int bytes) {
			editText = autuText;
			watcher = childWatcher;
			// A limit of 0 or less disables trimming.
			maxBytes = bytes <= 0 ? 0 : bytes;
		}
		
		public void afterTextChanged(Editable arg0) {
			if (watcher != null) {
				watcher.afterTextChanged(arg0);
			}
		}
	
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if (watcher != null) {
				watcher.beforeTextChanged(s, start, count, after);
			}
		}
	
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s != null) {
			    String strTmp = s.toString();
			 
			    try {
			    	if (count > 0) {
			    		if (maxBytes > 0) {
					    	int num = count;
					    	
					        for (;; ) {
					            // Example with maxBytes 64: a name of 20 three-byte characters (60
					            // bytes) plus 2 more typed gives 66 bytes, then 63 with num 1, so
					            // one new character is kept.
					            strTmp = s.toString().substring(0, start + num) + s.toString().substring(start + count);

					            // drop inserted characters one by one until the text fits in maxBytes
					            if (strTmp.getBytes("utf-8").length >= maxBytes) {
					                if (num-- <= 0) {
					                    break;
					                }
					            }
					            else {
					                break;
					            }
					        }

					        if (!strTmp.equals(s.toString())) {
		                        // The nested onTextChanged from setText sees text already under
		                        // the limit and leaves it alone.
		                        editText.setText(strTmp);
		                        editText.setSelection(start + num);
		                    }
					    }
			    		
			    	}
			    }
				catch (UnsupportedEncodingException ex) {
				    ex.printStackTrace();
				}
			}
			
			if (watcher != null) {
				watcher.onTextChanged(s, start, before, count);
			}
		}
	}

	
	/**
	 * A name that is blank after trimming is rejected with a toast and the screen stays open. A
	 * name failing isLegalFileName also keeps the screen open and refocuses the field.
	 */
	private void saveAreaName() {
		if (!areaNameEditText.getText().toString().trim().equals("")) {
			if (!CommonUtils3.isLegalFileName(areaNameEditText.getText().toString().trim())) {
				showToast(R.string.common_name_invalid);
				areaNameEditText.requestFocus();
				return;
			}
			// One preferences file per device serial. Each area's name is stored under a key
			// ending in its 1-based number, so index 0 becomes WIRED_ALARM_DEVICE_AREA_1. The
			// untrimmed text is what gets saved.
			SharedPreferences preferences = getSharedPreferences("WIRED_ALARM_DEVICE_AREA_" + alarmBoxInfo.getSn(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("WIRED_ALARM_DEVICE_AREA_" + String.valueOf(areaBean.getIndex() + 1), areaNameEditText.getText().toString());
			// commit writes synchronously before the result is set and the screen closes.
			editor.commit();
			this.setResult(RESULT_OK);
			finish();
		}
		else {			
			Toast.makeText(this, R.string.error_name_is_null, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Runs the device calls on a new thread; results reach the UI only through handler messages.
	 */
	private void setArmMode(final int alarmType) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				NET_IN_SET_ALARMMODE alarmMode = new NET_IN_SET_ALARMMODE();
				// The request targets a single area, listed in arrAreas[0].
				alarmMode.nAreaNum = 1;
				alarmMode.emArmType = alarmType;
				
				// The stored login password for this device is copied into szPwd as bytes in the
				// default charset.
				String pwd = DeviceDao2.getInstance().getPasswordById(alarmBoxInfo.getId());
				byte[] logPasswd = pwd.getBytes();
				System.arraycopy(logPasswd, 0, alarmMode.szPwd, 0, logPasswd.length);
				
				// Device areas are 1-based here, while stuArmMode in updateArmingState is indexed
				// from 0.
				alarmMode.arrAreas[0] = areaBean.getIndex() + 1;
				if (WiredDeviceManager.getInstance().setAlarmMode(alarmMode)) {
					// After a successful set, the modes are reloaded so updateArmingState reads
					// the new state. If the reload fails, no message is posted and the buttons
					// keep their old selection.
					if(WiredDeviceManager.getInstance().getArmMode()){
						sendSuccessMessage();
					}
				}else {
					sendFailureMessage();
				}
			}
		}).start();
	}

	private void sendSuccessMessage() {
		Message message = handler.obtainMessage();
		message.what = ARM_WHAT;
		handler.sendMessage(message);
	}
	/**
	 * Reads this area's state from the shared WiredDeviceManager.alarmMode, so it shows whatever
	 * the last getArmMode loaded. States 1 and 5 select total, 4 selects both P1 and P2, and 6
	 * selects disarm; any other value leaves the label and buttons unchanged.
	 */
	private void updateArmingState() {
		int type = WiredDeviceManager.alarmMode.stuArmMode[areaBean.getIndex()].emArmState;
		switch(type) {
		case 1:
		case 5:
			armingStateTextView.setText(R.string.arming_total);
			totalButton.setSelected(true);
			p1Button.setSelected(false);
			p2Button.setSelected(false);
			disarmButton.setSelected(false);
			break;
		case 2:
			armingStateTextView.setText(R.string.arming_P1);
			totalButton.setSelected(false);
			p1Button.setSelected(true);
			p2Button.setSelected(false);
			disarmButton.setSelected(false);
			break;
		case 3:
			armingStateTextView.setText(R.string.arming_P2);
			totalButton.setSelected(false);
			p1Button.setSelected(false);
			p2Button.setSelected(true);
			disarmButton.setSelected(false);
			break;
		case 4:
			armingStateTextView.setText(R.string.arming_P);
			totalButton.setSelected(false);
			p1Button.setSelected(true);
			p2Button.setSelected(true);
			disarmButton.setSelected(false);
			break;
		case 6:
			armingStateTextView.setText(R.string.arming_disarm);
			totalButton.setSelected(false);
			p1Button.setSelected(false);
			p2Button.setSelected(false);
			disarmButton.setSelected(true);
			break;
		}
	}
	private void sendFailureMessage() {
		Message message = handler.obtainMessage();
		message.what = FAILURE_WHAT;
		handler.sendMessage(message);
	}

	public void initTitleBar(){
		backImage = (ImageView) findViewById(R.id.title_left_image);
		backImage.setBackgroundResource(R.drawable.title_manage_back_btn);
		// The title back icon saves the name rather than just closing.
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveAreaName();
			}
		});
		ImageView shareImageView = (ImageView) findViewById(R.id.title_right_image);
		// INVISIBLE keeps the right icon's space in the title layout.
		shareImageView.setVisibility(View.INVISIBLE);
		
		TextView viewTitle = (TextView) findViewById(R.id.title_center);
		if(areaBean != null){
			if(areaBean.getName() != null){
				viewTitle.setText(areaBean.getName());
			}
		}
	}
	
	public void initViews(){
		initTitleBar();
		areaNameEditText = (EditText) findViewById(R.id.area_name_et);
		armingStateTextView = (TextView) findViewById(R.id.arming_state_tv);
		totalButton = (Button) findViewById(R.id.total_btn);
		p1Button = (Button) findViewById(R.id.p1_btn);
		p2Button = (Button) findViewById(R.id.p2_btn);
		disarmButton = (Button) findViewById(R.id.disarm_btn);
		// The label first comes from the area's own arming type; updateArmingState then overwrites
		// it from the shared device state when that state is 1 to 6.
		if(areaBean != null){
			areaNameEditText.setText(areaBean.getName());
			armingStateTextView.setText(getArmingText(areaBean.getArmingType()));
			updateArmingState();
		}
		// Area names are kept below 64 UTF-8 bytes.
		areaNameEditText.addTextChangedListener(new ByteLimitTextWatcher(areaNameEditText, null, 64));
		totalButton.setOnClickListener(this);
		p1Button.setOnClickListener(this);
		p2Button.setOnClickListener(this);
		disarmButton.setOnClickListener(this);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_modify_area_config);
		// Without extras both fields stay null, and initViews then skips filling the form.
		if(this.getIntent().getExtras() != null){
			areaBean = (WiredArea) this.getIntent().getExtras().getSerializable("dataBean");	
			alarmBoxInfo = (DeviceInfo) this.getIntent().getExtras().getSerializable("alarmBoxInfo");
		}
		initViews();
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		saveAreaName();
	}
	
	@Override
	public void onClick(View v) {
		int alarmType;
		switch (v.getId()) {
		case R.id.total_btn:
			// Each button only sends a request when it is not already selected, so tapping the
			// current mode does nothing.
			if (!totalButton.isSelected()){
				alarmType = 1;
				setArmMode(alarmType);
			}
			break;
		case R.id. p1_btn:
			// While total is selected, P1 and P2 are refused with a tip instead of sending a
			// request.
			if(totalButton.isSelected()){
				Toast.makeText(ModifyAreaConfigActivity.this, R.string.alarm_disalarm_tip, Toast.LENGTH_SHORT).show();
			}else{
				if(!p1Button.isSelected()) { 
					alarmType = 2;
					setArmMode(alarmType);
				}
			}
			break;
		case R.id.p2_btn:
			if(totalButton.isSelected()){
				Toast.makeText(ModifyAreaConfigActivity.this, R.string.alarm_disalarm_tip, Toast.LENGTH_SHORT).show();
			}else{
				if(!p2Button.isSelected()) {
					alarmType = 3;
					setArmMode(alarmType);
				}
			}
			break;
		case R.id.disarm_btn:
			if(!disarmButton.isSelected()){
				// Disarm sends arm type 4; the label shown afterwards comes from the state read
				// back in updateArmingState.
				alarmType = 4;
				setArmMode(alarmType);
			}
			break;
		}
	}
}
