/*
 * Java wrapper around a native proxy library, loaded when the class initializes, that manages one
 * native session through the handle in mHandle. init or initWithName must run first and store the
 * handle. Every other public method checks it, returning -1, or "failed" for getDeviceInfo,
 * without touching native code while the handle is 0 or -1. Otherwise it logs the handle under the
 * "proxy_log" tag and passes it to the matching native method. exit ends the session and resets
 * the handle, so later calls fail fast until init runs again.
 */
package com.mm.android.dhproxy.client;

import android.util.Log;

public class DHProxyClient {
    static {
        // If the library cannot be found, loadLibrary throws UnsatisfiedLinkError and the class
        // fails to initialize, so no instance can be created.
        System.loadLibrary("ToUProxy");
    }

    /**
     * Each native method receives the session handle explicitly; the public wrappers supply
     * mHandle so callers never pass it.
     */
    private native int AddPort(String strP2pID, long handle, int iLocalPort, int iPeerPort);

    /**
     * The Sync variants add an iTimeout argument on top of the plain port parameters.
     */
    private native int AddPortSync(String strP2pID, long handle, int iLocalPort, int iPeerPort, int iTimeout);

    private native int AddTcpRelayPort(String strP2pID, long handle, int iLocalPort, int iPeerPort);

    private native int AddTcpRelayPortSync(String strP2pID, long handle, int iLocalPort, int iPeerPort, int iTimeout);

    private native int DelPort(int iLocalPort, long handle);

    private native int Exit(long handle);

    private native String GetDeviceInfo(String strDeviceToken, long handle);

    /**
     * Returns the session handle; the wrappers treat both 0 and -1 as failure.
     */
    private native long Init(String strWanDomain, int iWanPort, String strPeerId);

    private native long InitWithName(String strWanDomain, int iWanPort, String strPeerId, String strDomainName);

    private native int P2PGetOption(int iOption, long handle);

    private native int P2PSetOption(int iOption, int iValue, long handle);

    private native int PortStatus(int nPort, long handle);

    private native int Query(String strDeviceToken, long handle);

    private native int QueryRate(int iLocalPort, DHProxyRateParam dhRateParam, long handle);

    private native int QueryRemoteInfo(int iPort, DHProxyRemotePortInfo dhRemotePort, long handle);

    private native int RegP2PTraversalInfoHandler(DHProxyEventNotifier dhNotifier, long handle);

    private native int SetLogLevel(int iLevel, long handle);

    private native int Status(long handle);

    /**
     * -1 means no session: it is the initial value and the value exit restores.
     */
    private long mHandle = -1;

    public int addPort(String strP2pID, int iLocalPort, int iPeerPort) {
        // Same guard as every handle-using method; 0 is rejected too because a failed init can
        // store it.
        if (this.mHandle == 0 || this.mHandle == -1) {
            return -1;
        }
        Log.d("proxy_log", "addPort:" + this.mHandle);
        return AddPort(strP2pID, this.mHandle, iLocalPort, iPeerPort);
    }

    public int addPortSync(String strP2pID, int iLocalPort, int iPeerPort, int iTimeout) {
        if (this.mHandle == 0 || this.mHandle == -1) {
            return -1;
        }
        Log.d("proxy_log", "addPortSync:" + this.mHandle);
        return AddPortSync(strP2pID, this.mHandle, iLocalPort, iPeerPort, iTimeout);
    }

    public int addTcpRelayPort(String strP2pID, int iLocalPort, int iPeerPort) {
        if (this.mHandle == 0 || this.mHandle == -1) {
            return -1;
        }
        Log.d("proxy_log", "addTcpRelayPort:" + this.mHandle);
        return AddTcpRelayPort(strP2pID, this.mHandle, iLocalPort, iPeerPort);
    }

    public int addTcpRelayPortSync(String strP2pID, int iLocalPort, int iPeerPort, int iTimeout) {
        if (this.mHandle == 0 || this.mHandle == -1) {
            return -1;
        }
        Log.d("proxy_log", "addTcpRelayPortSync:" + this.mHandle);
        return AddTcpRelayPortSync(strP2pID, this.mHandle, iLocalPort, iPeerPort, iTimeout);
    }

    public int delPort(int iLocalPort) {
        if (this.mHandle == 0 || this.mHandle == -1) {
            return -1;
        }
        Log.d("proxy_log", "delPort:" + this.mHandle);
        return DelPort(iLocalPort, this.mHandle);
    }

