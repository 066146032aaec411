/*
 * Drives a rain brush on a logged-in device in three steps. It reads the "RainBrushMode" config
 * through ConfigHelper, writes it back with emMode set to 1, and only then sends a ControlDevice
 * command chosen by controlType. A failed step ends the task with INetSDK.GetLastError. The
 * resulting code reaches the callback through onPostExecute and deliverResult.
 */
package com.mm.devicectrl;

import com.company.NetSDK.CFG_RAINBRUSHMODE_INFO;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_RAINBRUSH_MOVECONTINUOUSLY;
import com.company.NetSDK.NET_CTRL_RAINBRUSH_MOVEONCE;
import com.company.NetSDK.NET_CTRL_RAINBRUSH_STOPMOVE;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.device.DeviceInfo;
import com.mm.device.config2.ConfigHelper;
import com.mm.device.task.AsyncLoginTask;
import com.mm.entity.CallInfoParams;
import com.mm.entity.CallRequest;
import com.mm.entity.PacketParam;
import com.mm.entity.SetConfigResult;

public class RainBrushControlTask extends AsyncLoginTask {
	
    private RainBrushControlCallback callback;
    /**
     * Picks both the control structure built in doTask and the command number passed to
     * ControlDevice. Cases 428, 429 and 430 are handled.
     */
    private int controlType;
    private int channel;
    /**
     * Only command 429 uses this value, as nInterval.
     */
    private int interval;
    
	public static interface RainBrushControlCallback{
		void onResult(int code);
	}
	
	public RainBrushControlTask(DeviceInfo loginDevice, int controlType, RainBrushControlCallback callback, int channel, int interval) {
		mLoginDevice = loginDevice;
		this.controlType = controlType;
		this.callback = callback;
		this.channel = channel;
		this.interval = interval;
	}

	protected void deliverResult(Integer code) {
		if (callback != null) {
			callback.onResult(code);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... arg1) {
		int error;
		boolean ret = false;
		Object control = null;
		CFG_RAINBRUSHMODE_INFO rainInfo = new CFG_RAINBRUSHMODE_INFO();
		CallInfoParams param = new CallInfoParams();
		param.command = "RainBrushMode";
		param.channel = 0xffffffff;
		CallRequest retParam = new CallRequest();
		retParam.data = rainInfo;
		// The read fills rainInfo in place through retParam.data. The config written back
		// therefore keeps the device's other current settings, and emMode is the one field
		// changed.
		if (ConfigHelper.getInstance().getNewDevConfig(loginHandle.handle,
				param, retParam)) {
			LogHelper.i("blue", "emMode : " + rainInfo.emMode, null);
			PacketParam packetParam = new PacketParam();
			packetParam.command = "RainBrushMode";
			packetParam.channel = 0xffffffff;
			// The mode is written before any movement command. If this write fails, no control
			// command is sent.
			rainInfo.emMode = 1;
			packetParam.config = rainInfo;
			SetConfigResult result = new SetConfigResult();
			if (ConfigHelper.getInstance().setNewDevConfig(loginHandle.handle,
					packetParam, result)) {
				// controlType is also the command number passed to ControlDevice, so each case
				// pairs it with its matching structure. An unhandled value leaves ret false, so
				// the code comes from GetLastError.
				switch (controlType) {
				case 429:
					NET_CTRL_RAINBRUSH_MOVECONTINUOUSLY rainBrushMoveContinuously = 
							new NET_CTRL_RAINBRUSH_MOVECONTINUOUSLY();
					rainBrushMoveContinuously.nChannel = channel;
					rainBrushMoveContinuously.nInterval = interval;
					control = rainBrushMoveContinuously;
					ret =  INetSDK.ControlDevice(loginHandle.handle, controlType,
							control, 5000);
					break;
				case 430:
					NET_CTRL_RAINBRUSH_STOPMOVE rainBrushStopMove = 
							new NET_CTRL_RAINBRUSH_STOPMOVE();
					rainBrushStopMove.nChannel = channel;
					control = rainBrushStopMove;
					ret =  INetSDK.ControlDevice(loginHandle.handle, controlType,
							control, 5000);
					break;
				case 428:
					NET_CTRL_RAINBRUSH_MOVEONCE rainBrushMoveOnce = 
							new NET_CTRL_RAINBRUSH_MOVEONCE();
					rainBrushMoveOnce.nChannel = channel;
					control = rainBrushMoveOnce;
					ret =  INetSDK.ControlDevice(loginHandle.handle, controlType,
							control, 5000);
					break;

				default:
					break;
				}
				if(ret){
					error = 0;
				}else{
					error = INetSDK.GetLastError();
				}
			}else{
				error = 	INetSDK.GetLastError();
			}
		}else{
			error = INetSDK.GetLastError();
		}
		
		return error;
	}

	@Override
	protected void onPostExecute(Object code) {
		deliverResult((Integer) code);
	}
}
