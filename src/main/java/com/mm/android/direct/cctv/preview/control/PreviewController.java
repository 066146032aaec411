/*
 * Drives actions for the camera in the selected play window: pan/tilt and zoom commands, two-way
 * audio talk, capability checks against the local device database, and a smart-tracking toggle.
 * Talk runs in steps: toggleTalk derives credentials and a pre-shared key, stores them in fields
 * and asks TalkUtils for a talk URL. The answer arrives on talkHandler, which builds the
 * AudioTalker, and onTalkState then reports progress. Smart tracking goes from querySmartTrack to
 * getChannelAbilityStatusResult, which starts the set task whose answer comes back in
 * setChannelAbilityStatusResult. Every outcome is reported to the PreviewListener.
 */
package com.mm.android.direct.cctv.preview.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cloud.buss.ability.GetChannelAbilityStatusTask;
import com.cloud.buss.ability.SetChannelAbilityStatusTask;
import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.saas.utils.TalkUtils;
import com.cloud.saas.utils.Utils;
import com.mm.Api.DirectRTCamera;
import com.mm.Api.RTSPCamera;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.preview.listener.PreviewListener;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.audiotalk.AudioTalker;
import com.mm.audiotalk.ITalkerListerner;
import com.mm.audiotalk.target.RTSPTalkTarget;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.util.HashMap;
import java.util.Map;

