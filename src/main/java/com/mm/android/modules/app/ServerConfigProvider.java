package com.mm.android.modules.app;

import com.mm.android.mobilecommon.base.Initializable;
import com.mm.android.mobilecommon.entity.PushServerEntry;

import java.util.List;

/**
 * Keeps the list of servers the app talks to.
 */
public interface ServerConfigProvider extends Initializable {
    List<PushServerEntry> getServerConfig();

    void saveServerConfig(List<PushServerEntry> serverList);
}
