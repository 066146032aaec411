package com.mm.Api;

import android.util.Log;

/**
 * 播放组件接口类
 * 同种类型的Camera加入PlayerComponent类，一个界面同种类型的播放视图只需要持有一个PlayerComponent实例，每个PlayerComponent实例只属于一个界面。
 * 一个界面可以持有多个PlayerComponent，对该界面的播放接口管理，只需要操作对应类型的PlayerComponent。
 * 例子：
 * 1.一个界面含有RTSP播放视图和CloudCamera设备的网络点直接播放视图，则该界面需要有两个PlayerComponent实例对象
 * 2.一个界面含有CloudCamera的网络点直接播放视图和实时视频库外设的播放视图时，则该界面需要有两个PlayerComponent实例对象
 * 3.一个界面含有两个RTSP播放视图则该界面需要有两个PlayerComponent实例对象
 * 参数 
 *   index[int] 播放视图序号的索引,注意index的取值范围是从0开始: 播放组件会根据index索引找对象的对象，这个通常是底层点击了哪个播放视图索引或者是第几个窗口的序列 
 *   handle[long] 返回的 PlayerComponent handle
 * 返回值
 *       handle无效时返回-1
 */

public class PlayerComponentApi {
	static {
		// The library has to load in this static block before any native method runs. If loading
		// fails, the class fails to initialize.
		System.loadLibrary("PlayerComponent");
	}

	// 同个page[也就是同个activity]拥有相同的pageHandle
	private static native void setPageHandle(long PageHandle, long _handle);
	 
	
	// 创建PlayerComponent实例
	private static native long createObject();

	// 释放PlayerComponent实例
	private static native void destroyObject(long handle);

 

	/**
	 * 对播放播放进行初始化
	 * 
	 * @param handle
	 * @return <0 表示失败
	 */
	private static native int init(long handle);

	/**
	 * 销毁PlayerComponent资源
	 * 
	 * @param handle
	 */
	private static native void uninit(long handle);

	/**
	 * 设置播放的网络定制参数
	 * 
	 * @param index
	 * @param handle
	 */
	private static native void setNetworkParameter(int index, long handle);

	/**
	 * 监听回调
	 * 
	 * @param listener
	 * @param handle
	 */
	private static native void setWindowListener(Object listener, long handle);

 

	/**
	 * Both the return value and cameraJson are longs here. The public wrapper passes them through
	 * unchanged.
	 */
	private static native long setRealPlayPolicy(int index,int strategy, int subStrategy, int value, long cameraJson, long handle);

	// 添加策略,当要改变策略属性时，必须先调用addStrategy 或者调用cleanStrategy移除所有的规则，才能重新添加属于自己的规则
	private static native void addStrategy(int strategy, int subStrategy, int value, long handle);
	// 移除所有的策略，恢复为默认的策略
	private static native void cleanStrategy(long handle);
 

	// surface为java层的SurfaceView
	/**
	 * SurfaceView创建的回调函数，每当创建一个SurfaceView时都回调该接口
	 * 
	 * @param index
	 * @param handle
	 */
	private static native void onSurfaceViewCreate(int index, Object surface, long handle);

	/**
	 * SurfaceView改变的回调函数，每当改变SurfaceView时都回调该接口
	 * 
	 * @param index
	 * @param width
	 * @param height
	 * @param handle
	 */
	private static native void onSurfaceViewChange(int index, Object surface, int width, int height, long handle);

	/**
	 * 页码改变，例如滑动
	 * 
	 * @param pageSize
	 * @param fromIndex
	 * @param toIndex
	 * @param handle
	 */
	private static native void onChangePage(int pageSize, int fromIndex, int toIndex, long handle);

	/**
	 * 最大化窗口，就是该窗口变到全屏，非当前窗口不可见
	 * 
	 * @param pageSize
	 * @param split
	 * @param maxIndex
	 * @param handle
	 */
	private static native void onMaxWindow(int pageSize, int split, int maxIndex, long handle);

	/**
	 * 恢复窗口，就是该窗口变到最大化前的状态，非当前窗口可见
	 * 
	 * @param pageSize
	 * @param split
	 * @param resumeIndex
	 * @param handle
	 */
	private static native void onResumeWindow(int pageSize, int split, int resumeIndex, long handle);

	/**
	 * 分屏， 如半屏 ,1/4屏，1/9屏
	 * 
	 * @param pageSize
	 * @param curIndex
	 * @param beginIndex
	 * @param size
	 * @param handle
	 */
	private static native void onChangeSplit(int pageSize,int curIndex,int beginIndex,int size,long handle);

	 

	/**
	 * Native-window counterparts of the surface callbacks, keyed by the same index and handle. The
	 * destroy form takes no surface.
	 */
	private static native void onSurfaceViewNativeWindowCreate(int index, Object surface, long handle);

	private static native void onSurfaceViewNativeWindowChange(int index, Object surface, int width, int height, long handle);

	private static native void onSurfaceViewNativeWindowDestroy(int index, long handle);

 

	// 判断当前序号的视频流是否已经有播放业务
	private static native boolean isStreamPlayed(int index, long handle);

	// stop , pause异步接口
	private static native void pauseAsync(int index, long handle);

