/*
 * Holds fixed values shared across the app: int codes for the login kind, a notification id and
 * the device kind, string tags for push alarms, and nested interfaces that group string keys for
 * passed values, dialog arguments, analytics events and the fingerprint flow. Only the device-kind
 * ints are plain static fields. CommonHelper.getDevTypeCodeBySerial reads those ints when it maps
 * a serial kind and product model to a code. Fields declared in an interface are implicitly public
 * static final. String constants with literal values are therefore inlined into the classes that
 * use them, so changing a value means rebuilding those classes.
 */
package com.cloud.utils;

/**
 * app业务中的常量类
 */
public class AppConstant {

	/**
	 * 登陆类型
	 */

	// easy4ip账号登陆
	public static final int USER_TYPE_EASY4IP = 0;

	// facebook账号登陆
	public static final int USER_TYPE_FACEBOOK = 1;

	public static final int ALARM_NOTIFY_ID = 2001;
	/**
	 * Push tags are exact, case-sensitive strings written in mixed styles, such as a capitalised
	 * "VideoMotion" next to a camel-case "alarmPIR". Any comparison must use the constant rather
	 * than a retyped or case-folded spelling, and the two detect tags below follow the same rule.
	 */
	public static final String PUSH_TYPE_VIDEO_MOTION = "VideoMotion";
	public static final String PUSH_TYPE_ALARM_PIR = "alarmPIR";
	public static final String PUSH_TYPE_ALARM_LOCAL = "alarmLocal";

	public static final String PUSH_TYPE_HUMAN_DETECT = "headerDetect";

	public static final String PUSH_TYPE_MOTION_DETECT = "motionDetect";
	/**
	 * The device-kind codes are distinct values from 1 to 8. Unlike the constants above, they are
	 * not final, so they are not inlined and are read at run time. Any assignment to one changes
	 * what getDevTypeCodeBySerial returns everywhere after that. They are also declared out of
	 * numeric order (IPC is 2, DB11 is 5), so match them by name, not by position.
	 */
	public static int DB10_TYPE = 1;
	public static int DB11_TYPE = 5;
	public static int DS11_TYPE = 6;
	public static int IPC_TYPE = 2;
	public static int NVR_TYPE = 3;
	public static int HUB_TYPE = 4;
	public static int ARC_CAMERA_TYPE = 8;
	public static int ARC_TYPE = 7;
	/**
	 * 与intent传值相关的key全部放到IntentKey接口下
	 */
	public interface IntentKey {
		/**
		 * These strings act as lookup keys, so a writer and a reader only meet when both use the
		 * same constant. Two keys with the same text would collide, and all eleven keys here have
		 * different text.
		 */
		String DEV_SN = "devSN";
		String CHANNEL_NUM = "channelNum";
		String UPGREDE_PERCENT = "upgradePercent";
		String UPGREDE_STATUS = "upgradeStatus";
		String SERVICE_ADDRESS_INFO = "serviceAddressInfo";

		String IS_REGISTER = "isRegister";

		String LOGOUT_MSG = "logoutMsg";

		String IS_FROM_PLAY = "isFromPlay";

		String IS_LOCAL_PIC = "isLocalPic";

		String IS_FIRST_LOGIN = "isFirstLogin";

		String DEVICE_VERSION = "deviecVersion";
	}

	/**
	 * 与弹出框相关的key，与IntentKey区分开
	 */
	public interface CommonDialog {

		/**
		 * Dialog keys form a separate set from IntentKey, and none of their strings equals an
		 * IntentKey string. Putting both kinds into one key-value bundle therefore cannot
		 * overwrite one entry with another.
		 */
		String COMMON_TITLE = "commonTitle";

		String COMMON_TIPS = "commonTips";

		String COMMON_ICON = "commonIcon";

		String COMMON_LEFT_BTN_TEXT = "commonLeftBtnText";

		String COMMON_RIGHT_BTN_TEXT = "commonRightBtnText";

	}

