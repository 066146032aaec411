/*
 * Listener interface through which a device's connection settings and state are pushed in, its
 * online and connection status are read back, and refresh or disconnect are triggered.
 */
package com.mm.android.direct.cloud.devicemanager.listener;

public abstract interface DeviceStateListener
{
  public abstract void setEnabled(boolean enabled);
  
  public abstract void setSerial(String serial);
  
  public abstract void refresh();
  
  public abstract boolean isOnline();
  
  public abstract void setName(String name);
  
  public abstract void setPassword(String password);
  
  public abstract void setUser(String user);
  
  public abstract boolean isConnected();
  
  public abstract void setState(int state);
  
  public abstract void disconnect();
}
