/*
 * Changes a device password through the Easy4Ip component API without a device login. An AES key
 * derived from the upper-cased SN encrypts the user name and the old and new passwords, which go
 * as JSON to ModifyDevicePasswd. The parsed result, or -1 on an algorithm or JSON failure, goes to
 * the listener together with the plain new password.
 */
package com.cloud.buss.task;

import android.os.AsyncTask;

import com.cloud.utils.JsonUtil;
import com.mm.util.crypto.KeyDerivation;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改设备密码任务
 */
public	class	ModifyPwdTask	extends	AsyncTask<String,	String,	Integer>	{

	private String sn;
	private String username;
	private String oldPwd;
	private String newPwd;

	private ModifyPwdListener listener;

	/**
	 * Instantiates a new Modify pwd task.
	 *
	 * @param sn       设备sn号
	 * @param username 用户名
	 * @param oldPwd   旧密码
	 * @param newPwd   新密码
	 * @param listener 修改密码结果监听器
	 */
	public ModifyPwdTask(String sn, String username, String oldPwd, String newPwd, ModifyPwdListener listener) {
		this.sn = sn;
		this.username = username;
		this.oldPwd = oldPwd;
		this.newPwd = newPwd;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(String... params) {
		try {
			byte[] data = new byte[0];
			try {
                // A null sn throws here, since toUpperCase is called on it.
                data = KeyDerivation.derive(sn.toUpperCase()).getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String aesKey = null;
			try {
				// Only the first 16 bytes of the derived text form the key. The text must give at
				// least 16 UTF-8 bytes, or this constructor throws IndexOutOfBoundsException,
				// which is not one of the exceptions caught below.
				aesKey = new String(data, 0, 16, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String userName = Easy4IpComponentApi.instance().AesEncrypt(aesKey, username);
			String oldPassword = Easy4IpComponentApi.instance().AesEncrypt(aesKey, oldPwd);
			String newPassword = Easy4IpComponentApi.instance().AesEncrypt(aesKey, newPwd);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userName", userName);
			jsonObject.put("oldPassword", oldPassword);
			jsonObject.put("newPassword", newPassword);
			return	JsonUtil.parseJSONToResult(Easy4IpComponentApi.instance().ModifyDevicePasswd(sn, jsonObject.toString()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This is reached only after a NoSuchAlgorithmException or a JSONException.
		return -1;
	}

	@Override
	protected void onPostExecute(Integer integer) {
		super.onPostExecute(integer);
		if (listener != null) {

			listener.onModifyPwdResult(integer, newPwd);
		}
	}

	/**
	 * The interface Modify pwd listener.
	 */
	public	interface	ModifyPwdListener	{

		/**
		 * On modify pwd result.
		 *  @param	result	sdk返回的result值
		 * @param newPwd 新密码
		 */
		void	onModifyPwdResult(int result, String newPwd);
	}
}
