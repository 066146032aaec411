/*
 * Application callback for the cloud module. It hands out the context, server addresses, storage
 * paths and language code, starts the login SDK, and routes openMainPage to a screen chosen by the
 * bundle's "from" value. After the route it sends the push token through SendPushIdTask with this
 * object as listener, and onSendPushIdResult stores the outcome in CloudState. init must be called
 * first, because getContext, getPushTypeName, getLanguageCode and openMainPage read the stored
 * context.
 */
package com.mm.android.direct.cloud.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.cloud.buss.task.SendPushIdTask;
import com.cloud.db.DatabaseHelper;
import com.cloud.nosaas.oem.OEMMoudle;
import com.cloud.saas.saassdk.LCSDK_Login;
import com.google.firebase.iid.FirebaseInstanceId;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.cloud.util.CloudState;
import com.mm.android.direct.commonmodule.utility.CommonUtils2;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.entity.push.MessageEntity;
import com.mm.android.mobilecommon.utils.DateFormatter;
import com.mm.android.session.AppSession;
import com.mm.android.modules.app.CloudAppCallback;
import com.mm.android.modules.server.ServerAddressSetter;

import java.io.File;
import java.util.Locale;

public class CloudSdkProvider
  implements SendPushIdTask.SendPushIdListener, CloudAppCallback
{
  private static String appName = "gdmss";
  /**
   * Fixed when the class loads: external storage root, appName, then a separator. getVideoSavePath
   * builds on it.
   */
  private static final String rootPath = Environment.getExternalStorageDirectory() + File.separator + appName + File.separator;
  Context context;
  private static String[] folderNames = { "snapshot", "video", "mp4", "thumb", "facedetection", "cache" };
  
  @Override
  public int getAppType()
  {
    return 1;
  }
  
  @Override
  public int handlePushMessage(MessageEntity message)
  {
    return 0;
  }
  
  @Override
  public OrmLiteSqliteOpenHelper getDatabaseHelper(Context context)
  {
    // Gives each account its own database helper, keyed by the getUsername(3) value.
    return DatabaseHelper.getHelper(context, AppSession.getAccountProvider().getUsername(3));
  }
  
  @Override
  public String getActivityInfo(Activity activity, int type, boolean flag)
  {
    return null;
  }
  
  @Override
  public String getPushTypeName(String pushType)
  {
    return CommonUtils2.getPushTypeText(this.context, pushType);
  }
  
  @Override
  public void onAppStart(Activity activity) {}
  
  @Override
  public void openLoginPage(Activity activity, Bundle bundle) {}
  
  @Override
  public void requestConfig(Handler handler) {}
  
  @Override
  public void initLoginSdk(String host, int port, String unusedValue, int unusedPort, String appId, String appSecret)
  {
    // The third and fourth arguments are not passed on; the login SDK gets only host, port, app id
    // and secret.
    LCSDK_Login.getInstance().init(host, port, appId, appSecret);
  }
  
  @Override
  public void setServerInfo(String first, String second)
  {
    AppSession.getServerAddressSetter().saveServerInfo(first, second);
  }
  
  @Override
  public boolean isMainFragment(Fragment fragment)
  {
    return false;
  }
  
  @Override
  public Context getContext()
  {
    return this.context;
  }
  
  @Override
  public String getCountry(Context context)
  {
    return PreferenceHelper.getFirstSelectCountry(context);
  }
  
  @Override
  public void onAppExit(Activity activity) {}
  
  @Override
  public void openMainPage(Activity activity, Bundle bundle)
  {
    // From value 11 only closes the calling activity. Nothing is started and no push token is
    // sent.
    if (bundle.getInt("from") == 11)
    {
      activity.finish();
      return;
    }
    int from = bundle.getInt("from");
    Intent intent;
    // A missing "from" key reads as 0, so it goes to CCTVMainActivity together with 3 and 5.
    // Values 1, 4 and 6 open DoorActivity.
    if ((from == 0) || (bundle.getInt("from") == 3) || (bundle.getInt("from") == 5))
    {
      intent = new Intent(this.context, CCTVMainActivity.class);
    }
    else if ((bundle.getInt("from") == 1) || (bundle.getInt("from") == 4) || (bundle.getInt("from") == 6))
    {
      intent = new Intent(this.context, DoorActivity.class);
    }
    else
    {
      // Only 2 opens AlarmActivity. Any other value returns without starting a page, finishing the
      // activity or sending the token.
      if (bundle.getInt("from") != 2) {
        return;
      }
      intent = new Intent(this.context, AlarmActivity.class);
    }
    intent.putExtras(bundle);
    // Android requires a new task when starting an activity from a context that is not an Activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // CLEAR_TOP closes the page already open and what stands over it, so the page opens anew with
    // these extras in its place instead of a second one over it.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    this.context.startActivity(intent);
    if (activity != null) {
      activity.finish();
    }
    // Register the push token with the server once it is available
    String token = FirebaseInstanceId.getInstance().getToken();
    // The token is sent only when it is non-null and non-empty. The task gets one empty string as
    // its parameter and reports back through onSendPushIdResult.
    if ((token != null) && (!token.equals("")))
    {
      String senderId = OEMMoudle.instance().getSenderID();
      String language = AppSession.getAppCallback().getLanguageCode();
      int time = DateFormatter.getCurrentTime();
      SendPushIdTask task = new SendPushIdTask(senderId, token, language, time, this);
      String[] taskParams = new String[1];
      taskParams[0] = "";
      task.execute(taskParams);
    }
  }
  
  @Override
  public void updateServerAddress(String address)
  {
    ServerAddressSetter serverAddressSetter = AppSession.getServerAddressSetter();
    if (serverAddressSetter != null) {
      // The second argument is 1 only for an address ending in ":443". "host:443" gives 1, while
      // "host:80" or an address without a port gives 0.
      serverAddressSetter.setServerAddress(address, address.endsWith(":443") ? 1 : 0);
    }
  }
  
  @Override
  public void saveAccountInfo(String first, String second) {}
  
  @Override
  public String getServerAddress()
  {
    return OEMMoudle.instance().getUsServerAddr();
  }
  
  @Override
  public void openGuidePage(Activity activity, Bundle bundle) {}
  
  @Override
  public void onPushIdReceived(String pushId) {}
  
  @Override
  public String getVideoSavePath()
  {
    String username = AppSession.getAccountProvider().getUsername(3);
    // Unlike the account media path, this one ends with a separator: root + username + "/video/".
    return rootPath + username + File.separator + folderNames[1] + File.separator;
  }
  
  @Override
  public void checkAccount(String account)
    throws Exception
  {}
  
  @Override
  public String getUserAgent()
  {
    return null;
  }
  
  @Override
  public void setLanguage(String language) {}
  
  @Override
  public String getAppVersion()
  {
    return null;
  }
  
  public BaseFragment getFragment()
  {
    return null;
  }
  
  @Override
  public boolean isDebugMode()
  {
    return false;
  }
  
  @Override
  public String getTokenServerAddress()
  {
    // Boolean.valueOf accepts "true" in any case. Any other text, including null, selects the HTTP
    // port.
    boolean httpsEnabled = Boolean.valueOf(OEMMoudle.instance().getHttpsEnable()).booleanValue();
    String tokenSvrAddr = OEMMoudle.instance().getTokenSvrAddr();
    StringBuilder builder;
    // The result is the address and port joined by a colon, with no scheme.
    if (httpsEnabled)
    {
      builder = new StringBuilder();
      builder.append(tokenSvrAddr);
      builder.append(":");
      builder.append(OEMMoudle.instance().getTokenSvrAddrPortHttps());
      return builder.toString();
    }
    builder = new StringBuilder();
    builder.append(tokenSvrAddr);
    builder.append(":");
    builder.append(OEMMoudle.instance().getTokenSvrAddrPortHttp());
    return builder.toString();
  }
  
  @Override
  public void init(Context context)
  {
    this.context = context;
  }
  
  @Override
  public String getLanguageCode()
  {
    Locale locale;
    // From API 24 the first locale of the locale list is used; older versions read the single
    // configuration locale.
    if (Build.VERSION.SDK_INT >= 24) {
      locale = this.context.getResources().getConfiguration().getLocales().get(0);
    } else {
      locale = this.context.getResources().getConfiguration().locale;
    }
    // Gives language and country joined by an underscore, such as "en_US". An empty country leaves
    // a trailing underscore, such as "en_".
    return locale.getLanguage() + "_" + locale.getCountry();
  }
  
  @Override
  public String getProjectName()
  {
    return "dmssbaseapp";
  }
  
  @Override
  public void release() {}
  
  @Override
  public Fragment getMainFragment()
  {
    return getFragment();
  }
  
  @Override
  public void onSendPushIdResult(int result)
  {
    // Only result 1 marks the push id as sent; every other value stores false, so a later failure
    // clears an earlier success.
    if (result == 1)
    {
      CloudState.setPushIdSent(true);
      return;
    }
    CloudState.setPushIdSent(false);
  }
}
