/*
 * Checks in the background whether a device reports access-control capabilities with exactly two
 * groups. doInBackground logs into the device, sends the "accessControlManager.getCaps" query into
 * a 10 K char buffer and parses the reply. onPostExecute then hands the boolean to the listener on
 * the main thread.
 */
package com.mm.device.query;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.company.NetSDK.CFG_CAP_ACCESSCONTROL;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.PushDeviceInfo;
import com.mm.device.login.session.DeviceLoginHelper;

@SuppressLint("UseValueOf")
public class AccessCapsTask extends AsyncTask<String, Void, Boolean> {
	
	//门禁信息监听
	public interface AccessCapsListener {		
		void onAccessCaps(boolean result);
	}
	private AccessCapsListener listener;
	//记录设备
	private PushDeviceInfo device;
	
	public AccessCapsTask(PushDeviceInfo info, AccessCapsListener listener) {
		this.listener = listener;
		this.device = info;
	}
	
	protected Boolean queryAccessCaps(String... params) {
		//尝试登录设备
		LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(device);
		CFG_CAP_ACCESSCONTROL cap = new CFG_CAP_ACCESSCONTROL();
		char[] pBuffer = new char[ 10 * 1024];
		Integer nerror = new Integer(0);
		// Waits up to 5000 ms for the reply. A failed query or a failed parse also yields false,
		// so the listener cannot tell a failure from a device with a different group count.
		boolean bSucess = INetSDK.QueryNewSystemInfo(loginHandle.handle, "accessControlManager.getCaps", 0, pBuffer, nerror, 5000);
		if(!bSucess) return false;
		bSucess = INetSDK.ParseData("accessControlManager.getCaps", pBuffer, cap, null);
		if(!bSucess) return false;
		if(cap.nAccessControlGroups == 2) return true;
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		notifyResult(result);
	}

	protected void notifyResult(Boolean result) {
		//返回监听结果
		if (listener != null)
			listener.onAccessCaps(result);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return queryAccessCaps(params);
	}

}
