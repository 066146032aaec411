/*
 * Shows one video cell: a RelativeLayout holding a SurfaceView for video, centered open, replay,
 * lock and refresh buttons, a wait spinner, a help text near the bottom, and short-lived direction
 * and zoom hint images. The constructor only creates the child views. initCellPlayWindow attaches
 * the base views once, guarded by mInitFlag, then resets them to the idle state through stopVideo.
 * Button clicks and surface lifecycle callbacks are passed straight to the parent CellWindow.
 * Images, texts and backgrounds come from an IResource, and the static PlayWindow.isDoorMode
 * chooses GONE over INVISIBLE for the hidden controls.
 */
package com.mm.uc;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.Common.CommonUtils;
import com.mm.uc.IResource.ResourceType;
import com.mm.uc.IWindowListener.ControlType;
import com.mm.uc.IWindowListener.Direction;
import com.mm.uc.IWindowListener.ZoomType;

/**
 * Registers itself as the SurfaceHolder callback in the constructor, so surface creation, change
 * and destruction reach the parent through the three overrides at the end.
 */
public class CellPlayWindow extends RelativeLayout implements SurfaceHolder.Callback
{
	/**
	 * Always laid out to fill the whole cell. It stays GONE until playVideo or showCellWindow
	 * makes it visible while playing.
	 */
	private SurfaceView mSurfaceView;
	private ProgressBar mProgressBar;
	private ImageView mOpenView;
	/**
	 * The eight direction hints and the two zoom hints are attached only while a hint is on
	 * screen. They are added by the addCloud methods and removed by the delayed runnable in
	 * showImage.
	 */
	private ImageView mLeftImage;
	private ImageView mLeftUpImage;
	private ImageView mLeftDownImage;
	private ImageView mRightImage;
	private ImageView mRightUpImage;
	private ImageView mRightDownImage;
	private ImageView mUpImage;//向上提示
	private ImageView mDownImage;//向下提示
	private ImageView mInImage;//向内提示
	private ImageView mOutImage;//向外提示
	private TextView mHelpBack;

	private ImageView mReflashView;
	private ImageView mReplayView;
	private ImageView mLockView;
	/**
	 * Shared by every centered control, so all centered controls take one params object.
	 * refreshLayout replaces it with a new instance.
	 */
	private RelativeLayout.LayoutParams mCenterLayoutParams;
	/**
	 * Has only a horizontal centering rule; onSizeChanged and showHelpBack push the help text down
	 * by setting topMargin on this shared object.
	 */
	private RelativeLayout.LayoutParams mBottomLayoutParams;

	/**
	 * Receives every control click and every surface callback; its resource also supplies the
	 * focus and normal backgrounds in showBackGround.
	 */
	private CellWindow mParent;
	private IResource mResource;

	/**
	 * Set by the first initCellPlayWindow call so the base child views are added only once; later
	 * calls only reset layout and visibility.
	 */
	private boolean mInitFlag = false;
	private boolean mCellFocus = false;
	/**
	 * Set by playVideo and cleared by stopVideo. showBackGround and showCellWindow read it to
	 * decide whether the surface is shown.
	 */
	private boolean mPlaying;//窗口是否在播放视频
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * built this view, and the hint-removal runnables run there.
	 */
	final Handler handler = new Handler();
	//显示云台提示框的时间
	private int mImageShowTime = 500;
	//云台提示图表正在显示的标志，为了防止快速移动的时候反复创建和删除图标
	boolean bShowImageFlag  = false;