	// 当前页异步暂停播放视频
	private static native void pauseCurPageAsync( long handle);

	// 当前页异步停止播放视频
	private static native void stopCurPageAsync( long handle);

	// 当前页异步恢复播放视频
	private static native void resumeCurPageAsync( long handle);


	// 恢复窗口画面的初始变换
	private static native void setIdentity(int index, long handle);

	// 比例缩放
	private static native void scale(int index, int sale, long handle);

	// 平移窗口画面
	private static native void translate(int index, float dx, float dy, long handle);

	// 缩放中
	private static native void onEZooming(int index, float scale, long handle);

	// 开启鱼眼
	private static native boolean enableFishEye(int index, long handle);

	// 关闭鱼眼
	private static native boolean disableFishEye(int index, long handle);

	// 鱼眼操作开始
	private static native boolean onFishEyeBegin(int index, float dx, float dy, long handle);

	// 鱼眼操作中
	private static native void onFishEyeDoing(int index, float dx, float dy, long handle);

	// 鱼眼操作结束
	private static native boolean onFishEyeEnd(int index, long handle);

	// 开始记录translate值
	private static native boolean onTranslateBegin(int index, long handle);

	// 平移结束
	private static native boolean onTranslateEnd(int index, long handle);

	// 平移中
	private static native void onTranslating(int index, float dx, float dy, long handle);

	// 开始计算缩放，设置缩放起始scale值
	private static native void onEZoomBegin(int index, long handle);

	// 缩放结束
	private static native void onEZoomEnd(int index, long handle);


	// 设置是否使用GPU
	private static native void setUseGpu(int index, boolean useGpu, long handle);

	/**
	 * 播放某个序号的视频，可以播放同种类型的Camera视图
	 * 
	 * @param index
	 * @param handle
	 * @return
	 */
	private static native int play(int index, long handle);

	/**
	 * 根据播放序号暂停播放的视频
	 * 
	 * @param index
	 * @param handle
	 * @return
	 */
	private static native int pause(int index, long handle);

	// 播放下一帧
	private static native int playNextFrame(int index, long handle);

	// 连续播放多帧图像之后暂停
	private static native int playContinuousFrame(int index, long handle);

	/**
	 * 异步播放某个序号的视频，可以播放同种类型的Camera视图
	 * 
	 * @param index
	 * @param handle
	 */
	private static native void playAsync(int index, long handle);

	/**
	 * 恢复播放某个序号的视频，可以播放同种类型的Camera视图
	 * 
	 * @param index
	 * @param handle
	 * @return
	 */
	private static native int resume(int index, long handle);

	/**
	 * 异步恢复播放某个序号的视频，可以播放同种类型的Camera视图
	 * 
	 * @param index
	 * @param handle
	 */
	private static native void resumeAsync(int index, long handle);

	// 当前页异步播放视频
	private static native void playCurPageAsync( long handle);

	/**
	 * 停止播放某个序号的视频，可以播放同种类型的Camera视图
	 * 
	 * @param index
	 * @param handle
	 * @return
	 */
	private static native int stop(int index, long handle);

	/**
	 * 异步停止播放某个序号的视频，可以播放同种类型的Camera视图
	 * 
	 * @param index
	 * @param handle
	 */
	private static native void stopAsync(int index, long handle);

	/**
	 * 拖动播放的当前时间位置
	 * 
	 * @param index
	 * @param beginTime
	 * @param handle
	 * @return
	 */
	private static native int seek(int index, long beginTime, long handle);

	/**
	 * 异步拖动播放的当前时间位置
	 * 
	 * @param index
	 * @param beginTime
	 * @param handle
	 */
	private static native void seekAsync(int index, long beginTime, long handle);

	/**
	 * 开启视频录制
	 * 
	 * @param index
	 * @param savePath
	 * @param format
	 * @param handle
	 * @return
	 */
	private static native int startRecord(int index, String savePath, int format, long handle);

	/**
	 * 开启视频录制
	 * 
	 * @param index
	 * @param savePath
	 * @param format
	 * @param nooz
	 * @param handle
	 * @return
	 */
	private static native int startRecordEx(int index, String savePath, int format, long nooz, long handle);
	/**
	 * 停止视频录制
	 * 
	 * @param index
	 * @param handle
	 * @return
	 */
	private static native int stopRecord(int index, long handle);

	/**
	 * 打开视频音频流
	 * 
	 * @param index
	 * @param handle
	 * @return
	 */
	private static native int playAudio(int index, long handle);

	/**
	 * 关闭所有音频流
	 * 
	 * @param handle
	 */
	private static native void closeAllAudio(long handle);

	/**
	 * 关闭视频音频流
	 * 
	 * @param index
	 * @param handle
	 * @return
	 */
	private static native int stopAudio(int index, long handle);

	/**
	 * 设置硬解码方式
	 * 
	 * @param index
	 * @param mode
	 * @param handle
	 */
	private static native void setSEnhanceMode(int index, int mode, long handle);

	/**
	 * 获取播放视频的当前时间
	 * 
	 * @param index
	 * @param handle
	 * @return
	 */
	private static native long getCurTime(int index, long handle);

	/**
	 * 对播放序号的视频截屏
	 * 
	 * @param index
	 * @param savePath
	 * @param handle
	 * @return
	 */
	private static native int snapShot(int index, String savePath, long handle);

