/*
 * Sets up the process before any screen runs. Native libraries load when the class loads. onCreate
 * then brings up crypto, routing, Firebase, the device database, the name-solution service, image
 * loading, network listening, logging (controlled by the "openLog" preference), network SDK
 * timings, device policies and cloud access, in that order. Login flags are reset to false on
 * every process start. An activity lifecycle callback counts visible activities so that a return
 * from background can show the password dialog. EventBus query events flip two completion flags,
 * and P2P policy callbacks are saved to the DAO and applied to the name-solution service.
 */
package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cloud.nosaas.oem.ConfigParser;
import com.cloud.nosaas.oem.OEMMoudle;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_PARAM;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.mm.Component.Log.Logger;
import com.mm.Component.NameSolution.IDHP2PMonitor;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cloud.CloudManager;
import com.mm.android.direct.cloud.util.CloudServiceUtil;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.FileUtils;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.gdmssphone.view.DialogActivity;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.DeviceQueryEvent;
import com.mm.android.mobilecommon.eventbus.event.QueryOverEvent;
import com.mm.android.session.AppSession;
import com.mm.common.util.CryptoUtil2;
import com.mm.common.util.NetUtils;
import com.mm.push.login.PreLoginDeviceManager;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.device.DeviceDatabase;
import com.mm.device.DeviceStrategyDao;
import com.mm.device.StrategyEntity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered as the name-solution P2P monitor late in onCreate. gApplication is assigned only in
 * onCreate, so getInstance returns null before that point.
 */
public class MyApplication extends Application implements IDHP2PMonitor {

    /**
     * Goes up in onActivityStarted and down in onActivityStopped. Zero means no activity is
     * visible, so a start seen at zero is treated as coming back from background.
     */
    private int startedActivityCount = 0;
    /**
     * Keeps the very first activity start of the process from opening the password dialog. It is
     * cleared by the first start that does not open it.
     */
    private boolean isFirstStart = true;
    /**
     * Static, so it is shared by the whole process. Only setCurrentActivity writes it.
     */
    private static Activity currentActivity;
    /**
     * Filled by addActivity, walked by finishAllActivities and pruned in onActivityDestroyed.
     * Activities that never called addActivity are not tracked.
     */
    private List<Activity> activityList = new ArrayList<>();
    /**
     * This class never writes either state map. Callers fill them through the getters, which
     * return the live map rather than a copy.
     */
    private Map<String, Boolean> cloudStateMap = new HashMap<>();
    private Map<String, Boolean> listStateMap = new HashMap<>();
    /**
     * Set only through the setters, which onMessageEvent drives from QueryOverEvent and
     * DeviceQueryEvent codes.
     */
    private boolean deviceCloudQueryOver = false;
    private boolean deviceListQueryOver = false;
    private static MyApplication gApplication;
    public boolean isReady = false;
    /**
     * Same nested shape as streamTable, but a plain HashMap. Only the Hashtable synchronizes its
     * own methods, and the inner HashMaps are unsynchronized in both.
     */
    private HashMap<String, HashMap<Integer, P2PReport>> streamMap = new HashMap();
    private Hashtable<String, HashMap<Integer, P2PReport>> streamTable = new Hashtable();
    public static boolean isDebugBuild;
    public static boolean isNetworkSdkEnabled = true;

    public DialogActivity dialogActivity;


    static {
        // Android版本小于4.4，需要加载下面的库
        if (Build.VERSION.SDK_INT < 19) {
            // Below API 19 these four libraries are loaded first, ahead of the common set.
            System.loadLibrary("ToUProxy");
            System.loadLibrary("netsdk");
            System.loadLibrary("configsdk");
            System.loadLibrary("jninetsdk");
        }
        // 初始化库文件
        System.loadLibrary("gnustl_shared");
        // All loads run once, at class initialisation, before attachBaseContext and onCreate. A
        // missing library throws UnsatisfiedLinkError here and stops the class from loading.
        System.loadLibrary("Log");
        System.loadLibrary("StreamParser");
        System.loadLibrary("StreamPackage");
        System.loadLibrary("StreamConvertor");
        System.loadLibrary("ConvertInterface");
        System.loadLibrary("AudioPairSDK");
        System.loadLibrary("LoginEXComponent");
        // 加密库
        System.loadLibrary("CryptComponent");
    }