	/**
	 * Flurry统计key
	 */
	public interface FlurryKey {
		// 登录页面
		String LOGIN_FACEBOOK_CLICK = "loginClickFacebook"; // 点击facebook登陆按钮
		/**
		 * Most values begin with the page they belong to (login, forget, register, preview,
		 * devSetting, playback, me, message, addDevice), so events from one screen sort together.
		 * Callers should pass the constant, because the string text cannot always be rebuilt from
		 * the constant name.
		 */
		String LOGIN_PWD_VISIBLE_CLICK = "loginClickPwdVisible"; // 点击明文，暗文按钮

		// 注册忘记密码页面
		String FORGET_CODE_DURATION = "forgetCodeDuration"; // 忘记密码点击获取验证码流程耗时
		/**
		 * The three forget-password durations split that flow into code, account and reset steps.
		 * Each step is timed under its own key rather than as one total.
		 */
		String FORGET_ACCOUT_DURATION = "forgetAccountDuration"; // 忘记密码找回账户耗时
		String FORGET_PWD_DURATION = "forgetPwdDuration"; // 忘记密码重置密码耗时
		String FORGET_BACK_CLICK = "forgetClickBack"; // 点击返回按钮
		String FORGET_CODE_RESEND_CLICK = "forgetClickCodeResend"; // 点击验证码重新发送按钮
		String FORGET_LOGIN_CLICK = "forgetClickLogin"; // 点击登陆按钮
		String FORGET_FORGETPWD_CLICK = "forgetClickPwdClick"; // 点击重置按钮

		String REGISTER_EMAIL_DURATION = "registerEmailDuration"; // 注册邮箱的流程耗时
		String REGISTER_PWD_DURATION = "registerPwdDuration"; // 注册密码流程
		String REGISTER_CODE_DYRATION = "registerCodeDuration"; // 注册验证码流程耗时
		String REGISTER_BACK_CLICK = "registerClickBack"; // 点击返回按钮
		String REGISTER_CODE_RESEND_CLICK = "registerClickCodeResend"; // 点击验证码重新发送按钮
		String REGISTER_LOGIN_CLICK = "registerClickLogin"; // 点击登陆按钮
		String REGISTER_REGISTER_CLICK = "registerClick"; // 点击注册按钮

		// 设备列表页面
		String PLAY_ACTIVITY_PAGE_DURATION = "playActivityPageDuration";// 预览页面停留时长

		// 预览页面
		String PREVIEW_CLICK_BACK = "previewClickBack"; // 点击返回按钮
		/**
		 * Switching to HD and switching to SD are two separate keys, not one key with a parameter.
		 * A count of all quality switches needs both added together.
		 */
		String PREVIEW_CLICK_SETUP = "previewClickSetup"; // 点击设置按钮
		String PREVIEW_CLICK_REFRESH = "previewClickRefresh"; // 点击刷新按钮
		String PREVIEW_CLICK_PLAYBACK = "previewClickPlayback"; // 点击回放按钮
		String PREVIEW_CLICK_PLAY_PAUSE_BTN = "previewClickPlayPauseBtn"; // 点击播放/暂停按钮
		String PREVIEW_PTZ_CLICK = "previewPTZClick"; // 点击云台转动
		String PREVIEW_OPERATION_PTZ = "previewOperatePTZ"; // 操作云台转动
		String PREVIEW_CAPTURE = "previewCapture"; // 截屏
		String PREVIEW_VIDEO_RECORD = "previewVideoRecord"; // 视频录像
		String PREVIEW_FULL_SCREEN = "previewFullScreen"; // 全屏
		String PREVIEW_INTERCOM = "previewIntercom"; // 对讲
		String PREVIEW_CLICK_AUDIO = "previewClickAudio"; // 点击声音开关，播放/停止声音
		String PREVIEW_SWITCH_SCREEN = "previewSwitchScreen"; // 切屏
		String PREVIEW_SWITCH_HD = "previewSwitchHD"; // 切换到高清
		String PREVIEW_SWITCH_SD = "previewSwitchSD"; // 切换到标清