	/**
	 * 添加与masterIdx关联的brotherCamera
	 * 
	 * @param brotherIdx
	 * @param masterIdx
	 * @param cameraJson
	 * @param handle
	 * @return
	 */
	private static native boolean addBrotherCamera(int brotherIdx, int masterIdx, String cameraJson, long handle);

	/**
	 * 移除brotherIndex对应的关联的Index
	 * 
	 * @param index
	 * @param handle
	 */
	private static native void removeBrotherCamera(int index, long handle);

	/**
	 * 增加不同类型的Camera
	 * 
	 * @param index
	 * @param cameraJson
	 * @param handle
	 */
	private static native void addCamera(int index, String cameraJson, long handle);

	/**
	 * 删除某个序号的Camera视图
	 * 
	 * @param index
	 * @param handle
	 */
	private static native void removeCamera(int index, long handle);

	/**
	 * 移除所有的Camera视图
	 * 
	 * @param handle
	 */
	private static native void clearCameras(long handle);

	/**
	 * 判断当前的某个序号的Camera是否存在
	 * 
	 * @param index
	 * @param handle
	 * @return 调用 getCamera 接口获得对应的Camera的json字符串
	 */
	private static native boolean isCameraExist(int index, long handle);

	/**
	 * 判断当前返回的camera map是否为空
	 * 
	 * @param handle
	 * @return
	 */
	private static native boolean isCameraMapEmpty(long handle);

	/**
	 * 获取同种类型的Camera
	 * 
	 * @param index
	 * @param handle
	 * @return 获得对应的Camera的json字符串
	 */
	private static native String getCamera(int index, long handle);

	/**
	 * 获取brotherCamera
	 * 
	 * @param index
	 * 			封面的index
	 * @param handle
	 * @return
	 */
	private static native  String getBrotherCamera(int index, long handle);
	
	/**
	 * Maps a playHandle back to its window index, in the context of this handle.
	 */
	private static native int getWinIndexByPlayHandle(long playHandle, long handle);
	/**
	 * 获取所有的Camera
	 * 
	 * @param handle
	 * @return 返回所有Camera组成的json字符串
	 */
	private static native String getAllCamera(long handle);

	/**
	 * 获取所有的Camera的index
	 * 
	 * @param handle
	 * @return 返回所有Camera组成的进行排序后的索引json字符串，例如"[0,1,2,3,4]"
	 */
	private static native String getAllCameraIndex(long handle);

	/**
	 * 检测当前的播放序号是否正在录像
	 * 
	 * @param index
	 * @param handle
	 * @return
	 */
	private static native boolean isRecording(int index, long handle);

	/**
	 * 获取当前的序号，该序号显示的视频播放速度
	 * 
	 * @param index
	 * @param handle
	 * @return
	 */
	private static native float getPlaySpeed(int index, long handle);

	/**
	 * 为播放序号，播放控制视频的播放速度,1.0为正常倍速播放，大于1为快速播放，比如4，8，16倍播放，小于1为播放速度减慢，比如0.5,0.25等减慢播放
	 * 
	 * @param index
	 * @param playSpeed
	 * @param handle
	 */
	private static native void setPlaySpeed(int index, float playSpeed, long handle);

	/**
	 * 获取当前的序号，该序号显示的视频播放的获取流类型，主码流或者子码流
	 * 
	 * @param index
	 * @param handle
	 * @return ：0表示主码流,1表示子码流
	 */
	private static native int getStreamType(int index, long handle);

	/**
	 * 为播放序号，设置播放的获取流类型，主码流或者子码流, ：0表示主码流,1表示子码流
	 * 
	 * @param index
	 * @param streamType
	 * @param handle
	 */
	private static native void setStreamType(int index, int streamType, long handle);

	/**
	 * 获取当前的序号，该序号播放器内部窗口的状态
	 * 
	 * @param index
	 * @param handle
	 * @return: STATUS_PLAYING = 0, STATUS_STOPED=1, STATUS_PAUSE = 2
	 *          STATUS_REQUESING = 3, STATUS_FAILED = 4
	 */
	private static native int getPlayerStatus(int index, long handle);

	/**
	 * 获取当前窗口比例缩放值
	 * 
	 * @param index
	 * @param handle
	 * @return
	 */
	private static native float getScale(int index, long handle);

	/**
	 * 获取当前窗口translateX
	 * 
	 * @param index
	 * @param handle
	 * @return
	 */
	private static native float getTranslateX(int index, long handle);

	/**
	 * 获取当前窗口translateY
	 * 
	 * @param index
	 * @param handle
	 * @return
	 */
	private static native float getTranslateY(int index, long handle);


	private static native boolean switchPlayer(int index, boolean isStart, long handle);
 
	/**
	 * The native object is created at construction. One instance owns one handle until
	 * destroyObject.
	 */
	public PlayerComponentApi() {

		mHandle = createObject();

	}

	/**
	 * A value of 0 means there is no native object: either createObject returned 0 or
	 * destroyObject has run. Every public method checks it first and returns a fallback instead of
	 * calling native code.
	 */
	long mHandle;

