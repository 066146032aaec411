package com.cloud.saas.saassdk;

import com.cloud.saas.listener.LoginAdaptListener;
import com.cloud.saas.login.Login;
import com.cloud.saas.login.LoginListener;
import com.cloud.saas.utils.Utils;
import com.mm.android.dahua.utility.LogHelper;

/**
 * <p/>
 * SDK login management class.
 * Provide SDK initialization,uninitialization,login, and logout interface
 */

public class LCSDK_Login {
    /* debug message format */
    private static final String tag = "LCSDK";
    /* instance*/
    private static volatile LCSDK_Login sInstance = null;

    private Login mLogin;

    /*
       instantiated within the class
       */
    private LCSDK_Login() {
        LogHelper.d(tag, "new LCSDK_Login", null);
        mLogin = Login.getInstance();
    }

    /**
     * Clear a single instance
     * For those who have special requirements for the activation and stopping of SDK,need to manually refresh the singleton
     */
    public static void clearInstance() {
        sInstance = null;
    }


    /**
     * Get the instance of this class
     *
     * @return
     */
    public static LCSDK_Login getInstance() {
        if (sInstance == null) {
            synchronized (Login.class) {
                if (sInstance == null) {
                    sInstance = new LCSDK_Login();
                }
            }
        }
        return sInstance;

    }

    /**
     * Add device,the upper-layer should call the function periodically
     *
     * @param devicesID: device sn,if there are more than one device,then devices are separate with ";"
     * @return true or false
     */
    public boolean addDevices(String devicesID) {
        if (Utils.checkNUll(devicesID)) {
            LogHelper.d(tag, "LCSDK_Login addDevices error! param is null", null);
            return false;
        }
        LogHelper.d(tag, "LCSDK_Login addDevices" + devicesID, null);
        return mLogin.addDevices(devicesID);
    }

    /**
     * Remove all the devices and disconnect
     */
    public void delAllDevices() {
        LogHelper.d(tag, "LCSDK_Login delAllDevices", null);
        mLogin.delAllDevices();
    }

    /**
     * Remove specific devices and disconnect
     *
     * @param devicesID: device sn,if there are more than one device,then devices are separate with ";"
     * @return true or false
     */
    public boolean delDevices(String devicesID) {
        if (Utils.checkNUll(devicesID)) {
            LogHelper.d(tag, "LCSDK_Login delDevices error! param is null", null);
            return false;
        }
        LogHelper.d(tag, "LCSDK_Login delDevices" + devicesID, null);
        return mLogin.delDevices(devicesID);
    }


    /**
     * Disconnect device
     *
     * @return true or false
     */
    public boolean disConnectAll() {
        LogHelper.d(tag, "LCSDK_Login disConnectAll", null);
        return mLogin.disConnectAll();
    }

    /**
     * Get device log information as a string
     *
     * @param deviceSn
     * @return
     */

    public String getDevLogInfo(String deviceSn) {
        LogHelper.d(tag, "Easy4ipSDK_Login getDevLogInfo", null);
        return mLogin.getDevLogInfo(deviceSn);
    }

    /**
     * Get current device state
     *
     * @param devicesId
     * @return the status code
     */
    public int getDevState(String devicesId) {
        LogHelper.d(tag, "Easy4ipSDK_Login getDevState", null);
        return mLogin.getDevState(devicesId);
    }

    /**
     * Get error code
     *
     * @param devicesId
     * @return the status code
     */
    public int getErrNo(String devicesId) {
        LogHelper.d(tag, "Easy4ipSDK_Login getErrNo", null);
        return mLogin.getErrNo(devicesId);
    }

    /**
     * Get the NetSDK handler of the device
     *
     * @param devicesId:
     * @param channelId:
     * @return the handler
     */
    public long getNetSDKHandler(String devicesId, int channelId) {
        LogHelper.d(tag, "Easy4ipSDK_Login getNetSDKHandler", null);
        return mLogin.getNetSDKHandler(devicesId, channelId);
    }

    /**
     * Return the P2P port of the device, designed for real-time play or playback
     *
     * @param devicesId:
     * @param channelId:
     * @return the port
     */
    public int getP2PPort(String devicesId, int channelId) {
        LogHelper.d(tag, "Easy4ipSDK_Login getP2PPort", null);
        return mLogin.getP2PPort(devicesId, channelId);
    }

    /**
     * Return the P2P port of the device, designed for real-time play or playback
     *
     * @param devicesId:
     * @param channelId:
     * @param streamType:
     * @return the port
     */
    public int getP2PPort(String devicesId, int channelId, final int streamType) {
        LogHelper.d(tag, "Easy4ipSDK_Login getP2PPort", null);
        return mLogin.getP2PPort(devicesId, channelId, streamType);
    }

    /**
     * Initialization
     *
     * @param restApi: rest parameter
     * @param appKey:  parameter
     */
    public void init(String restApi, int port, String appKey, String appSecret) {
        LogHelper.d(tag, "LCSDK_Login init" + restApi + port + appKey, null);
        if (Utils.checkNUll(restApi, appKey, appSecret)) {
            LogHelper.d(tag, "init error! param is null", null);
            return;
        }
        mLogin.init(restApi, port, appKey, appSecret);
    }

    /**
     * Reconnect
     *
     * @return true or false
     */
    public boolean reConnectAll() {
        LogHelper.d(tag, "LCSDK_Login reConnectAll", null);
        return mLogin.reConnectAll();
    }

    /**
     * Set clientID
     *
     * @param clientId:
     */
    public void setClientId(String clientId) {
        LogHelper.d(tag, "LCSDK_Login setClientId" + clientId, null);
        mLogin.setClientId(clientId);
    }

    /**
     * Set up SDK call back listener
     *
     * @param loginListener: @LCSDK_LoginListener
     */
    public void setListener(LCSDK_LoginListener loginListener) {
        //Convert the LCSDK_LoginListener instance to a type that can be added to the observer queue
        LoginAdaptListener mListener = new LoginAdaptListener(loginListener);

        //Add listener
        LoginListener.getInstance().addObserver(mListener);
    }

    /**
     * Set the maximum number of devices to import
     *
     * @param deviceNum:
     */
    public void setMaxDeviceNum(int deviceNum) {
        LogHelper.d(tag, "LCSDK_Login setMaxDeviceNum" + deviceNum, null);
        mLogin.setMaxDeviceNum(deviceNum);
    }


    /**
     * Release resources
     */
    public void uninit() {
        mLogin.uninit();
    }
}
