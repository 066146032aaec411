/*
 * Finds the cloud recordings of one device channel in a time range and plays them one after
 * another in window 0 of a PlayWindow. searchRecords pages through the record manager, collecting
 * results in recordList. The handler's onLoadFailed ends the search: it copies the list to
 * foundRecords and plays record currentIndex. play requests a stream URL for that record and, when
 * the URL arrives, builds an encrypted RTSPCamera and plays it. seekToTime and setCurrentIndex
 * move currentIndex, and errors and the end of the list go to the PlaybackCallback.
 */
package com.mm.android.direct.door.playback.recordsearch;

import android.content.Context;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.saas.utils.PlayWindowUtils;
import com.mm.Api.RTSPCamera;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cloud.playback.PagedListHandler;
import com.mm.android.direct.cloud.playback.StringResultHandler;
import com.mm.android.direct.cloud.storage.RecordMessageHandler;
import com.mm.android.direct.door.playback.view.PlaybackCallback;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.RecordSearchParams;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlaybackRecordController {
	private DeviceEntity device;
	private ArrayList<RecordInfo> recordList;
	private ArrayList<RecordInfo> foundRecords;
	private PlaybackCallback listener;
	private PlayWindow playWindow;
	private Context context;
	private int currentIndex;
	private int channelNum;
	private String deviceSN;
	private RecordMessageHandler playTask;
	private RecordMessageHandler searchTask;
	private Date dayStart;
	/**
	 * Number sent with each URL request. play raises it before each request, so the first request
	 * uses 1000001.
	 */
	private int requestSeq;
	
	public PlaybackRecordController(Context context,PlayWindow playWindow,PlaybackCallback listener){
		this.requestSeq = 1000000;
		this.currentIndex = 0;
		this.recordList = new ArrayList<RecordInfo>();
		this.foundRecords = new ArrayList<RecordInfo>();
		this.context = context;
		this.playWindow = playWindow;
		this.listener = listener;
	}
	/**
	 * Derives the stream key from the device's cloud-free password when it is non-empty, otherwise
	 * from its serial number.
	 */
	private RTSPCamera buildCamera(String rtspUrl,String sn, int channelNum){
		DeviceEntity deviceEntity = DeviceDao.getInstance(context, AppSession.getAccountManager().getUsername(3)).getDeviceBySN(sn);
		String secKey = CryptoUtils.deriveKey(sn);
		String cuSecKey = (deviceEntity.getCloudFreePwd()==null||"".equals(deviceEntity.getCloudFreePwd()))?secKey:CryptoUtils.deriveKey(deviceEntity.getCloudFreePwd());
		LogHelper.d("blue", "encryptMode: "+deviceEntity.getEncryptMode(), null);
		LogHelper.d("blue", "CloudFreePwd set: "+(deviceEntity.getCloudFreePwd()!=null&&!"".equals(deviceEntity.getCloudFreePwd())), null);
        RTSPCamera camera = new RTSPCamera();
        camera.setRtspURL(rtspUrl);
        camera.setEncrypt(true);
        camera.setPsk(cuSecKey);
        camera.setSn(sn);
        camera.setChannelNum(channelNum);
        return camera;
	}
	private void stopTask(RecordMessageHandler task){
		if (task != null) {
			task.cancel();
        }
	}
	private void startPlayback(){
		play();
	}
	/**
	 * Takes seconds and compares them against record times in milliseconds. Before the first
	 * record it plays record 0; inside a record it plays that record; in a gap it plays the next
	 * one. With records at 10000–20000 and 30000–40000 ms, 25 selects index 1. Returns -1 without
	 * playing only when the time is past the last record's end; every other path plays and returns
	 * 1.
	 */
	public int seekToTime(long time){
		if(time*1000<recordList.get(0).getStartTime()){
			currentIndex = 0;
			playNextRecord();
			return 1;
		}
		if(time*1000>recordList.get(recordList.size()-1).getEndTime()) return -1;
		for (int i = 0; i < recordList.size(); i++) {
			if(time*1000>=recordList.get(i).getStartTime()&&time*1000<=recordList.get(i).getEndTime()){
				currentIndex = i;
				break;
			}else if (i<recordList.size()-1&&time*1000>recordList.get(i).getEndTime()&&time*1000<recordList.get(i+1).getStartTime()) {
				currentIndex = i + 1;
				playNextRecord();
				return 1;
			}
		}
		playNextRecord();
		return 1;
	}
	
	/**
	 * Does not advance the index itself, so callers set it first. Once the index has passed the
	 * last record, this reports the end of the list instead of playing.
	 */
	public void playNextRecord(){
		LogHelper.d("blue", "paas onGetDevRecordUrlNext", null);
		if(currentIndex < recordList.size()){
			play();
		}else{
			listener.onPlayListEnd(0);
		}
	}
	public void setCurrentIndex(int index){
		currentIndex = index;
	}
	/**
	 * Starts a new search: it cancels any previous one and resets the list and the index. Results
	 * arrive later through the handler.
	 */
	public void searchRecords(final long startTime,final long endTime,final String sn,final int channelNum){
		this.deviceSN = sn;
		this.channelNum = channelNum;
		device = DeviceDao.getInstance(context, AppSession.getAccountManager().getUsername(3)).getDeviceBySN(sn);
		recordList.clear();
		currentIndex = 0;
		stopTask(searchTask);
		searchTask = new PagedListHandler<RecordInfo>() {
			
			@Override
			public int getPageSize() {
				return AppSession.getRecordManager().getPageSize();
			}
			
			@Override
			public void onPageLoaded(List<RecordInfo> recordInfos) {
				RecordSearchParams rsp = new RecordSearchParams();
				rsp.setDeviceSn(sn);
				rsp.setChannel(channelNum);
				// Each next page starts 1000 ms after the last record of the page just loaded and
				// runs up to the same end time.
				rsp.setStartTime(recordInfos.get(recordInfos.size()-1).getEndTime()+1000);
				rsp.setEndTime(endTime);
				rsp.setRecordType(RecordInfo.RecordQueryType.All.getCode());
				AppSession.getRecordManager().searchRecords(rsp,searchTask);
			}
			
			@Override
			public void onLoadFailed(int errorCode) {
				LogHelper.d("blue", "searchEnd errorCode = "+errorCode, null);
				// These codes end as a play error with -1. Any other code ends the search normally
				// if records were found, and otherwise reports -2.
				if(errorCode == 11||errorCode == 12||errorCode == 13||errorCode == 7){
					listener.onPlayError(0,-1,-1);
				}else{
	            	if(recordList.size()<=0){
	        			listener.onPlayError(0,-1,-2);
	        		}else{
	        			foundRecords.clear();
	        			foundRecords.addAll(recordList);
	        			startPlayback();
	            		// Runs after startPlayback; foundRecords is non-empty in this branch.
	            		computeDayStart();
	        		}
				}
			}
			
			@Override
			public void appendItems(List<RecordInfo> sources) {
				LogHelper.d("blue", "update list size = "+sources.size(), null);
				recordList.addAll(sources);
			}
		};
		RecordSearchParams rsp = new RecordSearchParams();
		rsp.setDeviceSn(sn);
		rsp.setChannel(channelNum);
		rsp.setStartTime(startTime);
		rsp.setEndTime(endTime);
		rsp.setRecordType(RecordInfo.RecordQueryType.All.getCode());
		AppSession.getRecordManager().searchRecords(rsp,searchTask);
	}
	/**
	 * Requests the stream URL for record currentIndex. Passing true first resets window 0 to a
	 * waiting state. Cancelling the previous request means only the newest result plays.
	 */
	public void play(final boolean... clear){
		if(clear != null && clear.length > 0 && clear[0]){
			playWindow.getWindow(0).showPlayRander();
			playWindow.getWindow(0).showWaitProgress();
			playWindow.getWindow(0).hideOpenBtn();
			playWindow.getWindow(0).hideReplayBtn();
			playWindow.getWindow(0).hideRefreshBtn();
			playWindow.getWindow(0).hideLockBtn();
		}
		stopTask(playTask);
		playTask = new StringResultHandler() {
			
			@Override
			public void onStringLoaded(String url) {
				LogHelper.d("blue","url = "+url, null);
                if(listener != null){
					// These result strings count as failures. The check runs only when a listener
					// is set.
					if(url == null || url.equals("-2")||url.equals("-1")||url.equals("12002")||url.equals("10003")||url.equals("400")){
						listener.onPlayError(0,-1,-1);
						return;
					}
				}
				RTSPCamera rtspCamera = buildCamera(url, deviceSN, channelNum);
				// The new camera takes the encryption flag and key of the RTSPCamera already in
				// the window, so the key from buildCamera is used only for the first camera.
				if (playWindow.getCamera(0)!=null && playWindow.getCamera(0) instanceof RTSPCamera) {
                	RTSPCamera oldRtspCamera = (RTSPCamera)playWindow.getCamera(0);
                	rtspCamera.setEncrypt(oldRtspCamera.isEncrypt());
                	rtspCamera.setPsk(oldRtspCamera.getPsk());
                }
				playWindow.addCamera(0,rtspCamera);
                playWindow.playAsync(0);
			}
		};
		RecordInfo record = recordList.get(currentIndex);
		requestSeq++;
		// The stored device password is decrypted for each request.
		String pw = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getKeyManager().getAesKey(), device.getPassWord());
		PlayWindowUtils.getDevRecordExUrl(record.getFileUrl(), record.getFilePath(), device.getUserName(),pw,true,requestSeq,false,System.currentTimeMillis(),playTask);
	}
	public void release(){
		if(searchTask != null){
			searchTask.cancel();
			searchTask = null;
		}
		if(playTask != null){
			playTask.cancel();
			playTask = null;
		}
	}
	public ArrayList<RecordInfo> getFoundRecords() {
		return foundRecords;
	}
	public int getCurrentIndex(){
		return currentIndex;
	}
	public Date getDayStart() {
		return dayStart;
	}
	/**
	 * Sets dayStart to local midnight on the day the first found record starts. foundRecords must
	 * not be empty.
	 */
	public void computeDayStart(){
		long time = foundRecords.get(0).getStartTime();
		Date date = new Date(time);
		dayStart = new Date(date.getYear(), date.getMonth(), date.getDate(),0,0,0);
	}
}
