/*
 * Runs one alarm push configuration call off the main thread and reports its result code to a
 * listener. The first two execute arguments go straight to SetAlarmPushConfig. The reply is parsed
 * into a code, and onPostExecute passes that code, the action value and this task's map back to
 * the listener.
 */
package com.cloud.buss.task;

import android.os.AsyncTask;

import com.cloud.utils.JsonUtil;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.ArrayList;
import java.util.HashMap;

public class AlarmCloudPushTask extends AsyncTask<String, Integer, Integer> {
	
	private AlarmCloudPushListener mListener;
	private int mAction = 0;
	/**
	 * Filled with putAll in the constructor, so adding or removing keys in the caller's map later
	 * does not change this one, though the ArrayList values are shared.
	 */
	private HashMap<String, ArrayList<Integer>> map = new HashMap<String, ArrayList<Integer>>();
	
	public interface AlarmCloudPushListener {
		public void alarmCloudPushResult(int result, int actionType, HashMap<String, ArrayList<Integer>> map);
	}
	
	public AlarmCloudPushTask(AlarmCloudPushListener listener, int action, HashMap<String, ArrayList<Integer>> map) {
		mListener = listener;
		mAction = action;
		this.map.putAll(map);
	}

	@Override
	protected Integer doInBackground(String... params) {
		String result;
		int resultCode = 0;
		                                                             
		// Needs at least two execute arguments; with fewer, reading params throws
		// ArrayIndexOutOfBoundsException on the worker thread.
		result = Easy4IpComponentApi.instance().SetAlarmPushConfig(params[0], params[1]);
		resultCode = JsonUtil.parseJSONToResult(result);

		switch (resultCode) {
		case 20000:
			break;
		default:
			return resultCode;
		}
		return 20000;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (mListener != null) {
			mListener.alarmCloudPushResult(result, mAction, map);
		}
	}
	
}