	/**
	 * Ignored silently when there is no handle; the page handle is then never registered.
	 */
	public void setPageHandle(long PageHandle) {
		if (mHandle == 0) {
			return;
		}
		setPageHandle(PageHandle, mHandle);
	}
 

	/**
	 * Zeroing mHandle after the native release makes repeated calls no-ops. It also stops later
	 * calls from passing a released handle down.
	 */
	public void destroyObject() {
		if (mHandle != 0) {
			destroyObject(mHandle);
			mHandle = 0;
		}
	}
 
	/**
	 * Returning -1 on a missing handle fits the rule that a result below 0 means failure.
	 */
	public int init() {
		if (mHandle == 0) {
			return -1;
		}
		return init(mHandle);
	}

	/**
	 * mHandle stays set after uninit, so destroyObject is still needed to release the native
	 * object itself.
	 */
	public void uninit() {
		if (mHandle == 0) {
			return;
		}
		 uninit(mHandle);
	}

	/**
	 * Applies to one window index only; other indices keep their own parameters.
	 */
	public void setNetworkParameter(int player_win_index_src) {
		if (mHandle == 0) {
			return;
		}
		setNetworkParameter(player_win_index_src, mHandle);
	}

 
 
 
	/**
	 * 设置回调监听器，一个窗口只需要设置一次监听器
	 * @param listener
	 */
	public void setWindowListener(Object listener) {
		if (mHandle == 0) {
			return;
		}
		setWindowListener(listener, mHandle);
	}
	
	
	/**
	 * 设置实时播放策略
	 * @param index
	 * @param strategy
	 * @param subStrategy
	 * @param value
	 * @param cameraJson
	 */
	public long setRealPlayPolicy(int index,int strategy, int subStrategy, int value, long cameraJson) {
		// -1L is the missing-handle result. Otherwise the native result is returned as is.
		if (mHandle == 0) {
			return -1L;
		}
		
		 
		long ret = setRealPlayPolicy(index,strategy, subStrategy, value, cameraJson, mHandle);
		return ret;
	}

	// 添加策略,当要改变策略属性时，必须先调用addStrategy 或者调用cleanStrategy移除所有的规则，才能重新添加属于自己的规则
	public void addStrategy(int strategy, int subStrategy, int value) {
		if (mHandle == 0) {
			return;
		}
		addStrategy(strategy, subStrategy, value, mHandle);
	}

	// 移除所有的策略，恢复为默认的策略
	public void cleanStrategy() {
		if (mHandle == 0) {
			return;
		}
		cleanStrategy(mHandle);
	}
 
 

	// surface为java层的SurfaceView
	/**
	 * SurfaceView创建的回调函数，每当创建一个SurfaceView时都回调该接口
	 * @param index
	 * @param surface
	 */
	public void onSurfaceViewCreate(int index, Object surface) {
		if (mHandle == 0) {
			return;
		}
		onSurfaceViewCreate(index, surface, mHandle);
	}

	/**
	 * SurfaceView改变的回调函数，每当改变SurfaceView时都回调该接口
	 * @param index
	 * @param surface
	 * @param width
	 * @param height
	 */
	public void onSurfaceViewChange(int index, Object surface, int width, int height) {
		if (mHandle == 0) {
			return;
		}
		onSurfaceViewChange(index, surface, width, height, mHandle);
	}

	/**
	 * The native-window create, change and destroy calls for an index are forwarded unchanged.
	 * Like the others, they are dropped when there is no handle.
	 */
	public void onSurfaceViewNativeWindowCreate(int index, Object surface) {
		if (mHandle == 0) {
			return;
		}
		onSurfaceViewNativeWindowCreate(index, surface, mHandle);
	}

	public void onSurfaceViewNativeWindowChange(int index, Object surface, int width, int height) {
		if (mHandle == 0) {
			return;
		}
		onSurfaceViewNativeWindowChange(index, surface, width, height, mHandle);
	}

	public void onSurfaceViewNativeWindowDestroy(int index) {
		if (mHandle == 0) {
			return;
		}
		onSurfaceViewNativeWindowDestroy(index, mHandle);
	}
	 
	 
	    
	/**
	 * 页码改变，例如滑动
	 * 
	 * @param pageSize
	 * @param fromIndex
	 * @param toIndex
	 */
	public void onChangePage(int pageSize, int fromIndex, int toIndex) {
		if (mHandle == 0) {
			return;
		}
		onChangePage(pageSize, fromIndex, toIndex, mHandle);

	}
	 

	/**
	 * 最大化窗口，就是该窗口变到全屏，非当前窗口不可见
	 * @param pageSize
	 * @param split
	 * @param maxIndex
	 */
	public void onMaxWindow(int pageSize, int split, int maxIndex) {
		if (mHandle == 0) {
			return;
		}
		 onMaxWindow(pageSize, split, maxIndex, mHandle);

	}
	    
	/**
	 * 分屏， 如半屏 ,1/4屏，1/9屏
	 * @param pageSize
	 * @param curIndex
	 * @param beginIndex
	 * @param size
	 */
	public void onChangeSplit(int pageSize, int curIndex, int beginIndex,int size) {
		if (mHandle == 0) {
			return;
		}
		 onChangeSplit(pageSize,curIndex, beginIndex,  size, mHandle);
	}

