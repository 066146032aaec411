/*
 * Interface for device-management actions: choose a device by id, open an indexed item in a
 * context, reset, and read address and start-time text.
 */
package com.mm.android.direct.cloud.devicemanager.listener;

import android.content.Context;

public abstract interface DeviceOperationCallback
{
  public abstract void selectDevice(String deviceId);
  
  public abstract void open(Context context, int index);
  
  public abstract void reset();
  
  public abstract String getAddress();
  
  public abstract String getStartTimeText();
}
