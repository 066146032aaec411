/*
 * Interface, extending Initializable, that declares app-settings operations: third-party account
 * cache, sign-in and username lookup by int type, encryption permission read and write with a
 * Handler, media save path, policy screens and activity-result forwarding.
 */
package com.mm.android.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.mm.android.mobilecommon.base.Initializable;

// 应用设置等设置查询接口
public interface AppSettingsManager extends Initializable {
    void clearThirdAccountCache(int type);

    void getEncryptPermisson(Handler handler);

    String getMediaSavePath();

    void goPrivacyPolicy(Context context);

    void goUserPolicy(Context context);

    void onCallback(int type, int resultCode, Intent data);

    void setEncryptPermisson(boolean isPlug, Handler handler);

    int startThirdAuthor(Activity activity, String phone);

    String getUsername(int type);
}
