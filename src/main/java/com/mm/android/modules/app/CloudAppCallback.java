/*
 * Declares the calls through which the cloud module reaches the app that hosts it. These cover
 * opening the login, main and guide pages, push messages, the database helper, server and token
 * addresses, account data, language, version and debug state. Because it extends Initializable, an
 * implementation also carries that interface's members.
 */
package com.mm.android.modules.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.mm.android.mobilecommon.base.Initializable;
import com.mm.android.mobilecommon.entity.push.MessageEntity;

/**
 * What the cloud module asks of the app: its pages, paths, server addresses and identity.
 */
public interface CloudAppCallback extends Initializable {
    int getAppType();

    int handlePushMessage(MessageEntity message);

    /**
     * Returns an OrmLite SQLite open helper for the given context.
     */
    OrmLiteSqliteOpenHelper getDatabaseHelper(Context context);

    String getActivityInfo(Activity activity, int type, boolean flag);

    String getPushTypeName(String pushType);

    void onAppStart(Activity activity);

    void openLoginPage(Activity activity, Bundle bundle);

    void requestConfig(Handler handler);

    /**
     * Every implementation must accept all six parameters, unusedValue and unusedPort included.
     */
    void initLoginSdk(String host, int port, String unusedValue, int unusedPort, String appId, String appSecret);

    void setServerInfo(String first, String second);

    boolean isMainFragment(Fragment fragment);

    Context getContext();

    String getCountry(Context context);

    void onAppExit(Activity activity);

    void openMainPage(Activity activity, Bundle bundle);

    void updateServerAddress(String address);

    void saveAccountInfo(String first, String second);

    String getServerAddress();

    void openGuidePage(Activity activity, Bundle bundle);

    void onPushIdReceived(String pushId);

    String getVideoSavePath();

    /**
     * Declared to throw Exception, so each caller must catch or pass on any failure of the check.
     */
    void checkAccount(String account) throws Exception;

    String getUserAgent();

    void setLanguage(String language);

    String getAppVersion();

    boolean isDebugMode();

    String getTokenServerAddress();

    String getLanguageCode();

    String getProjectName();

    void release();

    /**
     * Works with isMainFragment, which tests a fragment passed in.
     */
    Fragment getMainFragment();
}