	/**
	 * 恢复窗口，就是该窗口变到最大化前的状态，非当前窗口可见
	 * @param pageSize
	 * @param split
	 * @param resumeIndex
	 */
	public void onResumeWindow(int pageSize, int split, int resumeIndex) {
		if (mHandle == 0) {
			return;
		}
		onResumeWindow(pageSize, split, resumeIndex, mHandle);

	}

	/**
	 * 设置硬解码方式
	 * @param index
	 * @param mode
	 */
	public void setSEnhanceMode(int index, int mode) {
		if (mHandle == 0) {
			return;
		}
		 setSEnhanceMode(index, mode, mHandle);
	}

	/**
	 * 判断当前序列的视频流是否已经有播放业务
	 * @param index
	 * @return
	 */
	public boolean isStreamPlayed(int index) {
		if (mHandle == 0) {
			return false;
		}
		return isStreamPlayed(index, mHandle);
	}

	/**
	 * 停止播放某个序号的视频流
	 * @param index
	 * @return
	 */
	public int stop(int index) {
		// The synchronous form returns the native result, or -1 with no handle. stopAsync returns
		// nothing, so the async caller gets no status here.
		if (mHandle == 0) {
			return -1;
		}
		return stop(index, mHandle);
	}

	/**
	 * 异步停止播放某个序号的视频流
	 * @param index
	 */
	public void stopAsync(int index) {
		if (mHandle == 0) {
			return;
		}
		stopAsync(index, mHandle);
	}

	/**
	 * Acts on every window of the current page rather than on one index.
	 */
	public void stopCurPageAsync() {
		if (mHandle == 0) {
			return;
		}
		stopCurPageAsync(mHandle);
	}

	/**
	 * 异步恢复播放某个序号的视频流
	 * @param index
	 */
	public void resumeAsync(int index) {
		if (mHandle == 0) {
			return;
		}
		resumeAsync(index, mHandle);
	}

	public void resumeCurPageAsync() {
		if (mHandle == 0) {
			return;
		}
		resumeCurPageAsync(mHandle);
	}

	/**
	 * 根据播放序号拖动播放的当前时间位置
	 * @param index
	 * @param beginTime
	 * @return
	 */
	public int seek(int index, long beginTime) {
		// beginTime is passed through unchanged. -1 means no handle.
		if (mHandle == 0) {
			return -1;
		}
		return seek(index, beginTime, mHandle);
	}

	/**
	 * 根据播放序号异步拖动播放的当前时间位置
	 * @param index
	 * @param beginTime
	 */
	public void seekAsync(int index, long beginTime) {
		if (mHandle == 0) {
			return;
		}
		seekAsync(index, beginTime, mHandle);
	}

	/**
	 * 根据播放底层窗口序号恢复窗口的播放
	 * @param index
	 * @return
	 */
	public int resume(int index) {
		if (mHandle == 0) {
			return -1;
		}
		return resume(index,mHandle);
	
	}

	/**
	 * 播放某个序号的视频，可以播放同种类型的Camera视图
	 * @param index
	 * @return
	 */
	public int play(int index) {
		// -1 without a handle; otherwise the native play result for this index.
		if (mHandle == 0) {
			return -1;
		}
		return play(index, mHandle);
	}

	/**
	 * 异步播放某个序号的视频，可以播放同种类型的Camera视图
	 * @param index
	 */
	public void playAsync(int index) {
		// Unlike play, this gives the caller no return code.
		if (mHandle == 0) {
			return;
		}
		 playAsync(index, mHandle);
	}

	public void playCurPageAsync() {
		if (mHandle == 0) {
			return;
		}
		playCurPageAsync( mHandle);
	}
 
	/**
	 * 根据播放底层窗口序号暂停窗口的播放
	 * @param index
	 * @return
	 */
	public int pause(int index) {
		// -1 without a handle; otherwise the native pause result.
		if (mHandle == 0) {
			return -1;
		}
		return pause(index, mHandle);
	}

	 
	// stop , pause异步接口
	/**
	 * 异步暂停播放某个序号的视频，可以播放同种类型的Camera视图
	 * @param index
	 */
	public void pauseAsync(int index) {
		if (mHandle == 0) {
			return;
		}
		 pauseAsync(index, mHandle);
	}
	
	// stop , pause异步接口
	public void pauseCurPageAsync() {
		if (mHandle == 0) {
			return;
		}
		 pauseCurPageAsync( mHandle);
	}
	 
	/**
	 * 设置播放的比例缩放设置窗口的比例
	 * @param index
	 * @param sale
	 */
	public void scale(int index, int sale) {
		if (mHandle == 0) {
			return;
		}
		  // sale is an int, while onEZooming takes a float scale. Both are passed through
		  // unchanged.
		  scale(index, sale, mHandle);
	}

	/**
	 * 平移窗口画面
	 * @param index
	 * @param dx
	 * @param dy
	 */
	public void translate(int index, float dx, float dy) {
		if (mHandle == 0) {
			return;
		}
		 translate(index, dx, dy, mHandle);
	}

	/**
	 * A pan on one index runs as onTranslateBegin, then onTranslating for each move, then
	 * onTranslateEnd. Begin and End return false when there is no handle.
	 */
	public boolean onTranslateBegin(int index) {
		if (mHandle == 0) {
			return false;
		}
		return onTranslateBegin(index, mHandle);
	}