		// 设置页面
		String DEV_SETTING_ADD_SHARE_USER = "devSettingAddSharingUser"; // 增加共享用户
		/**
		 * Adding and deleting a sharing user use separate keys, as do the cloud-storage open and
		 * close keys further down. Each direction of a toggle is logged under its own name.
		 */
		String DEV_SETTING_DELETE_SAHRE_USER = "devSettingDeleteSharingUser"; // 删除共享用户
		String DEV_SETTING_PIC_ROTATION = "devSettingPicRotation"; // 设置图像翻转方向
		String DEV_SETTING_ALARM_LOCAL = "devSettingClickAlarmLocal"; // 点击安防布防设置
		String DEV_SETTING_SUMMER_TIME_PERIOD = "devSettingSetDaylightSaveTime"; // 设置夏令时时间段
		String DEV_SETTING_OPEN_SUMMER_TIME = "devSettingOpenDaylightSaveTime"; // 开启夏令时
		String DEV_SETTING_SET_TIME_ZONE = "devSettingSetTimezone"; // 设置时区
		String DEV_SETTING_SET_DEV_NAME = "devSettingSetDevName"; // 设置设备名称
		String DEV_SETTING_SAVE_DEV_NEW_WIFI = "devSettingSaveDevNewWIFI"; // 重置设备wifi时，保存修改
		String DEV_SETTING_FORMAT_LOCAL_STORAGE = "devSettingFormatDevLocalStorary"; // 初始化本地存储
		String DEV_SETTING_DEV_UPGRADE = "devSettingClickDevUpgrade"; // 设备升级
		String DEV_SETTING_DELETE_DEV = "devSettingDeleteDev"; // 删除设备
		String DEV_SETTING_CLEAR_REGION = "devSettingClearRegion"; // 布防清除警戒区域按钮
		String DEV_SETTING_SETUP_REGION = "devSettingSetupRegion"; // 布防设置警戒区域按钮
		String DEV_SETTING_DRAG_REGION = "devSettingDragRegion"; // 布防拖动警戒区域按钮
		String DEV_SETTING_OPEN_LOCAL_STORAGE = "devSettingOpenDevLocalStorage"; // 开启本地存储
		String DEV_SETTING_OPEN_CLOUD_STORE_NOPWD = "devSettingOpenCloudStoragyNoPwd"; // 开启云存，无云密码情况下
		String DEV_SETTING_CLOSE_CLOUD_STORE_NOPWD = "devSettingCloseCloudStoragyNoPwd"; // 关闭云存，无云密码情况下
		String DEV_SETTING_SAVE_CLOUD_STORAGE_PWD = "devSettingSaveCloudStoragyPwd"; // 保存云存密码
		String DEV_SETTING_SET_CHANNEL_NAME = "devSettingSetChannelName"; // 对于GW子设备，保存修改子设备名称
		String DEV_SETTING_CHECK_CLOUD_STORAGE = "devSettingCheckCloudStorage"; // 查看云存储
		String DEV_SETTING_SET_DEV_NEW_PWD = "devSettingSetDevNewPwd"; // 修改设备wifi时，保存修改密码
		String DEV_SETTING_SET_COVER_PHOTO = "devSettingSetCoverPhotograph"; // 设置通道封面（拍照）
		String DEV_SETTING_SET_COVER_ALBUM = "devSettingSetCoverAlbum";//设置通道封面（手机相册中选择）