    /**
     * Returns null until onCreate assigns gApplication. initImageLoader depends on this, so it
     * must stay after that assignment.
     */
    public static MyApplication getInstance() {

        return gApplication;
    }


    /**
     * 初始化ImageLoader库
     */
    private void initImageLoader() {
        // Disk cache file names are MD5 hashes of the image URI. The memory cache is 3*1024*1024 =
        // 3,145,728 bytes, and queued loads run first in, first out.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getInstance())
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .threadPriority(5)
                .memoryCacheSize(3 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered on the application context for the life of the process. Of
        // the three actions, it acts only on CONNECTIVITY_ACTION.
        registerReceiver(new NetworkChangeForAppReceiver(), filter);
    }

    /**
     * Firebase options are built from the OEM module's API key and sender ID. initializeApp
     * creates the default app, and calling it a second time in the same process throws
     * IllegalStateException.
     */
    private void initFirebase() {
        FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
        builder.setApiKey(OEMMoudle.instance().getApiKey());
        builder.setGcmSenderId(OEMMoudle.instance().getSenderID());//这是FCM
        FirebaseApp.initializeApp(this, builder.build());
    }

    private void initArouter() {
        // openLog and openDebug come before init, and logging and debug are enabled
        // unconditionally.
        ARouter.openLog();     // 打印日志
        ARouter.openDebug();   // 开启调试模式
        // Library routes are registered before ARouter.init and app routes after it. Keep that
        // order when adding routes.
        AppRoutes.registerLibrary();
        ARouter.init(this);
        AppRoutes.register();
    }

    /**
     * Returns early when external storage is not mounted. For a package "a.b.app" the path becomes
     * <external>/app_log/app, using the text after the last dot twice, with a 4 MB size limit per
     * file.
     */
    private void initLogFile() {
        String SDPath = "";
        String sdState = Environment.getExternalStorageState();
        if (true != sdState.equals(Environment.MEDIA_MOUNTED)) // 没有安装SD卡
        {
            LogHelper.d("gdmss", "Not mount SD card!", null);
            return;
        } else {
            if (true == sdState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) // 只读权限
            {
                LogHelper.d("gdmss", "Not allow write SD card!", null);
                return;
            }
        }
        String str = getPackageName();
        SDPath += Environment.getExternalStorageDirectory() + "/" + str.substring(str.lastIndexOf(".") + 1) + "_log/" + str.substring(str.lastIndexOf(".") + 1);
        Log.i("info", "file=" + SDPath);
        Logger.setLogFile(SDPath, 4 * 1024 * 1024, 1);
    }

    /**
     * Pushes every stored per-serial strategy into the name-solution service at startup. After
     * that, onGetPolicy keeps the DAO and the service in step.
     */
    private void initDevicePolicies() {
        List<StrategyEntity> entities = DeviceStrategyDao.getInstance().getStrategies();
        for (int i = 0; i < entities.size(); i++) {
            INameSolution.instance().setDevicePolicy(entities.get(i).getSn(), entities.get(i).getStrategy());
            LogHelper.i("nxw_set", "sn:" + entities.get(i).getSn() + "strategy:" + entities.get(i).getStrategy(), null);
        }
    }


    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void setDeviceCloudQueryOver(boolean flag) {
        deviceCloudQueryOver = flag;

    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Null activities are skipped.
     */
    public void addActivity(Activity activity) {
        if (null != activityList && null != activity) {
            activityList.add(activity);
        }

    }

    public void setDeviceListQueryOver(boolean flag) {
        deviceListQueryOver = flag;
    }

    /**
     * Calls finish on each tracked activity but does not empty the list itself. Entries leave the
     * list as each onActivityDestroyed callback arrives.
     */
    public void finishAllActivities() {
        if (null != activityList) {
            for (Activity each : activityList) {
                if (null != each) {
                    each.finish();

                }
            }
        }
    }

    public Hashtable<String, HashMap<Integer, P2PReport>> getStreamTable() {
        return streamTable;
    }

    public HashMap<String, HashMap<Integer, P2PReport>> getStreamMap() {
        return streamMap;
    }

    public Map<String, Boolean> getCloudStateMap() {
        return cloudStateMap;
    }

    public Map<String, Boolean> getListStateMap() {
        return listStateMap;
    }

    public boolean getDeviceCloudQueryOver() {
        return deviceCloudQueryOver;
    }

    public boolean getDeviceListQueryOver() {
        return deviceListQueryOver;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run right after super.attachBaseContext and before any class from a secondary dex
        // file is used, because onCreate has not run yet at this point.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crypto is initialised first, ahead of the session, config and database setup that
        // follow.
        CryptoUtil2.getInstance().init(this);
        // From here on, getInstance returns this object.
        gApplication = this;
        AppSession.init(this);
        CommonUtils3.initAppConfig(this);
        initArouter();
        initFirebase();
        EventBus.getDefault().register(this);
        // The database gets its context, is opened, is initialised for the phone platform, then is
        // closed again. The context must be set before openDatabase.
        DeviceDatabase.getInstance().setContext(getApplicationContext());  //先开启数据库
        DeviceDatabase.getInstance().openDatabase();
        DeviceDatabase.getInstance().initialize(this, DeviceDatabase.Platform.PHONE);
        DeviceDatabase.getInstance().close();
        // Called only to create the name-solution singleton before DeviceLoginHelper and the later
        // policy calls use it.
        INameSolution.instance();
        DeviceLoginHelper.getInstance().initialize(gApplication);
        initImageLoader();
        registerNetworkReceiver();

        SharedPreferences sharedPreferences = this.getSharedPreferences("dss_config",
                Context.MODE_PRIVATE);
        // Logging is off unless the "openLog" key in "dss_config" is true. When on, a log file is
        // set up and LogHelper saves to <external>/log/.
        if (sharedPreferences.getBoolean("openLog", false)) {
            // 日志打开
            initLogFile();
            LogHelper.setLogSavePath(Environment.getExternalStorageDirectory().getPath() + "/log/");

            // 设置LOG日志过滤标签
            Logger.setLogLevel(5, ""); // 打印LOG日志
            // The filter list holds a single tag, "startRealPlay".
            ArrayList<String> filterTagList = new ArrayList<>();
            filterTagList.add("startRealPlay");
            LogHelper.setFilterTagList(filterTagList);

            LogHelper.setLogMode(true, true, true);
        } else {
            // With logging off, the Logger level is set to 0 and all three LogHelper modes are
            // disabled.
            Logger.setLogLevel(0, "");
            LogHelper.setLogMode(false, false, false);

        }

        INetSDK.SetOptimizeMode(1, null);
        // Timing and network-type values are handed to INetSDK once, at startup, before any device
        // login starts here.
        NET_PARAM netParam = new NET_PARAM();
        netParam.nWaittime = 10000;
        netParam.nConnectTime = 3000;
        netParam.nSubConnectSpaceTime = 50;
        netParam.nGetConnInfoTime = 10000;
        netParam.byNetType = 1;
        INetSDK.SetNetworkParam(netParam);

        // Both login flags start false in every new process. SplashActivity sets the login state
        // back to true just before it opens MainActivity. commit writes the preference
        // synchronously.
        PreferenceHelper.setLoginState(getApplicationContext(), false);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("ddnsLogined", false);
        editor.commit();

        String firstSelectCountry = PreferenceHelper.getFirstSelectCountry(this);
        // An empty stored country means none has been chosen yet, and then no TCP relay is
        // configured.
        if (!"".equals(firstSelectCountry)) {
            INameSolution.instance().setTcpRelayInfo("strategy.easy4ipcloud.com:443", firstSelectCountry);
        }
        // Stored policies are applied, then pre-login devices are loaded. The pre-login service
        // starts only if a network is available at this moment.
        initDevicePolicies();
        PreLoginDeviceManager.getInstance().loadPreLoginDevices();
        if (NetUtils.isNetworkAvailable(getApplicationContext())) {
            INameSolution.instance().startPreLoginService(5);
        }
        // Once registered, onGetPolicy and onP2PFinish receive the service's callbacks.
        INameSolution.instance().setP2PMonitor(this);

        CloudServiceUtil.init(this);
        // The config XML is parsed before CloudManager.init.
        ConfigParser.parseConfigXml(this);
        CloudManager.getInstance().init(this);

        // The certificate is copied from assets into the cache directory. CloudManager gets its
        // path only when that copy succeeds.
        if (FileUtils.copyAssetToFile(this, "easy4ip_certificate.pem", this.getCacheDir().getPath())) {
            CloudManager.getInstance().setCertificatePath(this.getCacheDir().getPath() + "/easy4ip_certificate.pem");
        }
        // Started here and stopped in onTerminate.
        VKAttachManager.getInstance().start(getApplicationContext());


        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                String password;
                boolean isAes;
                // 应用从后台回到前台时，如开启了密码保护则弹出密码验证
                if (startedActivityCount == 0 && !isFirstStart && !(activity instanceof SplashActivity)) {
                    // This branch runs only when no activity was visible, the process has started
                    // before, and the activity is not SplashActivity, which runs its own lock
                    // check. It reads the same "dss_password" keys that SplashActivity reads.
                    SharedPreferences sharedPreferences = getSharedPreferences("dss_password",
                            Context.MODE_PRIVATE);
                    password = sharedPreferences.getString("password", null);
                    isAes = sharedPreferences.getBoolean("isAes", false);
                    int result = sharedPreferences.getInt("isOpen", 0);
                    // An "isOpen" value of 1 means protection is on. The dialog opens 500 ms later
                    // on the main looper and carries "flag" true, which SplashActivity's request
                    // leaves out.
                    if (result == 1) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.putExtra("type", 1);
                                intent.putExtra("password", password);
                                intent.putExtra("isAes", isAes);
                                intent.putExtra("flag", true);
                                intent.setClass(getApplicationContext(),
                                        DialogActivity.class);
                                activity.startActivity(intent);
                            }
                        }, 500);
                    }
                } else {
                    // Any start not treated as a return from background clears the first-start
                    // guard, including starts while other activities are already visible.
                    isFirstStart = false;
                }
                // The count is raised after the check, so the check sees the count as it was
                // before this activity started.
                startedActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removing an activity that was never added has no effect.
                activityList.remove(activity);
            }
        });
    }

    @Override
    public void onP2PFinish(final String sn, final String ip, final int port, String session, int p2pType, int b, int errorNumber, long startTime, long endTime) {
    }

    /**
     * The strategy is saved before it is applied, so initDevicePolicies restores it on the next
     * launch.
     */
    @Override
    public void onGetPolicy(String sn, int strategy) {
        LogHelper.i("nxw", "policy getsn:" + sn + "strategy:" + strategy, null);
        DeviceStrategyDao.getInstance().saveStrategy(sn, strategy);
        INameSolution.instance().setDevicePolicy(sn, strategy);
    }

    /**
     * Runs on the main thread. Codes other than the two listed for each event type leave the flags
     * unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {

        if (event instanceof QueryOverEvent) {
            LogHelper.d("blue", "QueryDeviceCloudStateEvent", null);
            QueryOverEvent event1 = (QueryOverEvent) event;
            if ("CODE_QUERY_ING".equals(event1.getCode())) {
                LogHelper.d("blue", "QueryDeviceCloudStateEvent false", null);
                setDeviceCloudQueryOver(false);
            } else if ("CODE_QUERY_OVER".equals(event1.getCode())) {
                LogHelper.d("blue", "QueryDeviceCloudStateEvent true", null);
                setDeviceCloudQueryOver(true);
            }
        } else if (event instanceof DeviceQueryEvent) {
            LogHelper.d("blue", "QueryDeviceListEvent", null);
            DeviceQueryEvent event1 = (DeviceQueryEvent) event;
            if ("CODE_QUERY_DEVICE_ING".equals(event1.getCode())) {
                LogHelper.d("blue", "QueryDeviceListEvent false", null);
                setDeviceListQueryOver(false);
            } else if ("CODE_QUERY_DEVICE_OVER".equals(event1.getCode())) {
                LogHelper.d("blue", "QueryDeviceListEvent true", null);
                setDeviceListQueryOver(true);
            }
        }
    }

    @Override
    public void onTerminate() {
        // Undoes the EventBus registration and stops the manager, both started in onCreate.
        EventBus.getDefault().unregister(this);
        VKAttachManager.getInstance().stop();

        super.onTerminate();
    }

}
