/*
 * Static helpers shared by the app's screens: dp conversion, one reused toast, click debouncing,
 * view dimming, directory creation and deletion, bitmap saving, and product-dependent
 * configuration. Several methods take a fragment, read its hosting activity and call that
 * activity's menu methods. The toast, the last click and tap times, the product type and the alarm
 * channel ids are mutable statics shared by every caller, with no synchronization. initAppConfig
 * creates the snapshot video directory and then configures OEMMoudle. loadMenuItems filters the
 * menu entries it parses from a raw XML resource against getAlarmChannelIds.
 */
package com.mm.android.direct.commonmodule.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.support.v4.app.Fragment;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.cloud.nosaas.oem.OEMMoudle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.qseeplus.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils3 {

	/**
	 * Time in milliseconds of the last click that isFastClick accepted. Rejected clicks do not
	 * update it, so a burst of clicks is measured from the first accepted one.
	 */
	private static long lastClickTime;

	/**
	 * One Toast shared by both showToast methods. It is built from the first activity that asks;
	 * later calls only change its text.
	 */
	private static Toast toast;

	/**
	 * Holds "plus" once getProductType has run, and null before that.
	 */
	private static String productType;

	/**
	 * Array last chosen by getAlarmChannelIds, which is also its return value.
	 */
	private static String[] alarmChannelIds;

	/**
	 * Used by isFastTap. Unlike lastClickTime, it is updated on every tap, fast or not.
	 */
	private static long lastTapTime;

	public static String usernamePrefix = "username=";
	
	/**
	 * dp to px
	 * 
	 * @param context
	 * @param dp
	 * @return
	 */
	public static int dipToPx(Context context, float dp) {
		// A null context yields 0 instead of throwing.
		if (context == null) {
			return 0;
		}
		// Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.5, 3dp gives
		// 4.5 + 0.5 = 5.0, so 5; 10dp gives 15.5, so 15.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/***
	 * 获取布局
	 * 
	 * @param activity
	 * @return
	 */
	public static View getContentView(Activity activity) {
		// The first child of the content frame is the root view given to setContentView.
		// ViewGroup.getChildAt returns null if nothing has been set.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * 获得产品类型：Plus or Lite
	 * 
	 * @param context
	 * @return
	 */
	public static String getProductType(Context context) {
		// 当前产品类型固定为 "Plus"
		if ("Plus".equals("Plus") || "EasyViewerPlus".equals("Plus")) {
			// Both sides are literals, so this first condition is always true and the method
			// always returns "plus". The lite branch is never reached.
			productType = "plus";
		} else if ("Lite".equals("Plus") || "EasyViewerLite".equals("Plus")) {
			productType = "lite";
		}
		return productType;
	}

	/**
	 * 单例吐司
	 */
	public static void showToast(final Activity activity, final int resId) {
		// Posted to the UI thread because a Toast must be created and shown there, while callers
		// may be on any thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The toast is created only once; setText then replaces its message, so rapid
				// calls update one toast instead of queueing several.
				if (toast == null) {
					toast = Toast.makeText(activity, resId, Toast.LENGTH_SHORT);
				}
				toast.setText(resId);
				toast.show();
			}
		});
	}

	/**
	 * 单例吐司
	 */
	public static void showToastMessage(final Activity activity, final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
				}
				toast.setText(msg);
				toast.show();
			}
		});
	}

	/**
	 * 后退按键
	 * 
	 * @param fragment
	 */
	public static void handleBackPressed(Fragment fragment) {
		Activity activity = fragment.getActivity();

		// The main activity goes back to its home view and the method returns. A door activity
		// shows its menu hint. Any other host does nothing.
		if (activity instanceof CCTVMainActivity) {
			CCTVMainActivity mainActivity = (CCTVMainActivity) activity;
			mainActivity.showHomeView();
			return;
		}

		if (activity instanceof DoorActivity) {
			DoorActivity mainActivity = (DoorActivity) activity;
			mainActivity.showMenuHint();
		}
	}

	/**
	 * 设置状态
	 * 
	 * @param fragment
	 * @param cctv
	 */
	public static void setCctvMode(Fragment fragment, boolean cctv) {
		// The fragment must be attached to a CCTVMainActivity; any other host makes this cast
		// throw ClassCastException.
		final CCTVMainActivity activity = (CCTVMainActivity) fragment.getActivity();
		activity.toggleSideMenu(cctv);
	}

	/**
	 * 设置可点击效果
	 * 
	 * @param view
	 * @param status
	 */
	public static void setViewEnabledWithFade(View view, boolean status) {
		// Enabling clears the dimming animation. Disabling applies a zero-length alpha animation
		// to half opacity with fill-after, so the view stays dimmed until clearAnimation runs.
		if (status) {
			view.setEnabled(status);
			view.clearAnimation();
		} else {
			Animation animation = new AlphaAnimation(1.0f, 0.5f);
			animation.setDuration(0);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			animation.setFillEnabled(true);
			animation.setFillAfter(true);
			view.startAnimation(animation);
			view.setEnabled(status);
		}
	}

	/**
	 * 设置View的状态
	 * 
	 * @param status
	 * @param views
	 */
	public static void setViewsSelected(boolean status, View... views) {
		for (View view : views) {
			view.setSelected(status);
		}
	}

	/**
	 * 快速点击判断
	 * 
	 * @Title: isFastClick
	 * @Description: 快速点击判断
	 * @return
	 */
	public static boolean isFastClick() {
		// 500 ms window. With lastClickTime at 1000, a click at 1300 is fast and not recorded; a
		// click at 1600 is 600 ms later, so it is accepted and stored. The initial value is 0, so
		// the first click is always accepted.
		long timeD = 500;
		long time = System.currentTimeMillis();
		if (time - lastClickTime < timeD) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/***
	 * 保存图片到本地
	 * 
	 * @param b
	 * @param fileName
	 * @return
	 */
	public static boolean saveBitmap(Bitmap b, String fileName) {
		boolean ret = false;
		// Saving only happens while external storage is mounted. Otherwise the method returns
		// false without touching the file.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			FileOutputStream fos = null;
			File file = null;
			// The parent path is everything up to and including the last slash: "/sdcard/a/b.jpg"
			// gives "/sdcard/a/". A name with no slash gives "", for which createDirectories
			// returns false.
			try {
				// 先创建父目录
				createDirectories(null, fileName.substring(0, fileName.lastIndexOf('/') + 1));
				file = new File(fileName);
				fos = new FileOutputStream(file);
				if (null != fos) {
					// Quality 100 JPEG. If the bitmap is null or compression fails, the file just
					// opened is deleted so no empty or partial file remains.
					if (b != null && b.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
						ret = true;
					} else {
						if (file != null)
							file.delete();
					}
				}
			} catch (FileNotFoundException e) {
				if (file != null)
					file.delete();
				e.printStackTrace();
			} catch (Exception e) {
				if (file != null)
					file.delete();
				e.printStackTrace();
			} finally {
				try {
					// The stream is closed in every outcome. A close error is only printed and
					// does not change ret.
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * 创建多级目录
	 * 
	 * @param preFile
	 * @param subDirs
	 * @return
	 */
	public static boolean createDirectories(File preFile, String subDirs) {
		// Only names followed by a slash become directories: "a/b/c" creates a and a/b, but not c.
		// Input with no slash creates nothing.
		int firstIndex = subDirs.indexOf("/");
		if (firstIndex == -1) {
			return false;
		}

		// One leading slash makes the first name a directory of the root.
		String root = "";
		// One leading slash is stripped and kept as the root. "/sdcard/x/" creates "/sdcard", then
		// recurses with that File and "x/".
		if (firstIndex == 0) {
			subDirs = subDirs.substring(firstIndex + 1, subDirs.length());
			firstIndex = subDirs.indexOf("/");
			root = "/";
		}
		String directoryName = subDirs.substring(0, firstIndex);
		File currentFile = null;

		if (preFile == null) {
			currentFile = new File(root + directoryName);
		} else {
			currentFile = new File(preFile.getPath() + "/" + directoryName);
		}
		if (!currentFile.exists()) {
			// Existing directories are reused. Only a failed mkdir at this level returns false.
			if (!currentFile.mkdir()) {
				return false;
			}
		}
		// Recurses while text remains after this slash; a trailing slash ends it, so "x/" stops
		// after creating x.
		if (firstIndex < (subDirs.length() - 1)) {
			createDirectories(currentFile, subDirs.substring(firstIndex + 1, subDirs.length()));
		}
		return true;
	}

	/**
	 * 判断设备名称是否是特殊字符
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isLegalFileName(String str) {
		// One occurrence of any listed ASCII or full-width punctuation mark anywhere in the string
		// makes it illegal, because find scans the whole input. An empty string is legal.
		String regEx = "[`~!@#$%^&*+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return !m.find();
	}

	/***
	 * 获取产品的名称
	 * 
	 * @param activity
	 * @return
	 */
	public static int getAppNameResId(Context activity) {
		// Literal comparisons: only the second branch matches, so this always returns the
		// gDMSSPlus string id.
		int appName = 0;
		if ("Lite".equals("Plus")) {
			appName = R.string.gDMSSLite;
		} else if ("Plus".equals("Plus")) {
			appName = R.string.gDMSSPlus;
		} else if ("EasyViewerLite".equals("Plus")) {
			appName = R.string.EasyviewerLite;
		} else if ("EasyViewerPlus".equals("Plus")) {
			appName = R.string.EasyViewerPro;
		}
		return appName;
	}

	public static String getUsernamePrefix() {
		return usernamePrefix;
	}

	public static void setDoorMode(Fragment fragment, boolean b) {
		// The fragment must be hosted by a DoorActivity, or this cast throws.
		DoorActivity dooractivity = (DoorActivity) fragment.getActivity();
		dooractivity.toggleResideMenu(b);
	}

	/**
	 * 判断侧边栏状态
	 * 
	 * @param fragment
	 * @return
	 */
	public static boolean isCctvStateOn(Fragment fragment) {
		Activity activity = fragment.getActivity();
		// Reports the side menu state only for the main activity host; any other host gives false.
		if (activity instanceof CCTVMainActivity) {
			CCTVMainActivity cctvActivity = (CCTVMainActivity) activity;
			return cctvActivity.isSideMenuOpen();
		}
		return false;
	}

	/**
	 * 删除文件或目录
	 * 
	 * @param filePath
	 * @return
	 */
	public static boolean deleteFileOrDir(String filePath) {
		File dirFile = new File(filePath);
		// A missing path returns false. Files go to deleteFile; directories are emptied
		// recursively, then removed.
		if (!dirFile.exists()) {
			return false;
		}
		if (dirFile.isFile()) {
			return deleteFile(filePath);
		} else {
			return deleteDirectory(filePath);
		}
	}

	public static String getCctvFeatureList() {
		StringBuilder sb = new StringBuilder();
		// The condition is always true, so the full list is returned, comma-separated with no
		// trailing comma.
		if ("Plus".equals("Plus") || "EasyViewerPlus".equals("Plus")
				|| "Lite".equals("Plus") || "EasyViewerLite".equals("Plus")) {
			sb.append("SmartTrack,");
			sb.append("PTZ,");
			sb.append("Zoom,");
			sb.append("Focus,");
			sb.append("Rotate,");
			sb.append("Playback,");
			sb.append("FishEye,");
			sb.append("ColorSetting,");
			sb.append("AlarmOut,");
			sb.append("NetAdapt,");
			sb.append("Wiper,");
			sb.append("LightSound");
		}
		return sb.toString();
	}

	public static boolean isDoorAlarmEnabled(Fragment fragment) {
		Activity activity = fragment.getActivity();
		// Reports the door activity's reside menu state; any other host gives false.
		if (activity instanceof DoorActivity) {
			DoorActivity dooractivity = (DoorActivity) activity;
			return dooractivity.isResideMenuOpen();
		}
		return false;
	}

	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		// Returns false for directories and missing paths; otherwise returns the result of
		// File.delete.
		if (file.isFile() && file.exists()) {
			return file.delete();

		}
		return false;
	}

	public static String[] getAlarmChannelIds(Context mContext) {
		// Only this first branch can run, since the other conditions compare unequal literals. Its
		// two arrays differ only in "10", which is left out when OEMMoudle reports door alarms as
		// enabled; configOem sets that flag.
		if ("Plus".equals("Plus")) {
			String[] ids;
			if (OEMMoudle.instance().isEnableDoorAlarm())
				ids = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "101", "102", "-1", "-2", "-3", "-4"};
			else
				ids = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9","10", "101", "102", "-1", "-2", "-3", "-4"};
			alarmChannelIds = ids;
		} else if ("EasyViewerPlus".equals("Plus")) {
			String[] ids;
			if (OEMMoudle.instance().isEnableDoorAlarm())
				ids = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "101", "102", "-1", "-2" };
			else {
				ids = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9","10", "101", "102", "-1", "-2" };
			}
			alarmChannelIds = ids;
		} else if ("Lite".equals("Plus")) {
			String[] ids;
			if (OEMMoudle.instance().isEnableDoorAlarm())
				ids = new String[] { "1", "2", "3", "4", "6", "8", "9", "101", "102", "-1", "-2", "-3", "-4" };
			else
				ids = new String[] { "1", "2", "3", "4", "6", "8", "9","10", "101", "102", "-1", "-2", "-3", "-4" };
			alarmChannelIds = ids;
		} else if ("EasyViewerLite".equals("Plus")) {
			String[] ids;
			if (OEMMoudle.instance().isEnableDoorAlarm())
				ids = new String[] { "1", "2", "3", "4", "6", "8", "9", "101", "102", "-1", "-2" };
			else {
				ids = new String[] { "1", "2", "3", "4", "6", "8", "9","10", "101", "102", "-1", "-2" };
			}
			alarmChannelIds = ids;
		}
		return alarmChannelIds;
	}

	/**
	 * The first block always runs. The package-name literal comparison below is also always true,
	 * so the builder is replaced and the result is "IVS,CamMasking,AudioDetect,HddAlarm," with a
	 * trailing comma.
	 */
	public static String getDoorFeatureList() {
		StringBuilder sb = new StringBuilder();
		if ("Plus".equals("Plus") || "EasyViewerPlus".equals("Plus")
				|| "Lite".equals("Plus") || "EasyViewerLite".equals("Plus")) {
			sb.append("IVS,");
			sb.append("ThermalImage,");
			sb.append("CamMasking,");
			sb.append("Defocus,");
			sb.append("FaceDetect,");
			sb.append("AudioDetect,");
			sb.append("HddAlarm,");
			sb.append("VoltageTest,");
			sb.append("NetworkAlarm,");
			sb.append("SensorAlarm,");
			sb.append("LowPowerAlarm,");
		}
		if("com.mm.android.direct.qseeplus".equals("com.mm.android.direct.qseeplus")){
			sb = new StringBuilder();
			sb.append("IVS,");
			sb.append("CamMasking,");
			sb.append("AudioDetect,");
			sb.append("HddAlarm,");
		}
		return sb.toString();
	}

	public static void initAppConfig(Context context) {
		// The snapshot video path under external storage. Its directories are created before
		// configOem runs.
		String video_path = Environment.getExternalStorageDirectory().getPath() + "/snapshot/video/";
		
		createDirectories(null, video_path);
		configOem(context);
	}

	public static void refreshAlarmFragment(Fragment fragment) {
		Activity activity = fragment.getActivity();
		// Only an AlarmActivity host has its left menu toggled; other hosts are ignored.
		if(activity instanceof AlarmActivity){
			AlarmActivity alarmActivity = (AlarmActivity) activity;
			alarmActivity.toggleLeftMenu();
		}
	}

	/**
	 * 清空目录
	 * 
	 * @param dirPath
	 * @return
	 */
	public static boolean clearDirectory(String dirPath) {
		boolean flag = true;
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		File dirFile = new File(dirPath);
		if (!dirFile.exists()) {
			return false;
		}
		if (!dirFile.isDirectory()) {
			return false;
		}
		// listFiles returns null on an I/O error; that case is treated as an empty directory, so
		// the method returns true.
		File[] files = dirFile.listFiles();
		if (files != null) {
			// Stops at the first failed entry and returns false. Entries already deleted stay
			// deleted, and the directory itself is always kept.
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					flag = deleteFile(files[i].getAbsolutePath());
					if (!flag)
						break;
				} else {
					flag = deleteDirectory(files[i].getAbsolutePath());
					if (!flag)
						break;
				}
			}
		}
		if (!flag)
			return false;
		return true;
	}

	/**
	 * Identity settings and the door-alarm flag are set first, then the OS-version flag, then the
	 * cloud-account flag read from the first selected country.
	 */
	public static void configOem(Context context) {
		OEMMoudle.instance().setSenderID("YOUR_SENDER_ID");
		OEMMoudle.instance().setApiKey("YOUR_API_KEY");
		OEMMoudle.instance().setIdentifier("DH");
		OEMMoudle.instance().setIsIdentifier("false");
		//门磁报警
		OEMMoudle.instance().setEnableDoorAlarm(true);

		if ("Lite".equals("Plus")) {
			OEMMoudle.instance().setIsOSVersion("false");
		} else if ("Plus".equals("Plus")) {
			// The package literal equals itself, so this path always sets the OS-version flag to
			// "true".
			if ("com.mm.android.direct.qseeplus".equals("com.mm.android.direct.qseeplus")) {
				OEMMoudle.instance().setIsOSVersion("true");
			} else
				OEMMoudle.instance().setIsOSVersion("false");
		} else if ("EasyViewerLite".equals("Plus") ||
				"EasyViewerPlus".equals("Plus")) {
			OEMMoudle.instance().setIsOSVersion("true");
		}
		//主页面是否有云账号的入口
		String countryCode = PreferenceHelper.getFirstSelectCountry(context);
		// The package literal comparison is always true, so the cloud-account entry is always
		// turned off. The CA/US country check matters only if that comparison changes.
		if ((countryCode != null && (countryCode.equals("CA") 
			|| countryCode.equals("US"))) || 
			"EasyViewerPlus".equals("Plus") || 
			"EasyViewerLite".equals("Plus") || 
			"com.mm.android.direct.qseeplus".equals("com.mm.android.direct.qseeplus"))
			OEMMoudle.instance().setNeedCloudAccount(false);
		else
			OEMMoudle.instance().setNeedCloudAccount(true);
		
	}

	public static boolean hasEnoughStorage() {
		 File path = Environment.getExternalStorageDirectory(); 
		    StatFs stat = new StatFs(path.getPath()); 
		    long blockSize = stat.getBlockSize(); 
		    long availableBlocks = stat.getAvailableBlocks(); 
		    // Free bytes = block size × available blocks; blockSize is a long, so the product is
		    // computed in long. The limit 30 * 1024 * 1024 = 31,457,280 bytes fits in int, and
		    // only space strictly above it counts.
		    long availableSize = blockSize * availableBlocks;
		if (availableSize > 30 * 1024 * 1024)
			return true;
		return false;
	}

	/**
	 * 删除目录(包括：目录里的所有文件)
	 * 
	 * @param dirPath
	 * @return
	 */
	private static boolean deleteDirectory(String dirPath) {
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		File dirFile = new File(dirPath);
		// File.delete cannot remove a non-empty directory, so the contents are cleared first.
		// clearDirectory calls back here for each subdirectory, making the deletion depth-first.
		if (!clearDirectory(dirPath)) {
			return false;
		}
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 创建淡出动画效果
	 * 
	 * @return
	 */
	public static Animation createFadeAnimation() {
		// The same half-opacity dim as setViewEnabledWithFade, but over 100 ms; the caller starts
		// it.
		Animation animation = new AlphaAnimation(1.0f, 0.5f);
		animation.setDuration(100);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		return animation;
	}

	public static String getAppName(Context mContext) {
		String uMengAppKey = "";
		try {
			PackageManager packageManager = mContext.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA);
			// Reads the "app_name" entry from the manifest meta-data. Returns "" if the package
			// lookup throws NameNotFoundException.
			uMengAppKey = applicationInfo.metaData.getString("app_name");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return uMengAppKey;
	}

	public static String getVersionName(Context mContext) {
		try {
			String pkName = mContext.getPackageName();
			String versionName = mContext.getPackageManager().getPackageInfo(pkName, 0).versionName;
			return versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Fixed fallback string used when the package lookup fails.
		return "2.60";
	}

	public static List<Map<String, Object>> loadMenuItems(final Context context) {
		// One item map is shared by all the child listeners and refilled for each <item>. It is
		// never cleared, so an item missing a child keeps the previous item's value for that key.
		final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		final Map<String, Object> item = new HashMap<String, Object>();
		final String[] channelIds = CommonUtils3.getAlarmChannelIds(context.getApplicationContext());

		RootElement root = new RootElement("items");
		Element menuItem = root.getChild("item");

		menuItem.setEndElementListener(new EndElementListener() {
			public void end() {
				boolean isChannelExist = false;
				if (channelIds != null) {
					for (int i = 0; i < channelIds.length; i++) {
						// The id is stored as an Integer, so it is compared through toString: 101
						// matches "101". A null channel list accepts every item.
						if (channelIds[i].equals(item.get("id").toString())) {
							isChannelExist = true;
							break;
						}
					}
					if (isChannelExist) {
						// A copy is added because the map is reused; adding item itself would make
						// every entry the same map holding the last item's data.
						items.add(new HashMap<String, Object>(item));
					}
				}else{
					items.add(new HashMap<String, Object>(item));
				}
			}
		});

		Element itemImage = menuItem.getChild("image");
		itemImage.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// With a null type, body must carry the type itself, as in "drawable/name".
				// getIdentifier returns 0 if the resource is not found.
				int img = context.getResources().getIdentifier(body, null, (context.getPackageName()));
				item.put("image", img);
			}
		});

		Element itemName = menuItem.getChild("title");
		itemName.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				int strRes = context.getResources().getIdentifier(body, null, (context.getPackageName()));
				String title = context.getString(strRes);
				item.put("title", title);

			}
		});

		Element itemId = menuItem.getChild("id");
		itemId.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// parseInt throws on non-numeric text. That exception ends up wrapped by the catch
				// below.
				item.put("id", Integer.parseInt(body));
			}
		});
		try {
			// Any parse or listener error is rethrown as an unchecked RuntimeException.
			Xml.parse(context.getResources().openRawResource(R.raw.menu_listitems), Xml.Encoding.UTF_8,
					root.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return items;
	}

	public static boolean isFastTap() {
		long timeD = 500;
		long time = System.currentTimeMillis();
		// Records every tap, unlike isFastClick. With lastTapTime at 1000, taps at 1400 and 1800
		// are both fast, each only 400 ms after the previous one; a tap at 2400 is normal.
		if (time - lastTapTime < timeD) {
			lastTapTime = time;
			LogHelper.d("fast", "快速点击", null);
			return true;
		}
		LogHelper.d("fast", "正常点击", null);
		lastTapTime = time;
		return false;
	}

	/**
	 * This and the methods below forward unchanged to the helpers above.
	 */
	public static String getAppType(Context context) {
		return getProductType(context);
	}

	public static void initActivity(Activity activity) {
		initAppConfig(activity);
	}

	public static int dip2px(Activity activity, float dp) {
		return dipToPx(activity, dp);
	}

	public static boolean deleteDir(String path) {
		return deleteFileOrDir(path);
	}

	public static void goBack(Fragment fragment) {
		handleBackPressed(fragment);
	}

	public static void onTitleLeftClick(Fragment fragment) {
		handleBackPressed(fragment);
	}
}