		// 回放页面
		String PLAYBACK_DEV_RECORDING = "playbackDevRecording"; // 当天设备录像
		/**
		 * Playback has one key for clicking the progress bar, one for dragging it, and a third for
		 * dragging the recording bar. This keeps the three seek gestures apart.
		 */
		String PLAYBACK_SWITCH_DATE = "playbackSwitchDate"; // 切换日期
		String PLAYBACK_CALENDAR = "playbackCalendar"; // 日历控件
		String PLAYBACK_RECORDING = "playbackRecording"; // 点击录像文件列表的item进行播放
		String PLAYBACK_REFRESH = "playbackRefresh"; // 刷新
		String PLAYBACK_CLICK_PROGRESS = "playbackClickProgress"; // 点击进度条
		String PLAYBACK_DRAG_PROGRESS = "playbackDragProgress"; // 拖动进度条
		String PLAYBACK_VIDEO_SWITCH = "playbackVideoSwitch"; // 切换视频通道
		String PLAYBACK_AUDIO_SWITCH = "playbackAudioSwitch"; // 切换音频通道
		String PLAYBACK_DRAG_RECORDING_PROGRESSING = "playbackDragRecordingProgress"; // 拖动录像条，播放进度调整

		// 首页
		String ME_EDIT_HEAD_PORTRAIT = "meEditHeadPortrait"; // 编辑头像
		/**
		 * Message reminders and the user experience setting each have an open key and a close key,
		 * following the same toggle pattern as the setting page.
		 */
		String ME_EDIT_NICKNAME = "meEditNickname"; // 编辑昵称
		String ME_EDIT_COUNTRY = "meEditCountry"; // 编辑国家和地区
		String ME_LOCAL_PICTURE_CLICK = "meClickLocalPicture"; // 点击本地图片，切换到本地图片界面
		String ME_LOCAL_VIDEO_CLICK = "meClickLocalVideo"; // 点击本地视频，切换到本地视频界面
		String ME_MODIFY_ACCOUNT_PWD = "meModifyAccountPwd"; // 点击修改账户密码
		String ME_MESSAGE_REMIND_OPEN = "meMessageRemindOpen"; // 打开消息提醒
		String ME_MESSAGE_REMIND_CLOSE = "meMessageRemindClose"; // 关闭消息提醒
		String ME_MESSAGE_REMIND_PERIOD = "meMessageRemindPeriod"; // 打开消息提醒并设置消息提醒的时间段（编辑保存）
		String ME_USER_EXPERIENCE_OPEN = "meUserExperienceOpen"; // 点击用户体验改进计划(打开)进行设置
		String ME_USER_EXPERIENCE_CLOSE = "meUserExperienceClose"; // 点击用户改进体验计划(关闭)进行设置
		String ME_CLICK_NOTICE = "meClickNotice"; // 点击宣传图片
		String ME_CLICK_NOTICE_LIST_DETAILS = "meClickNoticeListDetails"; // 进入宣传界面后点击某个条目进行查看
		String ME_FEEDBACK = "meFeedback"; // 进入反馈界面后点击发送邮件或QQ反馈反馈问题
		String ME_LOCAL_ALL_SELECT = "meLocalFileAllSelect"; // 点击全选按钮来选择所有文件
		String ME_LOCAL_FILE_SHARE = "meLocalFileShare"; // 点击分享文件
		String ME_LOCAL_FILE_DELETE = "meLocalFileDelete"; // 点击删除文件
		String ME_ACCOUNT_EXIT = "meAccountExit"; // 退出账户

		// 消息首页
		String MESSAGE_CLICK_PREVIEW = "messageClickPreview"; // 点击预览按钮跳转到播放界面
		/**
		 * The two duration keys here time playback and live pull-stream separately. The other
		 * message keys each mark a single action.
		 */
		String MESSAGE_SHOW_MSG_DETAIL = "messageShowMsgDetail"; // 显示某条消息的详情
		String MESSAGE_EDIT_DELETE = "messageEditDelete"; // 编辑界面点击删除
		String MESSAGE_EDIT_READED = "messageEditReaded"; // 编辑界面点击已读
		String MESSAGE_PLAYBACK_TIME = "messagePlaybackTime"; // Playback播放时长
		String MESSAGE_PULL_STREAM_TIME = "messagePullStreamTime"; // PullStream视频流播放时长

