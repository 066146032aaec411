// Stand-in for the P2P cloud SDK's listener of account state (the SDK can't be had).
package com.mm.easy4IpApi;

public interface ISdkListener {
    void onStatus(int status);
}
