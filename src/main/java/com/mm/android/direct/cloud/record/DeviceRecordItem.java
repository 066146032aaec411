/*
 * Fetches recorded-video entries for one device by one of two routes chosen from its platform.
 * Platform 2 queries the app session's search service and stamps each result with the search's
 * file URL and cloud id; other platforms log in to the device, query through NetSdkRecordQuery,
 * retry once with the other playback stream type when the first page comes back empty, and attach
 * stored credentials to each record.
 */
package com.mm.android.direct.cloud.record;

import com.cloud.db.entity.DeviceEntity;
import com.cloud.utils.AppConstant;
import com.mm.android.session.AppSession;
import com.mm.android.direct.cloud.record.NetSdkRecordQuery;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.RecordSearchParams;
import com.mm.android.mobilecommon.utils.AppLogger;
import com.mm.common.util.StreamUtils;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.List;

public class DeviceRecordItem implements DeviceItem {
	DeviceEntity device;
	/**
	 * Stays false, and device stays null, when the constructor gets null; queryRecords then takes
	 * the device branch and returns null.
	 */
	boolean useAppSession=false;
	public DeviceRecordItem(DeviceEntity aDevice) {
		if (aDevice == null) {
			return;
		}
		useAppSession= aDevice.getDevPlatform() == 2;
		device=aDevice;
	}
	@Override
	public List<RecordInfo> queryRecords(RecordSearchParams oSearchParams,List<RecordInfo> oRecords,int startCount) throws Exception {
		if (useAppSession) {
			// This route replaces the passed-in list with the service's result rather than filling
			// it.
			oRecords=AppSession.getSearchService().queryRecords(oSearchParams, 15000);
			for (RecordInfo tmp:oRecords) {
				tmp.setFileUrl(oSearchParams.getFileUrl());
				tmp.setCloudId(oSearchParams.getCloudId()+"");
			}
		}else {
			if (device == null) {
				AppLogger.log("device ", "device == null");
				return null;
			}

			// A handle of 0 is treated as a failed login and yields null.
			oSearchParams.setLoginHandle(DeviceLoginHelper.getInstance().loginDevice(device.toDevice()).handle);
			if (oSearchParams.getLoginHandle() == 0)
			{
				return null;
			}

			// DB10-type devices are sent a wake-up call before the query.
			if (device.getDeviceType() == AppConstant.DB10_TYPE) {
				Easy4IpComponentApi.instance().DeviceWakeUp(device.getSN(), "");
			}

			// The stream mode is set only for the first page (startCount 0); later pages reuse
			// whatever mode is already set.
			if (startCount == 0)
			{
				NetSdkRecordQuery
						.getInstance()
						.setDeviceMode(
								oSearchParams.getLoginHandle(),
								Integer.valueOf(device.getPlaybackType()));
			}
			int errorCode = NetSdkRecordQuery
					.getInstance()
					.queryRecords(oSearchParams, oRecords);

			// 如果回放类型指定错，取不到录像，需要尝试切换为另一种类型去取录像
			if (errorCode == 1 && oRecords.size() == 0
					&& startCount == 0) {
				// Runs once, only on the first page, when the query returns 1 with no records: the
				// mode switches to the other stream type from StreamUtils and the same list is
				// queried again.
				int switchTo = StreamUtils.getOtherStreamType(device
						.getPlaybackType());
				NetSdkRecordQuery.getInstance().setDeviceMode(
						oSearchParams.getLoginHandle(), Integer.valueOf(switchTo));
				NetSdkRecordQuery.getInstance().queryRecords(oSearchParams,
						oRecords);
			}

			// A null or empty list is returned as is, skipping the credential lookup.
			if(oRecords==null||oRecords.size()==0){return oRecords;}
			// Only the first record's file URL is looked up as a device IP. Every record then gets
			// that device's user name and decrypted password, or empty strings when no device
			// matches.
			DeviceInfo mDeviceInfo = DeviceDao2.getInstance().getDeviceByIp(oRecords.get(0).getFileUrl());
			String aesPassWord = Easy4IpComponentApi.instance().AesDecrypt256(
					AppSession.getAppConfig().getAesKey(),
					mDeviceInfo != null ? mDeviceInfo.getPassword() : "");
			for (RecordInfo tmp:oRecords) {
				tmp.setExtraDataA(mDeviceInfo != null ? mDeviceInfo.getUsername() : "");
				tmp.setExtraDataB(aesPassWord);
			}
		}
		return oRecords;
	}

}