		// 添加设备
		String ADD_DEVICE_CLICK_CENTER = "addDeviceClickCenter"; // 点击获取动态密码按钮(中)
		/**
		 * The centre button and the top-right button that fetch a dynamic password log under
		 * different keys, which keeps the two placements apart in the counts.
		 */
		String ADD_DEVICE_CLICK_RIGHT_CORNER = "addDeviceClickRightCorner"; // 点击获取动态密码按钮（右上角）
		String ADD_DEVICE_CLICK_DEFAULT_SET = "addDeviceClickDefaultSet"; // 点击恢复默认设置
		String ADD_DEVICE_CLICK_SUMMER_TIME = "addDeviceClickSummerTime"; // 点击夏令时选择
		String ADD_DEVICE_SET_RESERVE_EMAIL = "addDeviceSetReserveEmail"; // 设置预留邮箱并确认保存
		String ADD_DEVICE_SET_TIME_ZONE = "addDeviceSetTimeZone"; // 设置时区并确认保存
		String ADD_DEVICE_CLOSE_TIME_ZONE_PAGE = "addDeviceCloseTimeZonePage"; // 关闭时区设置页面
		String ADD_DEVICE_MANUAL_INPUT_SN = "addDeviceManualInputSN"; // 手动输入SN和定制码
		String ADD_DEVICE_SET_PHONE_WIFI = "addDeviceSetPhoneWifi"; // 设置手机wifi名称和密码并确认保存
		String ADD_DEVICE_NOT_SET_WIFI = "addDeviceNotSetWifi"; // 不设置wifi
		String ADD_DEVICE_SET_DEVICE_WIFI = "addDeviceSetDeviceWifi"; // 设置设备wifi名称和密码并确认保存
		String ADD_DEVICE_RESET_DEVICE_WIFI = "addDeviceResetDeviceWifi"; // 重置设备wifi名称和密码并确认保存
		/**
		 * The four add-device duration keys cover password setup, network configuration, the
		 * binding call and the scan guide, each timed on its own.
		 */
		String ADD_DEVICE_DEVICE_PWD_DURATION = "addDeviceDevicePwdDuration"; // 设置设备密码流程耗时
		String ADD_DEVICE_CONFIG_DEVICE_NET_DURATION = "addDeviceConfigDeviceNetDuration"; // 设备绑定配网成功流程耗时
		String ADD_DEVICE_BINDING_DURATION = "addDeviceBindingDuration"; // 设备绑定调用底层接口耗时
		String ADD_DEVICE_SCAN_CODE_DURATION = "addDeviceScanCodeDuration"; // 扫码引导流程耗时
		String ADD_DEVICE_REMINDER_CANCEL = "addDeivceReminderCancel"; // 确认提醒取消添加
		String ADD_DEVICE_REMINDER_CONFIRM = "addDeviceReminderConfirm"; // 取消确认提醒
		String ADD_DEVICE_CANCEL_ADD = "addDeviceCancelAdd"; // 点击取消按钮取消添加
	}

	/**
	 * 指纹识别
	 * */
	public interface Finferprint {
		/**
		 * All fourteen fingerprint keys have different text, so none of them collides with another
		 * when used as a tag.
		 */
		String CLOSE_FINGERPRINT = "closeFingerprint";
		String OPEN_FINGERPRINT = "openFingerprint";
		String NOT_OPEN_FINGERPRINT = "notOpenFingerprint";
		String VERIFY_FINGERPRINT = "verifyFingerprint";
		String CANCLE_VERIFY_FINGERPRINT = "cancleVerifyFingerprint";
		String UP_TO_MAXIXUM_WRONG_TIMES = "upTpMaxixumWrongTimes";
		String TRY_AGAIN = "tryAgain";
		String SETTING_FINGERPRINT = "settingFingerprint";
		String CHECK_FINGERPRINT_ENROLLED = "checkFingerprintEnrolled";
		String DISMISS_DIALOG = "dismissDialog";
		String GOTO_USE_PWD_LOGIN = "gotoUsePwdLogin";
		String GOTO_ACCOUNT_SAFETY = "gotoAccountSafety";
		String SHOW_SETTING_ACCOUNT_TIP = "showSettingAccountTip";
		String I_KNOW = "iKnow";

	}

}
