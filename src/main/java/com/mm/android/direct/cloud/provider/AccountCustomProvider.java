/*
 * Account-side settings for the cloud module. It opens the privacy and registration policy pages
 * in CommonWebViewActivity, builds the per-account media path, and maps a numeric type to a
 * username form. Both policy pages build their URL the same way, from the app callback's token
 * server address, a CN or US region taken from the device locale, and the OEM client id. init must
 * run before accountStore is used.
 */
package com.mm.android.direct.cloud.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Handler;

import com.cloud.nosaas.oem.OEMMoudle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.more.CommonWebViewActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.task.TaskScheduler;
import com.mm.android.mobilecommon.utils.AppLogger;
import com.mm.android.session.AppSession;
import com.mm.android.cloud.AppSettingsManager;

import java.io.File;
import java.util.Locale;

public class AccountCustomProvider
  implements AppSettingsManager
{
  private static String cloudAppName = "easy4ip";
  /**
   * Built once when the class loads, from the external storage root plus cloudAppName, and ends
   * with a separator, so getMediaSavePath only has to append the account folder.
   */
  private static final String mediaRootPath = Environment.getExternalStorageDirectory() + File.separator + cloudAppName + File.separator;
  /**
   * Created in init; it stays null until init has been called.
   */
  TaskScheduler accountStore;
  private static String[] mediaFolders = { "snapshot", "video", "mp4", "thumb", "facedetection", "cache" };
  
  @Override
  public void goPrivacyPolicy(Context context)
  {
    // The title is passed as a string resource id under "title_center", and the full address under
    // "URL".
    Intent intent = new Intent();
    intent.putExtra("title_center", R.string.private_policy);
    String host = AppSession.getAppCallback().getTokenServerAddress();
    Configuration configuration = context.getResources().getConfiguration();
    Locale locale = configuration.locale;
    String region;
    // Only a Chinese language with country CN, matched case-insensitively, selects the CN page.
    // zh_TW or en_CN both fall back to US.
    if ((locale.getLanguage().endsWith("zh")) && (locale.getCountry().equalsIgnoreCase("CN"))) {
      region = "CN";
    } else {
      region = "US";
    }
    // The region is appended directly to the page name, so the US case ends in "enUS.html" before
    // the client-id query.
    String path = "/Base_dmssbaseapp_viewWeb/privacy_policy_dmss_en" + region + ".html?client-id=" + OEMMoudle.instance().getClientId();
    LogHelper.i("info", "pri=https://" + host + path, null);
    intent.putExtra("URL", "https://" + host + path);
    intent.setClass(context, CommonWebViewActivity.class);
    context.startActivity(intent);
  }
  
  @Override
  public void clearThirdAccountCache(int type) {}
  
  @Override
  public void getEncryptPermisson(Handler handler) {}
  
  @Override
  public void goUserPolicy(Context context)
  {
    Intent intent = new Intent();
    intent.putExtra("title_center", R.string.register_policy);
    String host = AppSession.getAppCallback().getTokenServerAddress();
    Configuration configuration = context.getResources().getConfiguration();
    Locale locale = configuration.locale;
    String region;
    if ((locale.getLanguage().endsWith("zh")) && (locale.getCountry().equalsIgnoreCase("CN"))) {
      region = "CN";
    } else {
      region = "US";
    }
    String path = "/Base_dmssbaseapp_viewWeb/register_privacy_dmss_en" + region + ".html?client-id=" + OEMMoudle.instance().getClientId();
    LogHelper.i("info", "user=https://" + host + path, null);
    intent.putExtra("URL", "https://" + host + path);
    intent.setClass(context, CommonWebViewActivity.class);
    context.startActivity(intent);
  }
  
  @Override
  public void setEncryptPermisson(boolean enabled, Handler handler) {}
  
  @Override
  public String getMediaSavePath()
  {
    // No separator is added after the account folder, so callers get a path without a trailing
    // slash.
    return mediaRootPath + AppSession.getLoginInfo().getAccountFolder();
  }
  
  @Override
  public String getUsername(int type)
  {
    // Type 3 gives the plain login name. Other classes use this form to scope their per-user DAOs
    // and database.
    if (3 == type) {
      return AppSession.getLoginInfo().getLoginName();
    }
    if (4 == type) {
      // Type 4 prefixes the login name with "uuid" and one backslash; "\\" in Java source is a
      // single character.
      return "uuid\\" + AppSession.getLoginInfo().getLoginName();
    }
    // Any other type is logged and returns an empty string instead of throwing.
    AppLogger.log("devlog", "AccountCustomProvider.getUsername, invalid usage:" + type);
    return "";
  }
  
  @Override
  public void init(Context context)
  {
    this.accountStore = new TaskScheduler();
  }
  
  @Override
  public void onCallback(int requestCode, int resultCode, Intent data) {}
  
  @Override
  public int startThirdAuthor(Activity activity, String type)
  {
    return 0;
  }
}
