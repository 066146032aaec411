/*
 * Downloads the user's device list, writes it into the local device and channel tables, and on
 * success starts follow-up work. doInBackground posts a query-start DeviceQueryEvent, parses the
 * reply into device and channel lists, and saves them. onPostExecute posts the end event and calls
 * the callback. On 20000 it also registers the devices for P2P login, starts LocalDeviceListTask
 * when the OEM module requires it, and starts GetAlarmConfigsTask.
 */
package com.cloud.buss.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cloud.buss.commonmodule.LoginSAASModule;
import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.nosaas.oem.OEMMoudle;
import com.cloud.utils.JsonUtil;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.mobilecommon.eventbus.event.DeviceQueryEvent;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeviceListTask extends AsyncTask<String, String, Integer> {
	
	private String mUserName;
	private String mToken;
	private Context mContext;
	private DeviceListCallBack mCallBack;
	
	public interface DeviceListCallBack {
		public void deviceListResult(int resultCode);
	}
	
	public DeviceListTask(Context context, String userName, String token, DeviceListCallBack callBack) {
		this.mContext = context;
		this.mCallBack = callBack;
		this.mUserName = userName;
		this.mToken = token;
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		EventBus.getDefault().post(new DeviceQueryEvent("CODE_QUERY_DEVICE_ING"));
		int resultCode = 0;
		// A single GetDeviceList call with arguments 0 and 200; parseJSONToDevice fills both lists
		// from its reply.
		String result = Easy4IpComponentApi.instance().GetDeviceList(0, 200);
		LogHelper.i("info", "result="+result, null);
		
		LinkedList<DeviceEntity> deviceList = new LinkedList<DeviceEntity>();
		LinkedList<ChannelEntity> channelList = new LinkedList<ChannelEntity>();
		try {
			resultCode = JsonUtil.parseJSONToDevice(result, deviceList, channelList, mUserName, mToken);
			// A parse result other than 20000 returns before anything is written to the database.
			if (resultCode != 20000) {
				return resultCode;
			}
			
			DeviceDao dao = DeviceDao.getInstance(mContext, mUserName);
			ChannelDao ChDao = ChannelDao.getInstance(mContext, mUserName);
			dao.updateAll(deviceList);
			ChDao.updateAll(channelList);
			
			// For the serials the DAO returns here, channel rows are deleted first and then the
			// matching device rows.
			List<String> devSnList = dao.getEasy4ip();
			
			for (String sn : devSnList) {
				ChDao.deleteBySn(sn);
			}
			dao.deleteEasy4ip();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception in parsing or the database calls makes the task result -1, so the
			// follow-up work in onPostExecute is skipped.
			return -1;
		}
		return 20000;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		
		// The end event and the callback fire for every result, before the follow-up tasks that
		// run only on success.
		EventBus.getDefault().post(new DeviceQueryEvent("CODE_QUERY_DEVICE_OVER"));
		if (mCallBack != null) {
			mCallBack.deviceListResult(result);
		}
		if (result == 20000) {
			List<DeviceEntity> allDeviceList = DeviceDao.getInstance(mContext, mUserName).getALLDeviceList();
			LoginSAASModule.instance().addP2PDevices(LoginSAASModule.instance().getDeviceLoginParams(allDeviceList, mToken));
			if(OEMMoudle.instance().isNeedSynchronize()){
				new LocalDeviceListTask().execute();
			}
			new GetAlarmConfigsTask(mContext, mUserName).execute("");
		}
		
	}

}
