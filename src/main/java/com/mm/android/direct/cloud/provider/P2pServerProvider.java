/*
 * Keeps the list of P2P and push servers in ConfigStore under "ServerConfig". When nothing is
 * stored, it builds a default list from the OEM settings and saves it through the session's server
 * config provider.
 */
package com.mm.android.direct.cloud.provider;

import android.content.Context;

import com.cloud.nosaas.oem.OEMMoudle;
import com.cloud.nosaas.oem.P2PInfo;
import com.mm.android.mobilecommon.entity.PushServerEntry;
import com.mm.android.mobilecommon.utils.ConfigStore;
import com.mm.android.session.AppSession;
import com.mm.android.modules.app.ServerConfigProvider;

import java.util.ArrayList;
import java.util.List;

public class P2pServerProvider
  implements ServerConfigProvider
{
  @Override
  public List<PushServerEntry> getServerConfig()
  {
    ConfigStore configStore = ConfigStore.obtain(AppSession.getAppCallback().getContext());
    ArrayList serverList;
    if (configStore != null) {
      // The empty list passed in is what readObject falls back to, so a stored but empty list also
      // leads to the defaults below.
      serverList = (ArrayList)configStore.readObject("ServerConfig", new ArrayList());
    } else {
      serverList = null;
    }
    // Fall back to the built-in OEM servers when nothing is stored
    if ((serverList == null) || (serverList.isEmpty()))
    {
      // The defaults are added in a fixed order: p2p, pss, iOS alarm, then Android alarm. All of
      // them share the P2P password.
      P2PInfo p2pInfo = OEMMoudle.instance().getP2pInfo();
      serverList = new ArrayList();
      PushServerEntry entry = new PushServerEntry();
      entry.setHost(p2pInfo.getP2PServer());
      entry.setPort(p2pInfo.getPort());
      entry.setServerType("p2p");
      entry.setAuthPassword(p2pInfo.getPassword());
      serverList.add(entry);
      entry = new PushServerEntry();
      // The pss entry gets an empty host and port 0.
      entry.setHost("");
      entry.setPort(0);
      entry.setServerType("pss");
      entry.setAuthPassword(p2pInfo.getPassword());
      serverList.add(entry);
      try
      {
        entry = new PushServerEntry();
        entry.setHost(OEMMoudle.instance().getIOSPushServer());
        // If the iOS port text is not a number, the exception fires before this entry is added, so
        // the saved list holds only the p2p and pss entries. A bad Android port leaves three.
        entry.setPort(Integer.valueOf(OEMMoudle.instance().getIOSPushPort()).intValue());
        entry.setServerType("p2p-ios-alarm");
        entry.setAuthPassword(p2pInfo.getPassword());
        serverList.add(entry);
        entry = new PushServerEntry();
        entry.setHost(OEMMoudle.instance().getAndroidPushServer());
        entry.setPort(Integer.valueOf(OEMMoudle.instance().getAndroidPushPort()).intValue());
        entry.setServerType("p2p-android-alarm");
        entry.setAuthPassword(p2pInfo.getPassword());
        serverList.add(entry);
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
      // The defaults are saved even when the try block stopped early, so a shortened list is
      // stored and returned.
      AppSession.getServerConfigProvider().saveServerConfig(serverList);
    }
    return (List<PushServerEntry>)serverList;
  }
  
  @Override
  public void saveServerConfig(List<PushServerEntry> serverList)
  {
    ConfigStore configStore = ConfigStore.obtain(AppSession.getAppCallback().getContext());
    // Without a ConfigStore the list is not written anywhere.
    if (configStore != null) {
      configStore.saveObject("ServerConfig", serverList);
    }
  }
  
  @Override
  public void init(Context context) {}
}