	public boolean onTranslateEnd(int index) {
		if (mHandle == 0) {
			return false;
		}
		return onTranslateEnd(index, mHandle);
	}

	public void onTranslating(int index, float dx, float dy) {
		if (mHandle == 0) {
			return;
		}
		onTranslating(index, dx, dy, mHandle);
	}

	/**
	 * A zoom runs as onEZoomBegin, which sets the starting scale, then onEZooming, then
	 * onEZoomEnd, all on the same index.
	 */
	public void onEZoomBegin(int index) {
		if (mHandle == 0) {
			return;
		}
		onEZoomBegin(index, mHandle);
	}

	public void onEZoomEnd(int index) {
		if (mHandle == 0) {
			return;
		}
		onEZoomEnd(index, mHandle);
	}

	/**
	 * 缩放
	 * @param index
	 * @param scale
	 */
	public void onEZooming(int index, float scale) {
		if (mHandle == 0) {
			return;
		}
		 onEZooming(index, scale, mHandle);
	}

	// 坐标取反后传给底层
	public boolean onFishEyeBegin(int index, float x, float y) {
		if (mHandle == 0) {
			return false;
		}
		// The log shows the coordinates before negation.
		Log.d("fisheye", "onFishEyeBegin: " + x + ":" + y);
		// Both coordinates are negated before the native call. For example, x=10, y=-4 is sent
		// down as -10, 4.
		return onFishEyeBegin(index, -x, -y, mHandle);
	}

	public void onFishEyeDoing(int index, float x, float y) {
		if (mHandle == 0) {
			return;
		}
		Log.d("fisheye", "onFishEyeDoing: " + x + ":" + y);
		 // Uses the same negation as onFishEyeBegin, so every point of one drag keeps one sign
		 // convention.
		 onFishEyeDoing(index, -x, -y, mHandle);
	}

	public boolean onFishEyeEnd(int index) {
		if (mHandle == 0) {
			return false;
		}
		Log.d("fisheye", "onFishEyeEnd");
		return onFishEyeEnd(index, mHandle);
	}

	/**
	 * false means either no handle or a native refusal; the two cases are not told apart.
	 */
	public boolean enableFishEye(int index) {
		if (mHandle == 0) {
			return false;
		}
		Log.d("fisheye", "enableFishEye");
		return enableFishEye(index, mHandle);
	}

	public void disableFishEye(int index) {
		if (mHandle == 0) {
			return;
		}
		Log.d("fisheye", "disableFishEye");
		// The native boolean result is dropped here.
		disableFishEye(index, mHandle);
		// After fisheye is turned off, the initial view transform is restored. Any zoom or pan on
		// this index is cleared as well.
		setIdentity(index);
	}

	public void setIdentity(int index) {
		if (mHandle == 0) {
			return;
		}
		 setIdentity(index, mHandle);
	}

	/**
	 * The GPU flag is set per window index, not for the whole component.
	 */
	public void setUseGpu(int index, boolean useGpu) {
		if (mHandle == 0) {
			return;
		}
		setUseGpu(index, useGpu, mHandle);
	}

	/**
	 * 抓拍图片，位置为savePath
	 * @param index
	 * @param savePath
	 * @return
	 */
	public int snapShot(int index, String savePath) {
		// -1 without a handle; otherwise the native snapshot result for savePath.
		if (mHandle == 0) {
			return -1;
		}
		return snapShot(index, savePath, mHandle);
	}

	public int startRecord(int index, String savePath, int format) {
		if (mHandle == 0) {
			return -1;
		}
		// format is passed through unchanged; RECORDER_TYPE_DAV and RECORDER_TYPE_MP4 are the
		// named record formats.
		return startRecord(index, savePath, format, mHandle);
	}

	public int startRecordEx(int index, String savePath, int format,long nooz) {
		if (mHandle == 0) {
			return -1;
		}
		// Same as startRecord with the extra nooz value, passed through unchanged.
		return startRecordEx(index, savePath, format, nooz, mHandle);
	}
	/**
	 * 停止录像
	 * @param index
	 * @return
	 */
	public int stopRecord(int index) {
		if (mHandle == 0) {
			return -1;
		}
		return stopRecord(index, mHandle);
	}

	/**
	 * 开启音频
	 * @param index
	 * @return
	 */
	public int playAudio(int index) {
		// -1 without a handle; otherwise the native result for this index's audio.
		if (mHandle == 0) {
			return -1;
		}
		return playAudio(index, mHandle);
	}

	 
	/**
	 * 根据播放底层窗口序号播放下一帧
	 * @param index
	 * @return
	 */
	public int playNextFrame(int index) {
		if (mHandle == 0) {
			return -1;
		}
		return playNextFrame(index, mHandle);
	}
	
	/**
	 * 连续播放多帧图像之后暂停
	 * @param index
	 * @return
	 */
	public int playContinuousFrame(int index) {
		
		if (mHandle == 0) {
			return -1;
		}
		return playContinuousFrame(index, mHandle);
	}

	/** 
	 * 关闭音频
	 * @param index
	 * @return
	 */
	public int stopAudio(int index) {
		if (mHandle == 0) {
			return -1;
		}
		return stopAudio(index, mHandle);
	}
	
