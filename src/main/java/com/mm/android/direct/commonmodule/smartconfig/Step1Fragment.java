/*
 * Shows the SSID of the connected Wi-Fi network, takes its password, and then moves to
 * Step2Fragment with both added to the shared step arguments. refreshWifiInfo runs on each resume,
 * so a network changed in system settings is picked up on return. It stores the last shown SSID in
 * the dss_config preferences and clears the password when the current network differs from it. An
 * input filter caps the password field, and a toggle switches the field between hidden and plain
 * text. When the host is SmartConfigActivity, the fragment marks step 1 in the indicator.
 */
package com.mm.android.direct.commonmodule.smartconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class Step1Fragment extends BaseFragment implements View.OnClickListener{

	private ImageView displayPasswordToggle;
	private TextView ssidText;
	private EditText passwordInput;
	private TextView nextButton;

	private void refreshWifiInfo(){
		// On API 27 and above, GPS being off only triggers a warning toast; the SSID is still read
		// below.
		if(android.os.Build.VERSION.SDK_INT >= 27){
			LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			}else{
				showToast("Please Open the GPS Service, Otherwise you won't get SSID");
			}
		}
		SharedPreferences prfes = getActivity().getSharedPreferences("dss_config", Context.MODE_PRIVATE);
		String lastSsid = prfes.getString("WIFISSID", "");//上一次的ssid
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// When Wi-Fi is not connected, the SSID text is blanked and the saved SSID and the
		// password are left as they are.
		if(wifiNetInfo.getState() == NetworkInfo.State.CONNECTED){
			WifiManager wifiMgr = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			String ssid = "";
			if(wifiInfo != null){
				// The system reports the SSID inside double quotes. Removing them turns "Home" in
				// quotes into plain Home, so it matches the saved value and the text passed on to
				// step 2.
				ssid = wifiInfo.getSSID().replaceAll("\"", "");//当前的ssid
			}
			ssidText.setText(ssid);
			if (!lastSsid.equals(ssid)){
				//当前ssid未保存
				passwordInput.setText("");
			}
			// The current SSID is saved on every refresh, so the password is cleared only on the
			// first refresh after a network change.
			SharedPreferences.Editor editor =  prfes.edit();
			editor.putString("WIFISSID", ssid);
			editor.commit();
			if(wifiInfo != null){
				List<ScanResult> scanResults = wifiMgr.getScanResults();
				if(scanResults != null){
					for(ScanResult scanResult : scanResults){
						String foundSsid = scanResult.SSID.replaceAll("\"", "");
						String connectedSsid = wifiInfo.getSSID().replaceAll("\"", "");
						if(foundSsid.equals(connectedSsid)){
							break;
						}
					}
				}
			}
		}else{
			ssidText.setText("");
		}
	}

	private void switchFragment(Fragment targetFragment){
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_comment, targetFragment);
		// The back stack entry lets the back key return from step 2 to step 1.
		transaction.addToBackStack(null);
		// commitAllowingStateLoss lets the switch run even after the activity has saved its state,
		// at the cost of losing this transaction if that state is later restored.
		transaction.commitAllowingStateLoss();
	}

	private boolean checkWifiConnected(){
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(wifiNetInfo.getState() == NetworkInfo.State.CONNECTED){
			return true;
		}else{
			showToastResource(R.string.smartconfig_msg_no_wifi);
			return false;
		}
	}

	@Override
	public void handleHostMessage(Message msg) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.display_password:
			// The cursor position is saved and restored because changing the transformation method
			// would otherwise move the cursor.
			int curPos = passwordInput.getSelectionStart();
			if(displayPasswordToggle.isSelected()){
				displayPasswordToggle.setSelected(false);
				passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}else{
				displayPasswordToggle.setSelected(true);
				passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			Selection.setSelection(passwordInput.getText(), curPos);
			break;
		case R.id.next:
			if (!checkWifiConnected()){
				return;
			}
			Fragment fragment = new Step2Fragment();
			// getArguments returns the bundle given by the activity, so ssid and ssidPassword are
			// added to that same bundle. Step2Fragment then receives them together with the
			// activity's extras.
			Bundle bundle = getArguments();
			// Only the SSID is trimmed. The password keeps any spaces, since they may be part of
			// it.
			bundle.putString("ssid", ssidText.getText().toString().trim());
			bundle.putString("ssidPassword", passwordInput.getText().toString());
			fragment.setArguments(bundle);
			switchFragment(fragment);
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.smartconfig_step1, container, false);
		ssidText = (TextView)root.findViewById(R.id.ssid);
		nextButton = (TextView)root.findViewById(R.id.next);
		nextButton.setOnClickListener(this);
		displayPasswordToggle = (ImageView) root.findViewById(R.id.display_password);
		displayPasswordToggle.setOnClickListener(this);
		passwordInput = (EditText) root.findViewById(R.id.wifi_pwd);

		InputFilter inputFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				byte[] b = null;
				try {
					b = dest.toString().getBytes("utf-8");
					int total = b.length + source.toString().length();
					if (total > 64) {
						return "";
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					// If the encoding lookup fails, the insertion is dropped.
					return "";
				}
				return source;
			}
		};
		passwordInput.setFilters(new InputFilter[]{inputFilter});
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshWifiInfo();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FragmentActivity activity = getActivity();
		// The step indicator is updated only when the host is SmartConfigActivity; in any other
		// activity the call is skipped.
		if(activity!=null&&activity instanceof SmartConfigActivity){
			((SmartConfigActivity)activity).setStep(1);
		}
	}

}
