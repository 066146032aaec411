/*
 * A lazily created singleton whose methods are all native, covering pre-login device lists, SSL
 * and CA settings, P2P startup, tunnels and auth servers, relay and app-service settings, device
 * online checks, and getting a LoginHandle by device info, serial sequence or domain. The Java
 * side keeps only the shared instance. Any behaviour, result or required call order for these
 * methods is set by the native libraries loaded when the class is initialized.
 */
package com.mm.Component.NameSolution;

import com.mm.Component.Login.LoginHandle;

import java.util.List;

public class INameSolution {
	/**
	 * Shared instance, null until the first call to instance().
	 */
	private static INameSolution s_NameSolution;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static INameSolution instance() {
		if (s_NameSolution == null) {
			s_NameSolution = new INameSolution();
		}
		
		return s_NameSolution;
	}
	static {
		System.loadLibrary("gnustl_shared");
        System.loadLibrary("DHMobileApi");
        System.loadLibrary("netsdk");
        System.loadLibrary("configsdk");
        System.loadLibrary("jninetsdk");
        System.loadLibrary("ToUProxy");
        System.loadLibrary("LoginComponent");
        System.loadLibrary("P2PClient");
        System.loadLibrary("NameSolution");
	}
	/**
	 * Each method below is bound to the libraries loaded above, so its behaviour and return values
	 * are set there.
	 */
	public native void setPreLoginDevice(List<DeviceLoginInfo> preLoginInfo);
	
	public native void updatePreLoginDevice(DeviceLoginInfo preLoginInfo);
	
	public native void deletePreLoginDevice(String deviceSN);
	
	public native void setCaPath(String caPath, String caPassWd, boolean bVerify);
	
	public native void setUseSSL(boolean bUseSSL);
	
	public native void setUseCA(boolean bUseCA);
	
	public native LoginHandle GetDeviceHandle(DeviceLoginInfo userName,char[] certInfo);
	
	public native void startPreLoginService(int interval);
	
	public native void stopPreLoginService();
	
	public native int getP2PPort(int msecTime, int type, String deviceID);
	
	public native void setEasy4ipCloud(String URL);

	public native int uploadP2PInfo(String deviceID, int userPort, String localIP);
	
	public native boolean AddP2PInfo(String deviceID, String homeServerIP, String homeServerIDTmpl, int homeServerPortMax);
	
	public native void AddP2PAuthServerInfo(String p2pAuthServerIP, int p2pAuthServerPort);
	
	public native boolean P2PShutdown();
	
	public native boolean P2PDestroyTunnel();
	
	public native void setDevicePolicy(String username, int policy);
	
	public native void setTcpRelayInfo(String relayIP, String relayPort);
	
	public native void setP2PUserPass(String strUser, String strTmpl, String strPassword);
	
	public native int isDeviceOnline(String username, String SN);
	
	public native boolean P2PStartup(String tmpPath);
	public native void setCountService(String service, int port);
	
	public native void resetAllPolicy();
	
	public native void setAppService(String service, int port);
	
	public native void setAppServiceSwitch(boolean enable);
	
	public native String GetDeviceList(String server, String username, String passwd);
	
	public native LoginHandle GetDeviceHandleBySeq(String deviceSN, String resource, String username, String password, String server, String queryString);
	
	public native LoginHandle GetDeviceHandleByDomain(String deviceDomain, String username, boolean bNameServer, String pass, String nameSvcIP, int nameSvcPort);
	
	public native void setP2PMonitor(Object p2pMonitor);
}
