// Stand-in for the P2P cloud SDK's listener of a device upgrade (the SDK can't be had).
package com.mm.easy4IpApi;

public interface IAppListener {
    void onError(int moduleId, int errorCode);

    void onPrgress(int step, int precent);

    void onUpgradeFinshed();
}