	/**
	 * Creates all child views but attaches none. Nothing is visible until initCellPlayWindow runs.
	 */
	public CellPlayWindow(Context context, IResource resource,CellWindow parent)
	{
		super(context);
		this.mResource = resource;
		this.mParent = parent;

		mOutImage = new ImageView(getContext());
		mInImage = new ImageView(getContext());

		mLeftImage = new ImageView(getContext());
		mLeftUpImage = new ImageView(getContext());
		mLeftDownImage = new ImageView(getContext());

		mRightImage = new ImageView(getContext());
		mRightUpImage = new ImageView(getContext());
		mRightDownImage = new ImageView(getContext());
		
		mUpImage = new ImageView(getContext());
		mDownImage = new ImageView(getContext());

		mHelpBack = new TextView(getContext());
		mCenterLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mCenterLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mCenterLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		mBottomLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mBottomLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mHelpBack.setPadding(CommonUtils.dp2Px(getContext(), 10), CommonUtils.dp2Px(getContext(), 2),
				CommonUtils.dp2Px(getContext(), 10), CommonUtils.dp2Px(getContext(), 2));
		// Each control only forwards its ControlType to onControlClick, which passes it to the
		// parent; the view itself does not act on clicks.
		mHelpBack.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onControlClick(ControlType.Control_Help);
			}
		});

		//重新点播按钮
		mReflashView = new ImageView(getContext());
		mReflashView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onControlClick(ControlType.Control_Reflash);
			}
		});
		//倒回按钮
		mReplayView = new ImageView(getContext());
		mReplayView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onControlClick(ControlType.Control_Replay);
			}
		});
		//锁定按钮
		mLockView = new ImageView(getContext());
		mLockView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onControlClick(ControlType.Control_Lock);
			}
		});
		// 打开窗口按钮
		mOpenView = new ImageView(getContext());
		mOpenView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onControlClick(ControlType.Control_Open);
			}
		});
		mSurfaceView = new SurfaceView(getContext());
		mSurfaceView.getHolder().addCallback(this);
		// The pixel format is set on the holder here, before any surface exists, so the surface is
		// created with RGBA_8888.
		mSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);

		//打开窗口进度等待框
		mProgressBar = new ProgressBar(getContext());
	}
	/**
	 * 批量删除Views
	 */
	private void removeViews(View... views){
		// Only children whose visibility is VISIBLE are removed. Hint images that were added but
		// never shown (still INVISIBLE) are left attached.
		for(View view:views){
			if(view.getVisibility() == View.VISIBLE){
				removeView(view);
			}
		}
	}
	/**
	 * 显示云台图片并在指定延时时间后隐藏图片
	 * @param type
	 * @param image
	 */
	private void showImage(final ResourceType type,final ImageView image){
		// The caller must already have added the image with addView. The delayed runnable clears
		// bShowImageFlag and detaches the image after mImageShowTime (500 ms), which is what lets
		// the next fling or zoom hint show.
		mResource.setControlImage(type, image);
		image.setVisibility(View.VISIBLE);
		image.bringToFront();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				bShowImageFlag  = false;
				removeView(image);
			}
		}, mImageShowTime);
	}
	/**
	 * 添加向下图像
	 */
	public void addCloudDownImage()
	{
		// Each addCloud method builds fresh params that pin its image to one edge or corner,
		// applies the resource image, and attaches it INVISIBLE; showImage then makes it visible.
		// Down is bottom-center.
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mDownImage.setLayoutParams(mLayoutParams);
		mDownImage.setVisibility(View.INVISIBLE);
		mResource.setControlImage(ResourceType.Cloud_DownImage, mDownImage);
		addView(mDownImage);
	}
	/**
	 * 添加向内镜头图像
	 */
	public void addCloudInImage(){
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The zoom-in and zoom-out hints both sit at the exact center, the same spot as the
		// centered buttons.
		mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mInImage.setLayoutParams(mLayoutParams);
		mInImage.setVisibility(View.INVISIBLE);
		mResource.setControlImage(ResourceType.Cloud_InImage, mInImage);
		addView(mInImage);
	}
	/**
	 * 添加小左下图像
	 */
	public void addCloudLeftDownImage()
	{
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mLeftDownImage.setLayoutParams(mLayoutParams);
		mLeftDownImage.setVisibility(View.INVISIBLE);
		mResource.setControlImage(ResourceType.Cloud_LeftDownImage, mLeftDownImage);
		addView(mLeftDownImage);
	}
	/**
	 * 添加向左图像
	 */
	public void addCloudLeftImage()
	{
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mLeftImage.setLayoutParams(mLayoutParams);
		mLeftImage.setVisibility(View.INVISIBLE);
		mResource.setControlImage(ResourceType.Cloud_LeftImage, mLeftImage);
		addView(mLeftImage);
	}
	/**
	 * 添加小左上图像
	 */
	public void addCloudLeftUpImage()
	{
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mLeftUpImage.setLayoutParams(mLayoutParams);
		mLeftUpImage.setVisibility(View.INVISIBLE);
		mResource.setControlImage(ResourceType.Cloud_LeftUpImage, mLeftUpImage);
		addView(mLeftUpImage);
	}
	/**
	 * 添加向外镜头图像
	 */
	public void addCloudOutImage(){
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mOutImage.setLayoutParams(mLayoutParams);
		mOutImage.setVisibility(View.INVISIBLE);
		mResource.setControlImage(ResourceType.Cloud_OutImage, mOutImage);
		addView(mOutImage);
	}
	/**
	 * 添加小右下图像
	 */
	public void addCloudRightDownImage()
	{
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRightDownImage.setLayoutParams(mLayoutParams);
		mRightDownImage.setVisibility(View.INVISIBLE);
		mResource.setControlImage(ResourceType.Cloud_RightDownImage, mRightDownImage);
		addView(mRightDownImage);
	}
	/**
	 * 添加向右图像
	 */
	public void addCloudRightImage()
	{
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mRightImage.setLayoutParams(mLayoutParams);
		mRightImage.setVisibility(View.INVISIBLE);
		mResource.setControlImage(ResourceType.Cloud_RightImage, mRightImage);
		addView(mRightImage);
	}
	/**
	 * 添加小右上图像
	 */
	public void addCloudRightUpImage()
	{
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mRightUpImage.setLayoutParams(mLayoutParams);
		mRightUpImage.setVisibility(View.INVISIBLE);
		mResource.setControlImage(ResourceType.Cloud_RightUpImage, mRightUpImage);
		addView(mRightUpImage);
	}
	/**
	 * 添加向上图像
	 */
	public void addCloudUpImage()
	{
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mUpImage.setLayoutParams(mLayoutParams);
		mUpImage.setVisibility(View.INVISIBLE);
		mResource.setControlImage(ResourceType.Cloud_UpImage, mUpImage);
		addView(mUpImage);
	}

	public IResource getCusResource()
	{
		return this.mResource;
	}
	
	public int getImageSize(){
		// Returns one sixth of the shorter side. For a 640x480 cell that is 480/6 = 80 pixels;
		// before layout, width and height are 0, so it returns 0.
		return (getHeight()>getWidth()?getWidth():getHeight())/6;
	}

	public SurfaceView getSurfaceView()
	{
		return this.mSurfaceView;
	}

	protected void hidPlayWindow()
	{
		mSurfaceView.setVisibility(View.GONE);
	}

	public void hideAllBtn()
	{
		// The help text is not in this set; hideHelpBack handles it separately.
		hideReplayBtn();
		hideRefreshBtn();
		hideWaitProgress();
		hideOpenBtn();
		hideLockBtn();
	}
	/**
	 * 删除所有正在显示的云台方向图像
	 */
	public void hideAllCloudImage()
	{
		// The zoom-in and zoom-out images are not part of this list.
		removeViews(mLeftImage,mLeftDownImage,mLeftUpImage,mRightImage,mRightDownImage,
					mRightUpImage,mUpImage,mDownImage);
	}
	/**
	 * 隐藏帮助面板
	 */
	public void hideHelpBack()
	{
		// In door mode hidden controls become GONE and take no layout space; otherwise they become
		// INVISIBLE. The same choice is repeated in the other hide methods and in the reset paths.
		mHelpBack.setVisibility(PlayWindow.isDoorMode ? View.GONE:View.INVISIBLE);
	}

	public void hideLockBtn()
	{
		mLockView.setVisibility(View.GONE);
	}

	public void hideOpenBtn()
	{
		mOpenView.setVisibility(PlayWindow.isDoorMode ? View.GONE:View.INVISIBLE);
	}

	public void hideRefreshBtn()
	{
		mReflashView.setVisibility(PlayWindow.isDoorMode ? View.GONE:View.INVISIBLE);
	}

	public void hideReplayBtn()
	{
		mReplayView.setVisibility(View.GONE);
	}

	public void hideWaitProgress()
	{
		mProgressBar.setVisibility(PlayWindow.isDoorMode ? View.GONE:View.INVISIBLE);
	}

	/**
	 * 初始化本窗口
	 */
	public void initCellPlayWindow()
	{
		// Reads the static mode flag once, so every visibility choice in this call uses the same
		// value.
		boolean isDoorMode = PlayWindow.isDoorMode;
		if (!mInitFlag)
		{
			mInitFlag = true;

			// The first pass applies resource images and text and adds the base views in z-order:
			// surface at the bottom, then open, replay, lock, refresh, spinner and help text.
			// Later children draw on top.
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			mSurfaceView.setLayoutParams(mLayoutParams);
			mSurfaceView.setVisibility(View.GONE);

			mOpenView.setLayoutParams(mCenterLayoutParams);
			mOpenView.setVisibility(View.VISIBLE);
			//设置按钮图片
			mResource.setControlImage(ResourceType.Open_Image, mOpenView);

			mReplayView.setLayoutParams(mCenterLayoutParams);
			mReplayView.setVisibility(View.GONE);
			//设置按钮图片
			mResource.setControlImage(ResourceType.Replay_Image, mReplayView);

			mLockView.setLayoutParams(mCenterLayoutParams);
			mLockView.setVisibility(View.GONE);
			//设置按钮图片
			mResource.setControlImage(ResourceType.Lock_Image, mLockView);

			mReflashView.setLayoutParams(mCenterLayoutParams);
			mReflashView.setVisibility(isDoorMode?View.GONE:View.INVISIBLE);
			//设置按钮图片
			mResource.setControlImage(ResourceType.Reflash_Image, mReflashView);


			//初始化帮助面板
			mHelpBack.setLayoutParams(mBottomLayoutParams);
			mHelpBack.setVisibility(isDoorMode?View.GONE:View.INVISIBLE);
			mResource.setControlText(ResourceType.HelpBack_Text, mHelpBack);
			//进度条
			mProgressBar.setLayoutParams(mCenterLayoutParams);
			mProgressBar.setVisibility(isDoorMode?View.GONE:View.INVISIBLE);

			addView(mSurfaceView);
			addView(mOpenView);
			addView(mReplayView);
			addView(mLockView);
			addView(mReflashView);
			addView(mProgressBar);
			addView(mHelpBack);
			mResource.setPlayWinBackground(this);
		}
		else
		{
			// The later-call branch does not call addView again, since the views are already
			// children. It only resets params and visibility to the idle state.
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			mSurfaceView.setLayoutParams(mLayoutParams);
			mReflashView.setLayoutParams(mCenterLayoutParams);
			mReflashView.setVisibility(isDoorMode?View.GONE:View.INVISIBLE);
			mHelpBack.setLayoutParams(mBottomLayoutParams);
			mHelpBack.setVisibility(isDoorMode?View.GONE:View.INVISIBLE);

			mOpenView.setLayoutParams(mCenterLayoutParams);
			mOpenView.setVisibility(View.VISIBLE);
			mReplayView.setLayoutParams(mCenterLayoutParams);
			mReplayView.setVisibility(View.GONE);
			mLockView.setLayoutParams(mCenterLayoutParams);
			mLockView.setVisibility(View.GONE);
			mProgressBar.setVisibility(isDoorMode?View.GONE:View.INVISIBLE);
			mProgressBar.setLayoutParams(mCenterLayoutParams);
		}
		// Puts the open button above every other child so it can be tapped when the cell is idle.
		mOpenView.bringToFront();
		// The one-pixel padding insets the children, so the cell's own focus or normal background
		// shows as a thin border around the surface.
		setPadding(1, 1, 1, 1);
		// stopVideo clears mPlaying and restores the idle backgrounds, so each init or reInit
		// leaves the cell stopped.
		stopVideo();
	}

	public boolean isLockShow()
	{
		return mLockView.getVisibility() == View.VISIBLE;
	}

	public boolean isReplayShow()
	{
		return mReplayView.getVisibility() == View.VISIBLE;
	}

	public boolean isWaitProgressVisibility()
	{
		return mProgressBar.getVisibility() == View.VISIBLE;
	}

	protected void lostFocus()
	{
		// Returns early when the cell is already unfocused, so the background is redrawn only when
		// focus actually changes.
		if (!mCellFocus)
		{
			return;
		}
		mCellFocus = false;
		showBackGround();
	}

	public void onControlClick(ControlType type)
	{
		mParent.onControlClick(type);
	}
	/**
	 * 云台拖动时显示对应方向的提示图像
	 */
	public void onFling(Direction type){
		// One flag is shared by fling and zoom, so only one hint can be on screen at a time. It
		// also blocks a second addView of an image that is still attached until showImage's
		// delayed runnable removes it.
		if(bShowImageFlag){
			return;
		}
		bShowImageFlag = true;
		// Each case first attaches the image for that direction with its edge or corner params,
		// then shows it and schedules its removal.
		switch (type) {
			case Right:
				addCloudRightImage();
				showImage(ResourceType.Cloud_RightImage,mRightImage);
				break;
			case Left:
				addCloudLeftImage();
				showImage(ResourceType.Cloud_LeftImage,mLeftImage);
				break;
			case Up:
				addCloudUpImage();
				showImage(ResourceType.Cloud_UpImage,mUpImage);
				break;
			case Down:
				addCloudDownImage();
				showImage(ResourceType.Cloud_DownImage,mDownImage);
				break;
			case Left_up:
				addCloudLeftUpImage();
				showImage(ResourceType.Cloud_LeftUpImage,mLeftUpImage);
				break;
			case Left_down:
				addCloudLeftDownImage();
				showImage(ResourceType.Cloud_LeftDownImage,mLeftDownImage);
				break;
			case Right_up:
				addCloudRightUpImage();
				showImage(ResourceType.Cloud_RightUpImage,mRightUpImage);
				break;
			case Right_down:
				addCloudRightDownImage();
				showImage(ResourceType.Cloud_RightDownImage,mRightDownImage);
				break;
		}
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		//修改帮助面板位置
		mBottomLayoutParams.topMargin = h * 3 / 4;
		mHelpBack.setLayoutParams(mBottomLayoutParams);
	}

	public void onZoom(ZoomType type)
	{
		if (bShowImageFlag) {
			return;
		}
		bShowImageFlag = true;
		// Values other than ZOOM_IN and ZOOM_OUT show nothing.
		if (type == ZoomType.ZOOM_IN) {
			showCloudInImage();
		} else if (type == ZoomType.ZOOM_OUT) {
			showCloudOutImage();
		}
	}

	/**
	 * 播放视频
	 */
	public void playVideo()
	{
		hideOpenBtn();
		// Alpha 0 makes the surface's background drawable transparent so it does not cover the
		// video frames; stopVideo sets it back to 255.
		mSurfaceView.setVisibility(View.VISIBLE);

		if (mSurfaceView.getBackground() != null)
		{
			mSurfaceView.getBackground().setAlpha(0);
		}
		mPlaying = true;
	}

	/**
	 * 使用新的资源重新初始化
	 * @param resource
	 * @param msgHandle
	 */
	public void reInit(IResource resource, IMessage msgHandle)
	{
		// After a first init the new resource's images, help text and background are applied here,
		// then layout and visibility are reset.
		this.mResource = resource;
		// On the first init the resource is applied inside initCellPlayWindow, so this branch runs
		// only for a window that was already initialized.
		if (mInitFlag)
		{
			mResource.setControlImage(ResourceType.Open_Image, mOpenView);
			mResource.setControlImage(ResourceType.Replay_Image, mReplayView);
			mResource.setControlImage(ResourceType.Lock_Image, mLockView);
			mResource.setControlImage(ResourceType.Reflash_Image, mReflashView);
			mResource.setControlText(ResourceType.HelpBack_Text, mHelpBack);
			mResource.setPlayWinBackground(this);
		}
		initCellPlayWindow();
	}

	/**
	 * 刷新界面元素布局
	 */
	public void refreshLayout()
	{
		// Rebuilds the surface params and a new shared center params object, then reapplies them
		// so the children are laid out again.
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mSurfaceView.setLayoutParams(mLayoutParams);

		mCenterLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mCenterLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mCenterLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		mReflashView.setLayoutParams(mCenterLayoutParams);
		mOpenView.setLayoutParams(mCenterLayoutParams);
		mReplayView.setLayoutParams(mCenterLayoutParams);
		mLockView.setLayoutParams(mCenterLayoutParams);
		mProgressBar.setLayoutParams(mCenterLayoutParams);

		mHelpBack.setLayoutParams(mBottomLayoutParams);
		setPadding(1, 1, 1, 1);
	}

	public void removeAllMsgHandle() {
		if (handler != null) {
			// Passing null removes every pending callback and message, including any scheduled
			// hint removal, so a hint shown at that moment stays attached.
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 图像大小与当前计算的尺寸不同时才调整
	 */
	public void setImageViewSize(ImageView image){
		// The image must already carry RelativeLayout params, such as those set by the addCloud
		// methods. For an 80-pixel cell size, params of 100x100 are changed to 80x80, while params
		// already at 80x80 cause no new layout request.
		RelativeLayout.LayoutParams layoutParams = (LayoutParams) image.getLayoutParams();
		if(layoutParams.width != getImageSize() || layoutParams.height != getImageSize()){
			layoutParams.width = getImageSize();
			layoutParams.height = getImageSize();
			image.setLayoutParams(layoutParams);
		}
	}

	protected void showBackGround()
	{
		//根据焦点状态设置背景
		if (mCellFocus)
		{
			// Uses the parent's resource rather than mResource, so both focus backgrounds come
			// from the CellWindow.
			mParent.getCusResource().setSurfaceFocusBackground(this);
		}
		else
		{
			mParent.getCusResource().setSurfaceNormalBackground(this);
		}

		//非播放状态才显示
		if (!mPlaying)
		{
			if (mSurfaceView == null)
			{
				return;
			}
			mSurfaceView.setVisibility(View.GONE);
			if (mCellFocus)
			{
				mParent.getCusResource().setSurfaceFocusBackground(mSurfaceView);
			}
			else
			{
				mParent.getCusResource().setSurfaceNormalBackground(mSurfaceView);
			}
		}
	}

	protected void showCellWindow()
	{
		// If playing, the surface is shown again with a transparent background. If idle, only the
		// normal background is applied to the still-hidden surface.
		if (mPlaying)
		{
			mSurfaceView.setVisibility(View.VISIBLE);
			if (mSurfaceView.getBackground() != null)
			{
				mSurfaceView.getBackground().setAlpha(0);
			}
		}
		else
		{
			mParent.getCusResource().setSurfaceNormalBackground(mSurfaceView);
		}
	}
	/**
	 * 显示向内镜头图像，延时后自动移除
	 */
	public void showCloudInImage(){
		addCloudInImage();
		showImage(ResourceType.Cloud_InImage,mInImage);
	}
	/**
	 * 显示向外镜头图像，延时后自动移除
	 */
	public void showCloudOutImage(){
		addCloudOutImage();
		showImage(ResourceType.Cloud_OutImage,mOutImage);
	}

	/**
	 * 恢复默认窗口
	 */
	public void showDefaultView()
	{
		if (!mInitFlag)
		{
			return;
		}
		// Rebuilds fresh params for the controls instead of reusing mCenterLayoutParams, so the
		// stored field is not changed here.
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		mSurfaceView.setLayoutParams(mLayoutParams);

		boolean isDoorMode = PlayWindow.isDoorMode;
		mLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		mReflashView.setLayoutParams(mLayoutParams);
		mReflashView.setVisibility(isDoorMode?View.GONE:View.INVISIBLE);

		mOpenView.setLayoutParams(mLayoutParams);
		mOpenView.setVisibility(View.VISIBLE);

		mReplayView.setLayoutParams(mLayoutParams);
		mReplayView.setVisibility(View.GONE);
		mLockView.setLayoutParams(mLayoutParams);
		mLockView.setVisibility(View.GONE);
		mProgressBar.setVisibility(isDoorMode?View.GONE:View.INVISIBLE);
		mProgressBar.setLayoutParams(mLayoutParams);

		// The help text is aligned to the bottom with a 30 dp margin, which replaces the
		// top-margin placement. mBottomLayoutParams stays untouched, so a later showHelpBack
		// restores the three-quarter placement.
		mLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mLayoutParams.bottomMargin = CommonUtils.dp2Px(getContext(), 30);
		mHelpBack.setLayoutParams(mLayoutParams);
		mHelpBack.setVisibility(isDoorMode?View.GONE:View.INVISIBLE);
		mOpenView.bringToFront();
	}

	protected void showFocus()
	{
		// Returns early when already focused. showCellWindow runs before the flag is set, and
		// showBackGround then draws the focus background.
		if (mCellFocus)
		{
			return;
		}
		showCellWindow();
		mCellFocus = true;
		showBackGround();

		if(Build.VERSION.SDK_INT < 19){
			//API 19以下需手动将控件置于最前
			mReflashView.bringToFront();
			mOpenView.bringToFront();
			mProgressBar.bringToFront();
			mReplayView.bringToFront();
			mLockView.bringToFront();
		}
	}

	/**
	 * 显示帮助面板
	 */
	public void showHelpBack()
	{
		// Uses the measured height, which is 0 before the first measure pass. For 400 the help
		// text gets a top margin of 300.
		mBottomLayoutParams.topMargin = 3 * getMeasuredHeight() / 4;
		mHelpBack.setLayoutParams(mBottomLayoutParams);
		mHelpBack.setVisibility(View.VISIBLE);
		mHelpBack.bringToFront();
	}

	public void showLockBtn()
	{
		mLockView.setVisibility(View.VISIBLE);
		mLockView.bringToFront();
	}

	//显示打开按钮
	public void showOpenBtn()
	{
		mOpenView.setVisibility(View.VISIBLE);
		mOpenView.bringToFront();
	};
	/**
	 * 显示刷新按钮
	 */
	public void showRefreshBtn()
	{
		mReflashView.setVisibility(View.VISIBLE);
		mReflashView.bringToFront();
	}

	public void showReplayBtn()
	{
		mReplayView.setVisibility(View.VISIBLE);
		mReplayView.bringToFront();
	}

	public void showWaitProgress()
	{
		mProgressBar.setVisibility(View.VISIBLE);
		mProgressBar.bringToFront();
	}

	/**
	 * 停止视频
	 */
	public void stopVideo()
	{
		mPlaying = false;

		// Alpha 255 makes the surface background opaque again for the idle look, before
		// showBackGround hides the surface and sets its idle background.
		if (null != mSurfaceView && null != mSurfaceView.getBackground())
		{
			mSurfaceView.getBackground().setAlpha(255);
		}
		showBackGround();
	}

	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// Passes on only the holder and the new size; the pixel format argument is not forwarded.
		mParent.onSurfaceChanged(holder, width, height);
	}


	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		mParent.onSurfaceCreated(holder);
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		mParent.onSurfaceDestroyed(holder);
	}
}
