/*
 * Answers device questions for the current account by looking up the device row by serial in the
 * per-user DeviceDao. Lookups use the app callback's context, not the one passed to init, and
 * nothing is cached between calls.
 */
package com.mm.android.direct.cloud.provider;

import android.content.Context;
import android.os.Handler;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.mobilecommon.entity.DeviceSummary;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.task.TaskScheduler;
import com.mm.android.session.AppSession;
import com.mm.android.modules.device.DeviceProvider;

public class DevicePasswordProvider
  implements DeviceProvider<DeviceSummary>
{
  private TaskScheduler store;

  @Override
  public String getDevicePassword(String deviceSn)
  {
    // The looked-up device is dereferenced directly here, so the serial must already be stored for
    // this user.
    return DeviceDao.getInstance(AppSession.getAppCallback().getContext(), AppSession.getAccountProvider().getUsername(3)).getDeviceBySN(deviceSn).getCloudFreePwd();
  }

  @Override
  public void updateDeviceState(String deviceSn, boolean enabled, Handler handler) {}

  @Override
  public boolean refreshDevices()
    throws ErrorInfo
  {
    return false;
  }

  @Override
  public boolean isDeviceSupported(DeviceSummary device)
  {
    return false;
  }

  @Override
  public int getDeviceIndex(String deviceSn)
  {
    // Offset the database id into a separate number range
    return DeviceDao.getInstance(AppSession.getAppCallback().getContext(), AppSession.getAccountProvider().getUsername(3)).getDeviceBySN(deviceSn).getId() + 1000000;
  }

  @Override
  public void updateDeviceShare(String deviceSn, boolean enabled, Handler handler) {}

  @Override
  public boolean isSpecialTypeDevice(String deviceSn)
  {
    // True only for device type 5. Like the password lookup, it needs the device row to exist.
    return DeviceDao.getInstance(AppSession.getAppCallback().getContext(), AppSession.getAccountProvider().getUsername(3)).getDeviceBySN(deviceSn).getDeviceType() == 5;
  }

  @Override
  public boolean isSharedDevice(String deviceSn)
  {
    DeviceEntity device = DeviceDao.getInstance(AppSession.getAppCallback().getContext(), AppSession.getAccountProvider().getUsername(3)).getDeviceBySN(deviceSn);
    // An unknown serial gives false, and a stored device counts as shared only when its shared
    // field is exactly 1.
    return (device != null) && (device.getIsShared() == 1);
  }

  @Override
  public void init(Context context)
  {
    this.store = new TaskScheduler();
  }
}
