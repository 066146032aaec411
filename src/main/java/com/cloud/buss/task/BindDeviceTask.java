/*
 * Binds a device to the signed-in cloud account and, when the cloud accepts, rebuilds the local
 * device and channel records from the reply. doInBackground derives a code from the device code,
 * decrypts and re-encrypts the stored password with the token, and sends the bind request. It then
 * fills platform, type, default channel names and ability strings into mDevice and its channel
 * rows before replacing the device row. mIsUpdateDevInfo carries that success to onPostExecute,
 * which starts ModifyDeviceInfoTask with the updated device info and then notifies the listener.
 */
package com.cloud.buss.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.nosaas.oem.OEMMoudle;
import com.cloud.utils.CommonHelper;
import com.cloud.utils.JsonUtil;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.util.crypto.KeyDerivation;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindDeviceTask extends AsyncTask<String, Integer, Integer> {
	
	private OnBindDeviceResultListener mListener;
	private DeviceEntity mDevice;
	private String mLoginUserName;
	private Context mContext;
	private double[] mGpsInfo;
	private String mDeviceCode;
	private String mToken;
	/**
	 * Set only on the 20000 or 40116 path in doInBackground; onPostExecute reads it to decide
	 * whether to send the device info update.
	 */
	private boolean mIsUpdateDevInfo;

	public interface OnBindDeviceResultListener {
		public void onBindDeviceResult(int result);
	}
	
	public BindDeviceTask(double[] gpsInfo, OnBindDeviceResultListener listener, String deviceCode, DeviceEntity device, String token, String userName, Context context) {
		mGpsInfo = gpsInfo;
		mListener = listener;
		mDevice = device;
		mDeviceCode = deviceCode;
		mToken = token;
		mLoginUserName = userName;
		mContext = context;
	}

	@Override
	protected Integer doInBackground(String... params) {
		int resultCode = 0;
		
		String deviceCode = "";
		// A null or empty code leaves deviceCode empty. If derive throws NoSuchAlgorithmException,
		// the empty value is kept too, and the bind request is still sent.
		if (mDeviceCode != null && mDeviceCode.length() != 0) {
			try {
				deviceCode = KeyDerivation.derive(mDeviceCode).toLowerCase();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		
		String passWord = mDevice.getPassWord();
		// The stored password is decrypted with the token by AesDecrypt256 and encrypted again
		// with AesEncrypt before it goes into the request.
		String decryptPassword = Easy4IpComponentApi.instance().AesDecrypt256(mToken, passWord);
		String encryptPassword = Easy4IpComponentApi.instance().AesEncrypt(mToken, decryptPassword);
		
		JSONObject param = JsonUtil.bindDevToJSON(deviceCode, mDevice.getUserName(), encryptPassword, mGpsInfo);
		LogHelper.i("blue", "BIND DEVICE TASK", null);
		String result = Easy4IpComponentApi.instance().BindDevice(mDevice.getSN(), param.toString());
		resultCode = JsonUtil.parseJSONToResult(result);
		// 20000 and 40116 follow the same path and both end by returning 20000. Any other code is
		// returned as the task result, with nothing stored and mIsUpdateDevInfo left false.
		switch (resultCode) {
		case 20000:
		case 40116:
			String devType = "IPC";
			String serial = "";
			int platform = 0;
			JSONObject jsonResult = null;
			// If PlatForm or DevType is missing, getInt or getString throws and the defaults stay:
			// platform 0, type IPC and an empty serial. If PlatForm is read but DevType then
			// fails, platform keeps the value already read. If the reply is not JSON, jsonResult
			// stays null and updateAibility returns at once.
			try {
				jsonResult = new JSONObject(result);
				platform = jsonResult.getInt("PlatForm");
				devType = jsonResult.getString("DevType");
				if (jsonResult.has("Serial")) {
					serial = jsonResult.getString("Serial");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			mDevice.setDevPlatform(platform);
			mDevice.setIsOnline("true");
			mDevice.setDeviceType(CommonHelper.getDevTypeCodeBySerial(devType,serial));
			
			//默认通道名
			ArrayList<String> channelNames = new ArrayList<String>();
			// A count below one still yields one name, so the stored count becomes at least 1.
			// Example: a count of 3 gives the default name followed by 01, 02 and 03.
			if (mDevice.getChannelCount() < 1) {
				channelNames.add(String.format(Locale.US, "%s %02d",OEMMoudle.instance().getDefaultChnName() , 1));
			} else {
				for (int i = 0; i < mDevice.getChannelCount(); i++) {
					channelNames.add(String.format(Locale.US, "%s %02d", OEMMoudle.instance().getDefaultChnName(), i + 1));
				}
			}
			ChannelDao.getInstance(mContext, mLoginUserName).updateChannelNames(mDevice.getSN(), channelNames.toArray(new String[channelNames.size()]));

			//通道数
			mDevice.setChannelCount(channelNames.size());
			mDevice.setChannelNames(channelNames);
			
			try {
				// Errors while building abilities are caught, so a malformed capability list does
				// not stop the device row from being saved below.
				updateAibility(jsonResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			DeviceDao dao = DeviceDao.getInstance(mContext, mLoginUserName);
			// Any existing row with the same serial is deleted before add, so the new mDevice
			// replaces it instead of sitting beside it.
			DeviceEntity entity = dao.getDeviceBySN(mDevice.getSN());
			if (entity != null) {
				dao.deleteById(entity.getId());
			}
			
			dao.add(mDevice);
			
			mIsUpdateDevInfo = true;
			break;
		default:
			return resultCode;
		}
		return 20000;
	}

	@Override
	protected void onPostExecute(Integer result) {
		
		
		// Runs on the UI thread. It repeats the decrypt-then-encrypt step on the stored password
		// and writes the AesEncrypt form back into mDevice before the device info JSON is built.
		// The listener is called only after ModifyDeviceInfoTask has been started.
		if (mIsUpdateDevInfo) {
			String passWord = mDevice.getPassWord();
			String decryptPassword = Easy4IpComponentApi.instance().AesDecrypt256(mToken, passWord);
			String encryptPassword = Easy4IpComponentApi.instance().AesEncrypt(mToken, decryptPassword);
			mDevice.setPassWord(encryptPassword);
			JSONObject params = JsonUtil.deviceInfoToJSON(mDevice, mLoginUserName, mContext);
			new ModifyDeviceInfoTask(null, params.toString()).execute(new String[]{mDevice.getSN()});
		}
		
		if (mListener != null) {
			mListener.onBindDeviceResult(result);
		}
	}
	
	/**
	 * Joins each capability array into a comma-separated string, for example ["PTZ","AudioTalk"]
	 * becomes "PTZ,AudioTalk". On platform 2 or above, the per-channel lists from the reply are
	 * used as given. On lower platforms, PTZ,AudioTalk fills in wherever the reply gives none.
	 */
	private void updateAibility(JSONObject jsonDevice) throws JSONException{
		if(null == jsonDevice) return;
		//组装设备能力集
		JSONArray jsonDevCS = jsonDevice.optJSONArray("Device-CS");
		if(jsonDevCS != null && jsonDevCS.length() != 0){
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < jsonDevCS.length(); i++) {
				stringBuilder.append(jsonDevCS.getString(i));
				stringBuilder.append(",");
			}
			if (stringBuilder.length() > 0) {
				// Removes the trailing comma; the outer non-empty check already guarantees at
				// least one entry.
				stringBuilder.deleteCharAt(stringBuilder.length() - 1);
			}
			mDevice.setAbility(stringBuilder.toString());
		}
		//组装通道能力集
		List<ChannelEntity> channelList = new ArrayList<>();
		// On platform 2 or above, a channel whose CS list is missing or empty keeps its stored
		// ability but is still added to the update list. Channel IDs with no matching row are
		// skipped.
		if(mDevice.getDevPlatform() >= 2){
			JSONArray jsonChnCS = jsonDevice.optJSONArray("Channels-CS");
			for (int i = 0; jsonChnCS != null && i < jsonChnCS.length();i++){
				JSONObject jsonChn = jsonChnCS.getJSONObject(i);
				int channel = jsonChn.optInt("ChannelID");
				JSONArray jsonCS = jsonChn.optJSONArray("CS");
				ChannelEntity channelEntity = ChannelDao.getInstance(mContext, mLoginUserName).getChannelBySNAndNum(mDevice.getSN(),channel);
				if(channelEntity !=null){
					if(jsonCS != null && jsonCS.length() != 0){
						StringBuilder stringBuilder = new StringBuilder();
						for (int j = 0; j < jsonCS.length();j++){
							stringBuilder.append(jsonCS.getString(j));
							stringBuilder.append(",");
						}
						if (stringBuilder.length() > 0) {
							stringBuilder.deleteCharAt(stringBuilder.length() - 1);
						}
						channelEntity.setAbility(stringBuilder.toString());
					}
					channelList.add(channelEntity);
				}
			} 
		}else{
			// The device default is applied only when Device-CS set no ability, or set an empty
			// one.
			if(TextUtils.isEmpty(mDevice.getAbility())){
				mDevice.setAbility("PTZ,AudioTalk");
			}
			JSONArray jsonChnCS = jsonDevice.optJSONArray("Channels-CS"); 
			// With no per-channel data, channel numbers 0 to count minus 1 all get the default.
			// Otherwise each listed channel gets its own list, or the default when that list is
			// empty.
			if(jsonChnCS == null || jsonChnCS.length() == 0){
				for(int i=0;i<mDevice.getChannelCount();i++){
					ChannelEntity channelEntity = ChannelDao.getInstance(mContext, mLoginUserName).getChannelBySNAndNum(mDevice.getSN(),i);
					if(channelEntity == null) continue;
					channelEntity.setAbility("PTZ,AudioTalk");
					channelList.add(channelEntity);
				}	
			}else{
				for(int i=0;i<jsonChnCS.length();i++){
					JSONObject jsonChn = jsonChnCS.getJSONObject(i);
					int channel = jsonChn.optInt("ChannelID");
					JSONArray jsonCS = jsonChn.optJSONArray("CS");
					ChannelEntity channelEntity = ChannelDao.getInstance(mContext, mLoginUserName).getChannelBySNAndNum(mDevice.getSN(),channel);
					if(channelEntity !=null){
						String ability = "PTZ,AudioTalk";
						if(jsonCS != null && jsonCS.length() != 0){
							StringBuilder stringBuilder = new StringBuilder();
							for (int j = 0; j < jsonCS.length();j++){
								stringBuilder.append(jsonCS.getString(j));
								stringBuilder.append(",");
							}
							if (stringBuilder.length() > 0) {
								stringBuilder.deleteCharAt(stringBuilder.length() - 1);
							}
							ability = stringBuilder.toString();
						}
						channelEntity.setAbility(ability);
						channelList.add(channelEntity);
					}
				} 
			}
		}	
		// One batch update covers every collected channel, including when the list is empty.
		ChannelDao.getInstance(mContext, mLoginUserName).updateChannelAbility(channelList);
			
	}
	
}