public class PreviewController implements
		GetChannelAbilityStatusTask.GetChannelAbilityStatusListener,
		SetChannelAbilityStatusTask.SetChannelAbilityStatusListener,
		ITalkerListerner {

	/**
	 * Marks a screen that takes the extra preview callbacks.
	 */
	public interface PreviewCallbackExtra {
	}

	/**
	 * encrypt, psk, windowIndex and sn are written by toggleTalk and read later by talkHandler and
	 * onTalkState, so they always reflect the most recent talk request.
	 */
	private boolean encrypt;
	private String psk;
	private int windowIndex;
	/**
	 * Null until talkHandler receives a usable URL; set back to null when toggleTalk tears the
	 * talk down.
	 */
	private AudioTalker audioTalker;
	private String sn;
	private Context context;
	private PlayWindow playWindow;
	/**
	 * Receives every progress, event and message notification this controller produces.
	 */
	private PreviewListener previewView;
	//是否需要重写password（临时密码）
	private boolean passwordOverride = false;
	/**
	 * Read only while passwordOverride is set; the next talk request uses it once and then clears
	 * the flag.
	 */
	private String presetPassword;

	public PreviewController(Context context, PlayWindow playWindow,
							 PreviewListener previewView) {
		this.context = context;
		this.playWindow = playWindow;
		this.previewView = previewView;
	}

	/**
	 * 方向控制
	 */
	public void ptzMove(final IWindowListener.Direction direction,final boolean stop){
		// Each call starts its own thread, so the PTZ request never runs on the caller's thread
		// and calls are not ordered against each other.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// When stop is true both speeds stay 0, so the same controlPtz call sends a
				// zero-speed command; for example, Left_up with stop false gives horizontal -0.625
				// and vertical 0.625.
				double horizontal = 0d;
				double vertical = 0d;
				if(!stop){
					switch (direction) {
						case Up:
							vertical = 0.625;horizontal = 0;
							break;
						case Down:
							vertical = -0.625;horizontal = 0;
							break;
						case Left:
							vertical = 0;horizontal = -0.625;
							break;
						case Right:
							vertical = 0;horizontal = 0.625;
							break;
						case Left_up:
							vertical = 0.625;horizontal = -0.625;
							break;
						case Left_down:
							vertical = -0.625;horizontal = -0.625;
							break;
						case Right_up:
							vertical = 0.625;horizontal = 0.625;
							break;
						case Right_down:
							vertical = -0.625;horizontal = 0.625;
							break;
						
					}
				}
				try {
					// The cast expects the selected window to hold an RTSPCamera; the channel
					// number is sent as a string, and zoom 0, 200 and 15000 are passed unchanged.
					RTSPCamera camera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
					AppSession.getDeviceModule().controlPtz(camera.getSn(), camera.getChannelNum()+"",
							horizontal, vertical, 0, 200, 15000);
				} catch (ErrorInfo e) {
					// Errors are only printed; the listener is not told that the command failed.
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 变倍控制
	 */
	public void ptzZoom(final IWindowListener.ZoomType type,final boolean stop,final boolean slow){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				double zoom = 0d;
				// Slow zoom passes 10000 as the duration and normal zoom passes 200; ZOOM_IN maps
				// to -0.5 and ZOOM_OUT to 0.5, and both stay 0 when stop is true.
				long duration = slow?10000l:200l;
				if(!stop){
					switch (type) {
						case ZOOM_IN:
							zoom = -0.5;
							break;
						case ZOOM_OUT:
							zoom = 0.5;
							break;
					}
				}
				try {
					RTSPCamera camera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
					AppSession.getDeviceModule().controlPtz(camera.getSn(), camera.getChannelNum()+"",
							0, 0, zoom, duration, 15000);
				} catch (ErrorInfo e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 设置下次对讲使用的密码
	 * */
	public void setPendingPassword(String password){
		// Must be called before toggleTalk to take effect; it applies to exactly one later talk
		// request.
		passwordOverride = true;
		presetPassword = password;
	}

	/**
	 * 对讲
	 */
	public void toggleTalk(boolean isReady,DeviceEntity device){
		// isReady true means a talk is active and should be torn down; false starts a new request.
		this.previewView.onOperationStart();
		if(isReady){
			// If no talker exists, nothing more happens and onRelease is not called.
			if (null != audioTalker) {
				audioTalker.stopTalk();
				audioTalker.destroy();
				audioTalker = null;
				this.previewView.onRelease();
			}
		}else{
			// 请求对讲
			String sn = device.getSN();
			String userName = device.getUserName();
			// The stored device password is decrypted with the account's encryption key before
			// use.
			String password = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getAccountModule().getEncryptKey(),device.getPassWord());
			String psk = "";//预共享密钥
			// The key is chosen in order, with later rules winning: the password as-is if it
			// verifies against the SN, otherwise its transformed form; then, on platform 2, a
			// default derived from the SN, or from cloudFreePwd when that is non-empty; finally
			// any pending override.
			if(CryptoUtils.verifyPassword(password, device.getSN())){
				psk = password;
			} else {
				psk = CryptoUtils.transformPassword(password);
			}
			if(device.getDevPlatform() == 2){
				psk = CryptoUtils.defaultPassword(sn);
				if(device.getCloudFreePwd() != null && !"".equals(device.getCloudFreePwd())){
					psk = CryptoUtils.defaultPassword(device.getCloudFreePwd());
				}
			}
			if(passwordOverride){
				passwordOverride = false;
				psk = presetPassword;
			}
			// Devices with more than one channel request channel id 5; all others request 0.
			int channelId = device.getChannelCount() > 1 ? 5 : 0;
			long seq = Utils.generateUUID();
			// seq ties this log line to the URL request made below.
			LogHelper.d("LOG_TALK_STEP", seq + "_" + "TalkBegin_" + System.currentTimeMillis(),null);
			// If any of sn, userName or password is null, the request ends here with only a log
			// line.
			if (Utils.checkNUll(sn, userName, password)) {
				LogHelper.d("LCSDK", "LCSDK_Talk error ! param is null or not set listener",null);
				return;
			} else {
				// Empty credentials are replaced with fixed ones for the URL request only; psk was
				// already computed and is unaffected.
				if(TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)){
					userName = "defaultuser";
					password = "DEFAULT_PASSWORD";
				}
			}
			encrypt = true;
			this.psk = psk;
			windowIndex = playWindow.getSelectedWindowIndex();
			this.sn  = sn;
			// The result arrives as a Message on talkHandler.
			TalkUtils.getTalkUrl(sn,0 , userName, password, channelId, true, false, seq , talkHandler);
		}
	}

	/**
	 * Built with the no-argument constructor, so it uses the Looper of the thread that creates
	 * this controller; that thread must have one.
	 */
	private Handler talkHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// msg.obj holds either the talk URL or an error: null is reported as "-1", and an
			// all-digit string with an optional minus sign, such as "-3", is forwarded as the
			// event code. Both use 99.
			String url = (String) msg.obj;
			if(url==null)
			{
				previewView.onEvent("-1", 99, sn);
			}else if(url.matches("^-?\\d+$")){
				// 返回的是错误码
				previewView.onEvent(url, 99, sn);
			}else{
				LogHelper.i("blue","talk url:"+url,null);
				// The target uses the encrypt flag and psk saved by toggleTalk, 8000 Hz, 16-bit
				// samples, encode type 14 and pack type 0.
				RTSPTalkTarget talkTarget = new RTSPTalkTarget();
				talkTarget.setEncrypt(encrypt);
				talkTarget.setPsk(psk);
				talkTarget.setUrl(url);
				talkTarget.setSampleRate(8000);
				talkTarget.setSampleDepth(16);
				talkTarget.setEncodeType(14);
				talkTarget.setPackType(0);
				audioTalker = new AudioTalker(talkTarget);
				audioTalker.setListener(PreviewController.this);
				// A return of 0 is reported as a failure event; any other value leaves further
				// reporting to onTalkState.
				if(0 == audioTalker.startTalk()){
					previewView.onEvent("-1", 99, sn);
				}
			}
		}
	};

	/**
	 * 当前选中的RTSP设备是否支持对讲
	 */
	public boolean isCloudTalkSupported(){
		// Both talk checks return false when no account encryption key is set.
		if(TextUtils.isEmpty(AppSession.getAccountModule().getEncryptKey())){
			return false;
		}
		if(!(playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera)){
			return false;
		}
		// Only a device stored for the current user with platform 2 counts as supported.
		DeviceEntity de = DeviceDao
				.getInstance(context, AppSession.getUserModule().getUsername(3))
				.getDeviceBySN(((RTSPCamera)playWindow.getCamera(playWindow.getSelectedWindowIndex())).getSn());
		return de != null && de.getDevPlatform() == 2;
	}

	/**
	 * 是否支持对讲
	 */
	public boolean isTalkSupported(){
		if(TextUtils.isEmpty(AppSession.getAccountModule().getEncryptKey())){
			return false;
		}
		boolean talkSupported = false;
		if(playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera){
			DeviceEntity de = DeviceDao
					.getInstance(context, AppSession.getUserModule().getUsername(3))
					.getDeviceBySN(((RTSPCamera)playWindow.getCamera(playWindow.getSelectedWindowIndex())).getSn());
			if(de != null && de.getDevPlatform() == 2){
				talkSupported = true;
			}
		}else if(playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof DirectRTCamera){
			DirectRTCamera camera = (DirectRTCamera)playWindow.getCamera(playWindow.getSelectedWindowIndex());
			// parseInt throws if the device ID is not numeric; support needs an ID above 1000000
			// and a stored device whose SN matches the login's deviceSequence.
			if(Integer.parseInt(camera.getLoginParam().getDeviceID()) > 1000000
					&& DeviceDao
					.getInstance(context, AppSession.getUserModule().getUsername(3))
					.getDeviceBySN(((DirectRTCamera)playWindow.getCamera(playWindow.getSelectedWindowIndex())).getLoginParam().deviceSequence) != null){
				talkSupported = true;
			}
		}
		return talkSupported;
	}

	/**
	 * 是否是共享设备
	 */
	public boolean isSharedDevice(){
		if(playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera){
			DeviceEntity de = DeviceDao
				.getInstance(context, AppSession.getUserModule().getUsername(3))
				.getDeviceBySN(((RTSPCamera)playWindow.getCamera(playWindow.getSelectedWindowIndex())).getSn());
			if(de!=null){
				return (de.getIsShared() == 1);
			}
			return false;
		}else if(playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof DirectRTCamera){
			// The stored row id is the device ID minus 1000000; for example, 1000123 looks up row
			// 123.
			DeviceEntity de1 = DeviceDao
					.getInstance(context, AppSession.getUserModule().getUsername(3))
					.getDeviceById(Integer.parseInt(((DirectRTCamera)playWindow.getCamera(playWindow.getSelectedWindowIndex())).getLoginParam().getDeviceID()) - 1000000);
			if(de1!=null){
				return (de1.getIsShared() == 1);
			}
			return false;
		}else{
			return false;
		}
	}

	/**
	 * 是否支持某项能力。
	 */
	public boolean hasAbility(String ability,DeviceEntity deviceEntity){
		// With no entity passed, a non-RTSP camera counts as having every ability; an RTSP camera
		// checks the stored device's abilities, then its channel's. A passed entity is checked
		// only against its own ability value.
		RTSPCamera entity = null;
		if(deviceEntity==null){
			if(!(playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera)){
			return true;
			}
		 entity = (RTSPCamera)playWindow.getCamera(playWindow.getSelectedWindowIndex());
		DeviceEntity deviceBySN = DeviceDao
			.getInstance(context, AppSession.getUserModule().getUsername(3))
			.getDeviceBySN(entity.getSn());
		if(null!=deviceBySN){
			if(null != deviceBySN.getAbility() && deviceBySN.getAbility().contains(ability)){
				return true;
			}
			ChannelEntity channelEntity = ChannelDao.getInstance(context, AppSession.getUserModule().getUsername(3)).getChannelBySNAndNum(entity.getSn(),entity.getChannelNum());
			if(null!=channelEntity && null != channelEntity.getAbility()){
				if(channelEntity.getAbility().contains(ability)){
					return true;
				}
			}
		}
		} else {
			if (null != deviceEntity.getAbility() && deviceEntity.getAbility().contains(ability)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 智能追踪设置
	 * */
	private int channelNum;
	public void querySmartTrack(){
		// Does nothing, and gives no notification, unless the selected window is playing a stream.
		if(!playWindow.isStreamPlayed(playWindow.getSelectedWindowIndex())){
			return;
		}
		previewView.onOperationStart();
		RTSPCamera rtspCamera = (RTSPCamera)playWindow.getCamera(playWindow.getSelectedWindowIndex());
		// Kept in a field because the status callback needs it to find this channel's entry.
		channelNum = rtspCamera.getChannelNum();
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		map.put(channelNum, "smartTrack");
		GetChannelAbilityStatusTask task = new GetChannelAbilityStatusTask(this,
				rtspCamera.getSn(), map);
		// The result comes back through getChannelAbilityStatusResult.
		task.execute(new String[0]);
	}

	@Override
	public void getChannelAbilityStatusResult(int code,
			HashMap<Integer, Boolean> map, String sn) {
		previewView.onOperationEnd();
		// onOperationEnd always runs first. Only code 20000 proceeds, and 40020 is shown as not
		// supported.
		if(code == 20000){
			boolean result = false;
			if(null != map){
				for(Map.Entry<Integer, Boolean> entry : map.entrySet())
				{
					// The callback proceeds only if the returned map has an entry for the queried
					// channel.
					if(entry.getKey() == channelNum){
						result = true;
						break;
					}
				}
				if(result){
					previewView.onOperationStart();
					HashMap<String, Boolean> setMap = new HashMap<String, Boolean>();
					// Sends the opposite of the current status; for example, current true sets
					// smartTrack to false.
					setMap.put("smartTrack", !map.get(channelNum));
					SetChannelAbilityStatusTask task = new SetChannelAbilityStatusTask(this,
							sn, channelNum, setMap);
					task.execute(new String[0]);
				}else{
					previewView.onPicture(context.getResources().getString(R.string.auto_track_setting_not_support));
				}
			}else{
				previewView.onPicture(context.getResources().getString(R.string.auto_track_setting_not_support));
			}
		}else if(code == 40020){
			previewView.onPicture(context.getResources().getString(R.string.auto_track_setting_not_support));
		}else{
			previewView.onPicture(context.getResources().getString(R.string.auto_track_getting_failed));
		}
	
	}

	@Override
	public void onTalkPlayReady() {
		LogHelper.i("blue","onTalkPlayReady",null);
	}

	@Override
	public void onTalkState(int state) {
		LogHelper.i("blue","onTalkState :" +state,null);
		// State 4 starts microphone capture and reports "1" with the window index saved at request
		// time; state 7 stops playback and reports "-1" with 7; any other state reports "-1" with
		// 99.
		if(4 == state){
			audioTalker.startSampleAudio();
			previewView.onEvent("1", windowIndex, sn);
		}else if(7 == state){
			audioTalker.stopSound();
			previewView.onEvent("-1", 7, sn);
		}else{
			previewView.onEvent("-1", 99, sn);
		}
	}

	@Override
	public void setChannelAbilityStatusResult(int code, String sn, int channelNum,
			HashMap<String, Boolean> map) {
		previewView.onOperationEnd();
		String tipText;
		if(code == 20000){
			// The message follows the smartTrack value in the returned map; any code other than
			// 20000 shows the generic control-failed text.
			if(map.get("smartTrack")){
				tipText = context.getResources().getString(R.string.auto_track_detect_on);
			}else{
				tipText = context.getResources().getString(R.string.auto_track_detect_off);
			}
		}else{
			tipText = context.getResources().getString(R.string.device_function_control_failed);
		}
		previewView.onPicture(tipText);
	}
}