	/**
	 * 关闭所有音频
	 */
	public void closeAllAudio() {
		if (mHandle == 0) {
			return ;
		}
		// Acts on every index at once, unlike stopAudio.
		closeAllAudio(mHandle);
	}

	 

	/**
	 * 获取播放视频的当前时间
	 * @param index
	 * @return
	 */
	public long getCurTime(int index) {
		// -1 without a handle; otherwise the native current time for this index.
		if (mHandle == 0) {
			return -1;
		}
		return getCurTime(index, mHandle);
	}
 
	public boolean addBrotherCamera(int brotherIdx, int masterIdx, String cameraJson) {
		if (mHandle == 0) {
			return false;
		}
		// Links brotherIdx to masterIdx. false means no handle or a native refusal.
		return addBrotherCamera(brotherIdx, masterIdx, cameraJson, mHandle);

	}

	/**
	 * 移除brotherIndex对应的关联的Index
	 * 
	 * @param index
	 */
	public void removeBrotherCamera(int index) {
		if (mHandle == 0) {
			return;
		}
		 removeBrotherCamera(index, mHandle);
	}

	/**
	 * 增加不同类型的Camera
	 * 
	 * @param index
	 * @param cameraJson
	 */
	public void addCamera(int index, String cameraJson) {
		if (mHandle == 0) {
			return;
		}
		addCamera(index, cameraJson, mHandle);

	}

	public void removeCamera(int index) {
		if (mHandle == 0) {
			return;
		}
		 removeCamera(index, mHandle);
	}
	/**
	 * 移除所有的Camera视图
	 */
	public void clearCameras() {
		if (mHandle == 0) {
			return;
		}
		 clearCameras(mHandle);
	}

	/**
	 * 判断当前的某个序号的Camera是否存在
	 * 
	 * @param index
	 * @return 调用 getCamera 接口获得对应的Camera的json字符串
	 */
	public boolean isCameraExist(int index) {
		if (mHandle == 0) {
			return false;
		}
		return isCameraExist(index, mHandle);
	}

	/**
	 * 判断当前返回的camera map是否为空
	 * 
	 * @return
	 */
	public boolean isCameraMapEmpty() {
		if (mHandle == 0) {
			// false is also returned without a handle, so a false result does not prove that
			// cameras exist.
			return false;
		}
		return isCameraMapEmpty(mHandle);
	}

	/**
	 * 获取brotherCamera
	 * 
	 * @param index
	 * 			封面的index
	 * 			
	 * @return
	 */
	public String getBrotherCamera(int index) {
		if (mHandle == 0) {
			// getBrotherCamera, getCamera, getAllCamera and getAllCameraIndex all return null
			// without a handle. Callers must null-check before parsing the JSON, for example
			// before CameraFactory.getCameraByJson.
			return null;
		}
		return getBrotherCamera(index,mHandle);
	}
	/**
	 * 获取同种类型的Camera
	 * 
	 * @param index
	 * @return 获得对应的Camera的json字符串
	 */
	public String getCamera(int index) {
		if (mHandle == 0) {
			return null;
		}
		return getCamera(index, mHandle);
	}

	
	 
	/**
	 * 获取所有的Camera
	 * 
	 * @return 返回所有Camera组成的json字符串
	 */
	public String getAllCamera() {
		if (mHandle == 0) {
			return null;
		}
		return getAllCamera(mHandle);
	}

	/**
	 * 获取所有的Camera的index
	 * 
	 * @return 返回所有Camera组成的进行排序后的索引json字符串，例如"[0,1,2,3,4]"
	 */
	public String getAllCameraIndex() {
		if (mHandle == 0) {
			return null;
		}
		return getAllCameraIndex(mHandle);
	}

	public boolean isRecording(int index) {
		if (mHandle == 0) {
			// false without a handle, which reads the same as "not recording".
			return false;
		}
		return isRecording(index, mHandle);
	}

 

	/**
	 * 获取当前的序号，该序号显示的视频播放速度
	 * @param index
	 * @return
	 */
	public float getPlaySpeed(int index) {
		if (mHandle == 0) {
			// 0 is the missing-handle result and is passed back as a speed value.
			return 0;
		}
		return getPlaySpeed(index, mHandle);
	}

	/**
	 * 为播放序号，播放控制视频的播放速度,1.0为正常倍速播放，大于1为快速播放，比如4，8，16倍播放，小于1为播放速度减慢，比如0.5,0.25等减慢播放
	 * @param index
	 * @param playSpeed
	 */
	public void setPlaySpeed(int index, float playSpeed) {
		if (mHandle == 0) {
			return ;
		}
			 setPlaySpeed(index, playSpeed, mHandle);
	}

	/**
	 * 获取当前的序号，该序号显示的视频播放的获取流类型，主码流或者子码流
	 * @param index
	 * @return ：0表示主码流,1表示子码流
	 */
	public int getStreamType(int index) {
		if (mHandle == 0) {
			// -1 without a handle, which lies outside the 0 (main) and 1 (sub) stream codes.
			return -1;
		}
		return getStreamType(index, mHandle);
	}

