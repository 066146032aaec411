/*
 * Collects a phone number for an alarm box and writes it to the device as the MMS receiver.
 * onCreate loads the DeviceInfo from the intent, then initViews sets up a phone-type field whose
 * ByteLimitTextWatcher keeps entries under 33 UTF-8 bytes. Tapping the title's right text packs
 * the number into a 32-byte buffer. A worker thread then logs in to the device and calls
 * setMmsReceiver. The outcome comes back through handler, which shows a toast and, on success
 * only, returns RESULT_OK and closes.
 */
package com.mm.android.direct.alarm.wired.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.device.DeviceInfo;

import java.io.UnsupportedEncodingException;

public class AddContactNameActivity extends Activity implements OnClickListener{

	/**
	 * Message codes shared by the worker thread in onClick and handler; they only need to differ
	 * from each other.
	 */
	private final int SUCCESS_WHAT = 234343;
	private final int FAILURE_WHAT = 2234343;
	private	EditText nameEditText;
	private DeviceInfo alarmBoxInfo;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SUCCESS_WHAT:
				int result = (Integer)msg.obj;
				Toast.makeText(AddContactNameActivity.this, result, Toast.LENGTH_SHORT).show();
				AddContactNameActivity.this.setResult(RESULT_OK);
				AddContactNameActivity.this.finish();
				break;
			case FAILURE_WHAT:
				int result2 = (Integer)msg.obj;
				Toast.makeText(AddContactNameActivity.this, result2, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	private void setupTitleBar(){
		ImageView backImageView = (ImageView) findViewById(R.id.title_left_image);
		backImageView.setBackgroundResource(R.drawable.title_manage_back_btn);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back leaves without setting a result, so the caller sees RESULT_CANCELED.
				finish();
			}
		});
		TextView rightTextView = (TextView) findViewById(R.id.title_right_text);
		// The right text is the save action; onClick matches it by its view id.
		rightTextView.setOnClickListener(this);
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setText(R.string.smartconfig_step3);
		
		TextView titleTextView = (TextView) findViewById(R.id.title_center);
		titleTextView.setText(R.string.add_phone_number);
	}
	
	/**
	 * The extras must hold a DeviceInfo under "alarmBoxInfo".
	 */
	public void loadAlarmBoxInfo(){
		Bundle b = getIntent().getExtras();
		alarmBoxInfo = (DeviceInfo) b.getSerializable("alarmBoxInfo");
	}
	

	public void initViews() {
		setupTitleBar();
		nameEditText = (EditText) findViewById(R.id.name_text);
		nameEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		// The watcher keeps the text strictly below 33 bytes, so at most 32 bytes, the size of the
		// buffer onClick copies into.
		nameEditText.addTextChangedListener(new ByteLimitTextWatcher(nameEditText, null, 33));
		nameEditText.setFocusable(true);
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(nameEditText, 0); 
	}


	/**
	 * Wraps an optional child TextWatcher and trims freshly inserted text so the whole field stays
	 * below maxBytes in UTF-8; all three callbacks are forwarded to the child when one is given.
	 */
	public class ByteLimitTextWatcher implements TextWatcher{
		private EditText editText;
		private TextWatcher watcher;
		private int maxBytes;
		
		public ByteLimitTextWatcher(EditText autuText,TextWatcher childWatcher, int bytes){
			editText = autuText;
			watcher = childWatcher;
			// Zero or negative limits become 0, which turns trimming off in onTextChanged.
			maxBytes = bytes <= 0 ? 0 : bytes;
		}
		
		public void afterTextChanged(Editable arg0) {
			if(watcher != null){
				watcher.afterTextChanged(arg0);
			}
		}
	
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if(watcher != null){
				watcher.beforeTextChanged(s, start, count, after);
			}
		}
	
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s != null) {
			    String strTmp = s.toString();
			        
				// count is the number of characters just inserted at start; deletions, where count
				// is 0, are never trimmed.
				if (count > 0) {
					try {
					    if (maxBytes > 0) {
					    	int num = count;
					        for (;; ) {
					            // Keeps the first num inserted characters plus everything after
					            // the insertion. Example with maxBytes 33: 30 ASCII bytes plus 5
					            // pasted at the end gives 35, then 34, then 33, then 32 with num
					            // 2, which is kept.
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
			                    // setText re-enters onTextChanged with the whole text as inserted;
			                    // it is already under the limit, so that pass changes nothing and
			                    // the recursion stops.
			                    editText.setText(strTmp);
			                    // Puts the cursor just after the last kept inserted character.
			                    editText.setSelection(start + num);
			                }
					    }
					}
					catch (UnsupportedEncodingException ex) {
					    ex.printStackTrace();
					}
				}
			}
			
			if(watcher != null){
				watcher.onTextChanged(s, start, before, count);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.title_right_text:
			// Trimmed before encoding; the rest of the 32-byte buffer stays zero-filled, so the
			// device receives a zero-padded number.
			final String phoneNo = nameEditText.getText().toString().trim();
			final byte[] data = new byte[32];
			System.arraycopy(phoneNo.getBytes(),0,data,0,phoneNo.getBytes().length);
			
			// Device login and setMmsReceiver run here off the UI thread; only handler touches
			// views.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Message message = null;
					 // The value returned by loginDevice is passed straight to setMmsReceiver
					 // together with the padded buffer.
					 if (AlarmBoxHelper.setMmsReceiver(DeviceLoginHelper.getInstance().loginDevice(alarmBoxInfo), data)) {
							message = handler.obtainMessage();
							message.obj =R.string.setcontactlist_success; // 成功
							message.what = SUCCESS_WHAT;
						}else{
							message = handler.obtainMessage();
							message.obj = R.string.setcontactlist_failed;
							message.what = FAILURE_WHAT;
						}
					 handler.sendMessage(message);
				}
			}).start();
			
			// The keyboard is hidden at once, while the request is still running.
			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0); 
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_device_name);
		loadAlarmBoxInfo();
		initViews();
	}

}
