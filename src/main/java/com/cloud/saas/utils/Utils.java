package com.cloud.saas.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
	
	/**
	 * check if the object is null
	 * @param v:
	 * @return true when the object is null
	 */
	public static boolean checkNUll(Object v) {
		return (v == null);
	}
	
	public static boolean checkNUll(Object v, Object w) {
		return (v == null || w == null);
	}
	
	public static boolean checkNUll(Object v, Object w, Object x) {
		return (v == null || w == null || x == null);
	}
	
	public static boolean checkNUll(Object v, Object w, Object x, Object y) {
		return (v == null || w == null || x == null || y == null);
	}
	
	/**
	 * generate an id from the current time
	 * 
	 * @return 
	 */
	public static long generateUUID() {
		return System.currentTimeMillis();
	}
	
	/**
	 * buildDevRecordUrl.
	 * @param port
	 * @param channelId
	 * @param user
	 * @param psw
	 * @param startTime
	 * @param endTime
	 * @param encrypt
	 * @return
	 */
	public static String buildDevRecordUrl(int port, int channelId, String user, String psw, long startTime, long endTime, boolean encrypt)
	{
		SimpleDateFormat sdateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String strStartTime = sdateFormat.format(new Date(startTime));
		String strEndTime = sdateFormat.format(new Date(endTime));
		
		if(encrypt)
		{
			return String.format(Locale.US, "rtsp://%s:%s@%s:%d/cam/playback?channel=%d&starttime=%s&endtime=%s&encrypt=1",
					user, psw, "127.0.0.1", port, channelId + 1, strStartTime, strEndTime);
		}
		else
		{
			return String.format(Locale.US, "rtsp://%s:%s@%s:%d/cam/playback?channel=%d&starttime=%s&endtime=%s",
					user, psw, "127.0.0.1", port, channelId + 1, strStartTime, strEndTime);
		}
	}
	
	/**
	 * buildDevRecordUrlEx.
	 * @param port
	 * @param fileName
	 * @param user
	 * @param psw
	 * @param encrypt
	 * @return
	 */
	public static String buildDevRecordUrlEx(int port, String fileName, String user, String psw, boolean encrypt)
	{
		
		if(encrypt)
		{
			return String.format(Locale.US, "rtsp://%s:%s@%s:%d/%s&encrypt=1",
					user, psw, "127.0.0.1", port, fileName);
		}
		else
		{
			return String.format(Locale.US, "rtsp://%s:%s@%s:%d/%s",
					user, psw, "127.0.0.1", port, fileName);
		}
	}
	
	public static String buildP2pUrl(int port, int channelId, String user, String psw, int substream, int encrypt)
	{
		return "rtsp://" + user + ":" + psw  
				+ "@" + "127.0.0.1:"
				+ port
		+ "/cam/realmonitor?channel=" + (channelId + 1) 
		+ "&subtype=" + substream 
		+ "&encrypt=" + encrypt;
	}
	
}
