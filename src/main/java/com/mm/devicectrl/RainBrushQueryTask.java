/*
 * Asks a logged-in device for its production definition and reports its bRainBrushControl value to
 * a callback. The View given at construction is handed back unchanged.
 */
package com.mm.devicectrl;

import android.view.View;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_PRODUCTION_DEFNITION;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

public class RainBrushQueryTask extends AsyncLoginTask {
	
    private RainBrushQueryCallback callback;
    /**
     * Stays null unless the query succeeds. It then holds production.bRainBrushControl boxed as an
     * Object.
     */
    private Object rainBrushState;
    /**
     * doTask never uses this field; it is only passed through to the callback.
     */
    private View view;
    
	public static interface RainBrushQueryCallback{
		void onResult(int code, Object rainBrushState, View view);
	}
	
	public RainBrushQueryTask(DeviceInfo loginDevice, RainBrushQueryCallback callback, View view) {
		mLoginDevice = loginDevice;
		this.callback = callback;
		this.view = view;
	}

	protected void deliverResult(Integer code) {
		if (callback != null) {
			callback.onResult(code,rainBrushState, view);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... arg1) {
		int error;
		SDK_PRODUCTION_DEFNITION production = new SDK_PRODUCTION_DEFNITION();
		if (INetSDK.QueryProductionDefinition(loginHandle.handle,
				production, 5000)) {
			rainBrushState = production.bRainBrushControl;
			error = 0;
		} else {
			error = INetSDK.GetLastError();
		}
		return error;  
	}

	@Override
	protected void onPostExecute(Object code) {
		deliverResult((Integer) code);
	}
}