	/**
	 * 为播放序号，设置播放的获取流类型，主码流或者子码流, ：0表示主码流,1表示子码流
	 * @param index
	 * @param streamType
	 */
	public void setStreamType(int index, int streamType) {
		if (mHandle == 0) {
			return;
		}
		 setStreamType(index, streamType, mHandle);
	}

	/**
	 * 获取当前的序号，该序号播放器内部窗口的状态
	 * @param index
	 * @return: STATUS_PLAYING = 0, STATUS_STOPED=1, STATUS_PAUSE = 2
	 *          STATUS_REQUESING = 3, STATUS_FAILED = 4
	 */
	public int getPlayerStatus(int index) {
		if (mHandle == 0) {
			// -1 without a handle, outside the STATUS_PLAYING..STATUS_FAILED range of 0-4.
			return -1;
		}
		return getPlayerStatus(index, mHandle);
	}

	/**
	 * 获取当前窗口比例缩放值
	 * @param index
	 * @return
	 */
	public float getScale(int index) {
		if (mHandle == 0) {
			// The missing-handle result of 0 is the same value a real call can return.
			// getTranslateX and getTranslateY behave the same way.
			return 0;
		}
		return getScale(index, mHandle);
	}

	/**
	 * 获取当前窗口translateX
	 * @param index
	 * @return
	 */
	public float getTranslateX(int index) {
		if (mHandle == 0) {
			return 0;
		}
		return getTranslateX(index, mHandle);
	}

	/**
	 * 获取当前窗口translateY
	 * @param index
	 * @return
	 */
	public float getTranslateY(int index) {
		if (mHandle == 0) {
			return 0;
		}
		return getTranslateY(index, mHandle);
	}

	public boolean switchPlayer(int index, boolean isStart) {
		if (mHandle == 0) {
			// false without a handle; otherwise the native result for isStart on this index.
			return false;
		}
		 return switchPlayer(index, isStart, mHandle);
	}

	/**
	 * 根据playHandle获取窗口的position
	 * @param playHandle
	 * @return
	 */
	public int getWinIndexByPlayHandle(long playHandle) {
		if (mHandle == 0) {
			// -1 equals STATUS_GET_INDEX_BY_PLAYHANDLE_FAILED, so a missing handle reads the same
			// as a failed lookup.
			return -1;
		}
         return getWinIndexByPlayHandle(playHandle, mHandle);
	}
 
    /**
     * The condition codes use 1000-1005. The action codes below use 0x64-0x6A (100-106), so the
     * two sets never share a value.
     */
    public final static int STRATEG_C_PAGE_CHAGE_LEAF_PAGE = 1000;//离开页面
    public final static int STRATEG_C_PAGE_CHAGE_ENTER_PAGE = 1001;//进入页面
    public final static int STRATEG_C_MAXIMINE_WINDOW = 1002;//窗口最大化
    public final static int STRATEG_C_RESUME_WINDOW = 1003;//窗口恢复
    public final static int STRATEG_C_SPLITE_LEAF_PLAYER = 1004;//离开播放器
    public final static int STRATEG_C_SPLITE_ENTER_PLAYER = 1005;//进入播放器
    
    public final static int STRATEG_V_ACTION_DISPLAY_YES = 0x0069;
    public final static int STRATEG_V_ACTION_DISPLAY_NOT = 0x0068;
    public final static int STRATEG_V_ACTION_PAUSE = 0x0066;
    public final static int STRATEG_V_ACTION_STOP = 0x0065;
    public final static int STRATEG_V_ACTION_PLAY = 0x0064;
    public final static int STRATEG_V_ACTION_RESUME = 0x0067;
    public final static int STRATEG_V_ACTION_PAUSE_AND_STOP_RECORDING = 0x006A;
    
    /**
     * Integer encoding of true and false, for value arguments that take a boolean.
     */
    public final static int STRATEG_V_BOOL_TRUE = 1;
    public final static int STRATEG_V_BOOL_FALSE = 0;
    
    public static final int STRATEG_SUB_C_DEFAULT = 0;
    public static final int STRATEG_SUB_C_PLAYER_IS_RECORDING = 1;
	   
     
    public static final int RECORDER_TYPE_DAV = 0;
    public static final int RECORDER_TYPE_MP4 = 1;
    
    /**
     * getPlayerStatus yields one of these values, 0-4. -1 is shared with the failed-lookup code
     * and with the missing-handle result, so it has to be read per call.
     */
    public static final int STATUS_PLAYING =  0;          //正在播放中
    public static final int STATUS_STOPED =  1;          //PLAYING失败或者stop状态
    public static final int STATUS_PAUSE =   2;          //暂停
    public static final int STATUS_REQUESING =  3;      //ASSIGNED 和 CONNECTING
    public static final int STATUS_FAILED  =   4;          //连接或取流失败
    public static final int STATUS_GET_INDEX_BY_PLAYHANDLE_FAILED = -1; //根据playHandle获取窗口序号失败
    
    public static final int RESULT_SOURCE_PLAY=               0x00;
    public static final int RESULT_SOURCE_STOP=               0x01;
    public static final int RESULT_SOURCE_PAUSE =                0x02;
    public static final int RESULT_SOURCE_RESUME =               0x03;
    public static final int RESULT_SOURCE_SEEK  =             0x04;
}