    public int exit() {
        if (this.mHandle == 0 || this.mHandle == -1) {
            return -1;
        }
        Log.d("proxy_log", "exit:" + this.mHandle);
        int ret = Exit(this.mHandle);
        // Cleared whatever Exit returns, so a second exit returns -1 without calling native code.
        this.mHandle = -1;
        return ret;
    }

    public String getDeviceInfo(String strDeviceToken) {
        if (this.mHandle == 0 || this.mHandle == -1) {
            // A string sentinel is used here because this native call returns a String.
            return "failed";
        }
        Log.d("proxy_log", "getDeviceInfo:" + this.mHandle);
        return GetDeviceInfo(strDeviceToken, this.mHandle);
    }

    public boolean init(String strWanDomain, int iWanPort, String strPeerId) {
        // Assigned before the check, so after a failed init the object holds the invalid value and
        // the other methods refuse to run.
        this.mHandle = Init(strWanDomain, iWanPort, strPeerId);
        if (this.mHandle == 0 || this.mHandle == -1) {
            return false;
        }
        Log.d("proxy_log", "init:" + this.mHandle);
        return true;
    }

    public boolean initWithName(String strWanDomain, int iWanPort, String strPeerId, String strDomainName) {
        // Same as init, but also passes strDomainName to the native side.
        this.mHandle = InitWithName(strWanDomain, iWanPort, strPeerId, strDomainName);
        if (this.mHandle == 0 || this.mHandle == -1) {
            return false;
        }
        Log.d("proxy_log", "initWithName:" + this.mHandle);
        return true;
    }

    public int p2pGetOption(int iOption) {
        if (this.mHandle == 0 || this.mHandle == -1) {
            return -1;
        }
        Log.d("proxy_log", "p2pGetOption:" + this.mHandle);
        return P2PGetOption(iOption, this.mHandle);
    }

    public int p2pSetOption(int iOption, int iValue) {
        if (this.mHandle == 0 || this.mHandle == -1) {
            return -1;
        }
        Log.d("proxy_log", "p2pSetOption:" + this.mHandle);
        return P2PSetOption(iOption, iValue, this.mHandle);
    }

    public int portStatus(int nPort) {
        if (this.mHandle == 0 || this.mHandle == -1) {
            return -1;
        }
        Log.d("proxy_log", "portStatus:" + this.mHandle);
        return PortStatus(nPort, this.mHandle);
    }

    public int query(String strDeviceToken) {
        if (this.mHandle == 0 || this.mHandle == -1) {
            return -1;
        }
        Log.d("proxy_log", "query:" + this.mHandle);
        return Query(strDeviceToken, this.mHandle);
    }

    /**
     * queryRate and queryRemoteInfo hand the caller's parameter object to native code together
     * with the port.
     */
    public int queryRate(int iLocalPort, DHProxyRateParam dhRateParam) {
        if (this.mHandle == 0 || this.mHandle == -1) {
            return -1;
        }
        Log.d("proxy_log", "queryRate:" + this.mHandle);
        return QueryRate(iLocalPort, dhRateParam, this.mHandle);
    }

    public int queryRemoteInfo(int iPort, DHProxyRemotePortInfo dhRemotePort) {
        if (this.mHandle == 0 || this.mHandle == -1) {
            return -1;
        }
        Log.d("proxy_log", "queryRemoteInfo:" + this.mHandle);
        return QueryRemoteInfo(iPort, dhRemotePort, this.mHandle);
    }

    /**
     * Registers the notifier object with the native session and needs a live handle like the other
     * calls.
     */
    public int regP2PTraversalInfoHandler(DHProxyEventNotifier dhNotifier) {
        if (this.mHandle == 0 || this.mHandle == -1) {
            return -1;
        }
        Log.d("proxy_log", "regP2PTraversalInfoHandler:" + this.mHandle);
        return RegP2PTraversalInfoHandler(dhNotifier, this.mHandle);
    }

    public int setLogLevel(int iLevel) {
        if (this.mHandle == 0 || this.mHandle == -1) {
            return -1;
        }
        Log.d("proxy_log", "setLogLevel:" + this.mHandle);
        return SetLogLevel(iLevel, this.mHandle);
    }

    /**
     * Status of the session from native code, or -1 when no handle is held.
     */
    public int status() {
        if (this.mHandle == 0 || this.mHandle == -1) {
            return -1;
        }
        Log.d("proxy_log", "status:" + this.mHandle);
        return Status(this.mHandle);
    }
}
