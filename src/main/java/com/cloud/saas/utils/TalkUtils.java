package com.cloud.saas.utils;

import android.os.Handler;
import android.os.Message;

import com.cloud.saas.rest.CustomExecutor;
import com.cloud.saas.rest.GetTalkP2PUrlTask;
import com.cloud.saas.rest.GetTalkRestUrlTask;
import com.mm.android.dahua.utility.LogHelper;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class TalkUtils {

	/* debug message format */
    private static final String tag = "LCSDK";
	
	/**
	 * These values equal the what codes getTalkUrl sends, though it uses the literals 0 and 1.
	 */
	public static final int TYPE_MTS = 0;
	public static final int TYPE_P2P = 1;
	
	// protocol type from saas.
    public static final int PROTOCOL_RTSP = 1;
    public static final int PROTOCOL_HLS = 2;
    public static final int PROTOCOL_NETSDK = 3;
    public static final int PROTOCOL_LOCAL = 4;
    public static final int PROTOCOL_P2P = 5;
    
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

    public static void getTalkUrl(final String finalDevicesID,
    		final int finalChannelId,
    		final String finalUsername,
    		final String finalPassword,
    		final int finalSbutype,
    		final boolean finalEncrypt,
    		final boolean forceMTS,
    		final long finalContextid,
    		final Handler handler) {
    	new Thread(new Runnable() {
			@Override
			public void run() {
				Future<Integer> futureGetP2PUrl = null;
				if(!forceMTS)
				{
					// get p2p url first
					GetTalkP2PUrlTask getP2PUrlTask = new GetTalkP2PUrlTask(finalDevicesID, finalChannelId, finalContextid);
					futureGetP2PUrl = CustomExecutor.getInstance().sumbit(getP2PUrlTask);
				}
			
				int port = 0;
				try {
                    // A timeout, interrupt, task failure or null result (via intValue) all leave
                    // port at 0, which selects the MTS path.
                    if (futureGetP2PUrl != null) {
						// wait first.
						port = futureGetP2PUrl.get(50, TimeUnit.MILLISECONDS).intValue();
					}
				} catch (Exception e) {
					port = 0;
				}
				
                String rtspUrl = null;
                Message message = null;
                try {
                	if (port > 0) {
                		StringBuilder sb = new StringBuilder();
                		// build the p2p rtsp url.
                		sb.append("rtsp://" + finalUsername + ":" + finalPassword+ "@" + "127.0.0.1:");
                		sb.append(port);
                		// The URL channel is one-based, so channelId 0 with subtype 1 gives
                		// "channel=1&subtype=1".
                		sb.append("/cam/realmonitor?channel=" + (finalChannelId + 1) + "&subtype=" + finalSbutype);
                		if(finalEncrypt)
                		{
                			sb.append("&encrypt=1");
                		}
                		
    					LogHelper.d(tag, "LCSDK_Talk p2pUrl" + maskUserInfo(sb.toString()), null);

                    	// Returning here means the MTS request is never submitted once P2P
                    	// succeeds.
                    	message = handler.obtainMessage(1 ,sb.toString());
                    	message.sendToTarget();
                    	return;
    				}
					
					// use mts rtsp.
                    GetTalkRestUrlTask getRestUrlTask = new GetTalkRestUrlTask(finalDevicesID, finalChannelId, finalSbutype, finalEncrypt);
    				Future<String> futureGetRTSPUrl = CustomExecutor.getInstance().sumbit(getRestUrlTask);
                    rtspUrl = futureGetRTSPUrl.get(5, TimeUnit.SECONDS);
					LogHelper.d(tag, "LCSDK_Talk rtspUrl" + rtspUrl, null);
					message = handler.obtainMessage(0, rtspUrl);
					message.sendToTarget();
                } catch (Exception e) {
                	LogHelper.d(tag, "receive an exception" + e, null);
                    // Receivers must treat what 0 with a null obj as failure.
                    handler.obtainMessage(0, null).sendToTarget();
                    e.printStackTrace();
                }
			}
		}).start();
	}
	
}
