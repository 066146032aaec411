package com.cloud.saas.utils;

import android.os.Handler;
import android.os.Message;

import com.cloud.saas.login.Login;
import com.cloud.saas.rest.CustomExecutor;
import com.cloud.saas.rest.GetP2PUrlTask;
import com.cloud.saas.rest.GetRTRestUrlByMTSTask;
import com.cloud.saas.rest.GetRTRestUrlTask;
import com.cloud.saas.rest.GetRecordExRestUrlTask;
import com.cloud.saas.rest.GetRecordRestUrlTask;
import com.mm.android.dahua.utility.LogHelper;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class PlayWindowUtils {

    /* debug message format */
    private static final String tag = "LCSDK";
    // play type from mts.
    public static final int TYPE_PLAY_RT = 0;
    public static final int TYPE_PLAY_DEV_RECORD = 1;
    public static final int TYPE_PLAY_CLOUD_RECORD = 2;
    public static final int TYPE_PLAY_DH_RT = 3;
    public static final int TYPE_RE_PLAY = 4;

    // protocol type from saas.
    public static final int PROTOCOL_RTSP = 1;
    public static final int PROTOCOL_HLS = 2;
    public static final int PROTOCOL_NETSDK = 3;
    public static final int PROTOCOL_LOCAL = 4;
    public static final int PROTOCOL_P2P = 5;

    public static final int SUB_TYPE_MTS = 0;
    public static final int SUB_TYPE_P2P = 1;

    public static void getRTUrl(final String devicesID, final int channelId, final String userName, final String psw, final int sbutype, final boolean encrypt,
                                final int playReqTag, final boolean forceMTS, final long contextid, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int port = 0;
                String rtspUrl = null;

                boolean isCheckUsernamePsw = true;
                if(psw != null && psw.contains("@"))
                {
                    // should not use p2p at this case.
                    isCheckUsernamePsw = false;
                }
                Future<Integer> futureGetP2PUrl = null;
                if (!forceMTS && isCheckUsernamePsw) {
                    // get p2p url.
                    GetP2PUrlTask getP2PUrlTask = new GetP2PUrlTask(devicesID, channelId, sbutype, contextid);
                    futureGetP2PUrl = CustomExecutor.getInstance().sumbit(getP2PUrlTask);
                }
                // get saas rtsp url.
                GetRTRestUrlTask getRestUrlTask = new GetRTRestUrlTask(devicesID, channelId, sbutype, encrypt, contextid);
                Future<String> futureGetRTSPUrl = CustomExecutor.getInstance().sumbit(getRestUrlTask);

                try {
                    if (futureGetP2PUrl != null) {
                        // wait first.
                        port = futureGetP2PUrl.get(5, TimeUnit.SECONDS).intValue();
                    }
                } catch (Exception e) {
                    port = 0;
                }

                // play with p2p
                Message message = null;
                try {
                    if(port > 0) // only send to play with p2p.
                    {
                        String p2pUrl = Utils.buildP2pUrl(port, channelId, userName, psw, sbutype, encrypt ? 1 : 0);
                        LogHelper.d(tag, "LCSDK_PlayWindow p2pUrl" + maskUserInfo(p2pUrl), null);
                        message = handler.obtainMessage(0, 1, playReqTag, p2pUrl);
                    }
                    else
                    {
                        rtspUrl = futureGetRTSPUrl.get(60, TimeUnit.SECONDS);
                        LogHelper.d(tag, "LCSDK_PlayWindow rtspUrl" + rtspUrl, null);
                        message = handler.obtainMessage(0, 0, playReqTag, rtspUrl);
                    }
                    message.sendToTarget();
                } catch (Exception e) {
                    LogHelper.d(tag, "receive an exception" + e, null);
                    handler.obtainMessage(0, 0, playReqTag, null).sendToTarget();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Get the NetSDK handler of the device on a worker thread and send it with the message.
     *
     * @param handler: the handler corresponding to the thread
     * @param finalContextid: from the incoming parameters.It will be return with the message.For the Getter's use. recommend to use the device serial number.
     * @param finalPlayReqTag: from the incoming parameters, default   0
     * @param finalPassword: device password
     * @param finalUsername: device username
     * @param finalDevicesID: SN
     */
    public static void getDHHandle(final String finalDevicesID, final String finalUsername, final String finalPassword, final int finalPlayReqTag, final long finalContextid, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long netSdkHandler = Login.getInstance().getNetSDKHandler(finalDevicesID, finalUsername, finalPassword, 15000, finalContextid);
                LogHelper.d(tag, "netSdkHandler" + "is" + netSdkHandler, null);
                handler.obtainMessage(3, 0, finalPlayReqTag, netSdkHandler).sendToTarget();
            }
        }).start();
    }


    /**
     * Get dev record playback url, the extension
     *
     * @param handler : the handler corresponding to the thread
     * @param finalContextid :  from the incoming parameters.It will be return with the message.For the Getter's use. recommend to use the device serial number.
     * @param finalPlayReqTag : from the incoming parameters, default   0
     * @param finalForceMTS   : true means forced mts, do not connect first.
     * @param finalEncrypt :  whether encryption
     * @param finalFileID : file id
     * @param finalPassword :  device password
     * @param finalUsername : device username
     * @param finalDevicesID  : device sn
     */
    public static void getDevRecordExUrl(final String finalDevicesID, final String finalFileID, final String finalUsername, final String finalPassword, final boolean finalEncrypt, final int finalPlayReqTag, final boolean finalForceMTS, final long finalContextid, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                boolean isCheckUsernamePsw = true;
                if(finalPassword != null && finalPassword.contains("@"))
                {
                    // should not use p2p at this case.
                    isCheckUsernamePsw = false;
                }
                Future<Integer> futureGetP2PUrl = null;
                if (!finalForceMTS && isCheckUsernamePsw) {
                    // get p2p url.
                    GetP2PUrlTask getP2PUrlTask = new GetP2PUrlTask(finalDevicesID,1, 0, finalContextid);
                    futureGetP2PUrl = CustomExecutor.getInstance().sumbit(getP2PUrlTask);
                }

                // get rtsp url.
                GetRecordExRestUrlTask getRecordRestUrlTask = new GetRecordExRestUrlTask(finalDevicesID, finalFileID, finalEncrypt, finalContextid);
                Future<String> future = CustomExecutor.getInstance().sumbit(getRecordRestUrlTask);
                int port = 0;
                try {
                    if (futureGetP2PUrl != null) {
                        // wait first.
                        port = futureGetP2PUrl.get(5, TimeUnit.SECONDS).intValue();
                    }
                } catch (Exception e) {
                    port = 0;
                }

                Message message = null;
                try {
                    if (port > 0)
                    {
                        // build rtsp for p2p.
                        String p2pUrl = Utils.buildDevRecordUrlEx(port, finalFileID, finalUsername, finalPassword, finalEncrypt);
                        LogHelper.d(tag, "LCSDK_PlayWindow p2pUrl" + maskUserInfo(p2pUrl), null);
                        message = handler.obtainMessage(1, 1, finalPlayReqTag, p2pUrl);
                    }
                    else
                    {
                        String rtspUrl = future.get(60, TimeUnit.SECONDS);
                        LogHelper.d(tag, "LCSDK_PlayWindow rtspUrl" + rtspUrl, null);
                        message = handler.obtainMessage(1, 0, finalPlayReqTag, rtspUrl);
                    }
                    message.sendToTarget();
                } catch (Exception e) {
                    handler.obtainMessage(1, 0, finalPlayReqTag, null).sendToTarget();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Get playback url of the devices, and the handler are designed for supporting multiple windows.
     *
     * @param handler : the handler corresponding to the thread
     * @param finalContextid:  from the incoming parameters.It will be return with the message.For the Getter's use. recommend to use the device serial number.
     * @param finalEncrypt: whether to encrypt
     * @param finalPlayReqTag: default  0
     * @param finalEndTime: end time
     * @param finalStartTime: start time
     * @param finalChannelId: The channel id
     * @param finalPassword: device password
     * @param finalUsername: device username
     * @param finalDevicesID: device sn
     */

    public static void getDevRecordUrl(final String finalDevicesID, final int finalChannelId, final String finalUsername, final String finalPassword, final long finalStartTime, final long finalEndTime, final boolean finalEncrypt, final int finalPlayReqTag, boolean isForceMTS, final long finalContextid, final Handler handler) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                Future<Integer> futureGetP2PUrl = null;
                if (!isForceMTS && (finalPassword == null || !finalPassword.contains("@"))) {
                    // get p2p url.
                    GetP2PUrlTask getP2PUrlTask = new GetP2PUrlTask(finalDevicesID, finalChannelId, 0, finalContextid);
                    futureGetP2PUrl = CustomExecutor.getInstance().sumbit(getP2PUrlTask);
                }

                // get rtsp url.
                GetRecordRestUrlTask getRecordRestUrlTask = new GetRecordRestUrlTask(finalDevicesID, finalChannelId, finalStartTime, finalEndTime, finalEncrypt, finalContextid);
                Future<String> future = CustomExecutor.getInstance().sumbit(getRecordRestUrlTask);
                int port = 0;
                try {
                    if (futureGetP2PUrl != null) {
                        // wait first.
                        port = futureGetP2PUrl.get(5, TimeUnit.SECONDS).intValue();
                    }
                } catch (Exception e) {
                    port = 0;
                }

                Message message = null;
                try {
                    if (port > 0)
                    {
                        // build rtsp for p2p.
                        String p2pUrl = Utils.buildDevRecordUrl(port, finalChannelId, finalUsername, finalPassword, finalStartTime, finalEndTime, finalEncrypt);
                        LogHelper.d(tag, "LCSDK_PlayWindow p2pUrl" + maskUserInfo(p2pUrl), null);
                        message = handler.obtainMessage(1, 1, finalPlayReqTag, p2pUrl);
                    }
                    else
                    {
                        String rtspUrl = future.get(60, TimeUnit.SECONDS);
                        LogHelper.d(tag, "LCSDK_PlayWindow rtspUrl" + rtspUrl, null);
                        message = handler.obtainMessage(1, 0, finalPlayReqTag, rtspUrl);
                    }
                    message.sendToTarget();
                } catch (Exception e) {
                    handler.obtainMessage(1, 0, finalPlayReqTag, null).sendToTarget();
                    e.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();
    }


    /**
     * Get rtsp url of the devices.
     * this interface is different from the upper interface,it use mts for real-time play, and p2p as option.
     *
     * @param handler:  the handler corresponding to the thread
     * @param finalContextid: from the incoming parameters.It will be return with the message.For the Getter's use. recommend to use the device serial number.
     * @param isForceMTS: true means forced mts, do not connect first.
     * @param finalPlayReqTag: from the incoming parameters, default   0
     * @param finalEncrypt :  whether encryption
     * @param finalSbutype: subtype
     * @param finalChannelId: The channel id
     * @param finalPassword: device password
     * @param finalUsername: device username
     * @param finalDevicesID: device sn
     */

    public static void getRTUrlByMTS(final String finalDevicesID, final int finalChannelId, final String finalUsername, final String finalPassword, final int finalSbutype, final boolean finalEncrypt, final int finalPlayReqTag, final boolean isForceMTS, final long finalContextid, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                Future<Integer> futureGetP2PUrl = null;
                if (!isForceMTS && (finalPassword == null || !finalPassword.contains("@"))) {
                    // get p2p url first
                    GetP2PUrlTask getP2PUrlTask = new GetP2PUrlTask(finalDevicesID, finalChannelId, finalSbutype, finalContextid);
                    futureGetP2PUrl = CustomExecutor.getInstance().sumbit(getP2PUrlTask);
                }

                // get rtsp url.
                GetRTRestUrlByMTSTask getRestUrlTask = new GetRTRestUrlByMTSTask(finalDevicesID, finalChannelId, finalSbutype, finalEncrypt, finalContextid);
                Future<String> futureGetRTSPUrl = CustomExecutor.getInstance().sumbit(getRestUrlTask);

                int port = 0;
                try {
                    if (futureGetP2PUrl != null) {
                        // wait first.
                        port = futureGetP2PUrl.get(5, TimeUnit.SECONDS).intValue();
                    }
                } catch (Exception e) {
                    port = 0;
                }

                // play with p2p
                Message message = null;
                try {
                    if(port > 0)
                    {
                        String p2pUrl = Utils.buildP2pUrl(port, finalChannelId, finalUsername, finalPassword, finalSbutype, finalEncrypt ? 1 : 0);
                        LogHelper.d(tag, "LCSDK_PlayWindow p2pUrl" + maskUserInfo(p2pUrl), null);
                        message = handler.obtainMessage(0, 1, finalPlayReqTag, p2pUrl);
                    }
                    else
                    {
                        String rtspUrl = futureGetRTSPUrl.get(60, TimeUnit.SECONDS);
                        LogHelper.d(tag, "LCSDK_PlayWindow rtspUrl" + rtspUrl, null);
                        message = handler.obtainMessage(0, 0, finalPlayReqTag, rtspUrl);
                    }
                    message.sendToTarget();
                } catch (Exception e) {
                    LogHelper.d(tag, "receive an exception" + e, null);
                    handler.obtainMessage(0, 0, finalPlayReqTag, null).sendToTarget();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static String maskUserInfo(String url) {
        if (url == null) {
            return null;
        }
        int start = url.indexOf("://");
        int end = url.lastIndexOf("@127.0.0.1:");
        if (start < 0 || end < start) {
            return "***";
        }
        return url.substring(0, start + 3) + "***" + url.substring(end);
    }

}
