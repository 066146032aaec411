/*
 * Shows and edits the signed-in user's account profile: avatar, nickname, country or phone, email
 * and linked third-party login. onCreate takes the user record from saved state or from the user
 * module, and closes if there is none. initViews then fills each row. A loginType of 0 picks the
 * phone row and WeChat linking; any other value picks the country row and Facebook linking. Row
 * clicks open other screens for a result, request a verification code first, or start a
 * third-party authorization whose code comes back through the EventBus subscriber methods.
 * onActivityResult dispatches on the request code to reload and redraw, to finish with result
 * 8002, or to update the nickname in place, and hands unhandled results to the app module.
 */
package com.mm.android.usermodule.account;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.session.AppSession;
import com.mm.android.mobilecommon.error.ErrorMessageHelper;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.dialog.BottomMenuDialog;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.account.AccountVerification;
import com.mm.android.mobilecommon.entity.account.DeviceInfo;
import com.mm.android.mobilecommon.eventbus.event.account.AccountChangedEvent;
import com.mm.android.mobilecommon.eventbus.event.account.FacebookAuthEvent;
import com.mm.android.mobilecommon.eventbus.event.account.LoginChangedEvent;
import com.mm.android.mobilecommon.eventbus.event.account.WeiXinAuthEvent;
import com.mm.android.mobilecommon.utils.AccountUtils;
import com.mm.android.mobilecommon.utils.CommonMenu4Lc;
import com.mm.android.mobilecommon.utils.CountryUtils;
import com.mm.android.mobilecommon.utils.ImageOptions;
import com.mm.android.mobilecommon.utils.ListViewUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.bind.UserChangeActivity;
import com.mm.android.usermodule.status.StatusCodes;
import com.mm.android.usermodule.messaging.MessageHandler;
import com.mm.android.usermodule.widget.ErrorDialogs;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountInfoActivity extends BaseFragmentActivity implements CommonTitle.OnTitleClickListener
{

    /**
     * The record every row reads from. It is replaced after bind results and server refreshes, and
     * it is saved under USER_INFO so a recreated activity gets it back.
     */
    private DeviceInfo userInfo;

    private ImageView headImg;

    private RelativeLayout headImgLayout;

    private TextView nicknameTv;

    private RelativeLayout nicknameLayout;

    private TextView countryTv;

    private RelativeLayout countryLayout;

    private TextView phoneTv;

    private TextView bindPhoneTv;

    private RelativeLayout bindPhoneLayout;

    private TextView emailTv;

    private TextView bindEmailTv;

    private RelativeLayout bindEmailLayout;

    private TextView thirdTypeTv;

    private TextView weixinTv;

    private TextView bindWeixinTv;

    private RelativeLayout thirdLayout;

    /**
     * Set just before the camera is launched and read back in onActivityResult for request code 3.
     * It stays null until the first capture attempt.
     */
    private Uri photoUri;

    /**
     * Read in initData on every creation and never saved. The value 0 selects the phone and WeChat
     * rows; any other value selects the country and Facebook rows. The value 1 also decides
     * whether a result posts LoginChangedEvent and whether a third-party unbind ends in logout.
     */
    private int loginType;

    /**
     * Guards unbindWeixin against starting a second authorization while one is pending. Either
     * auth event clears it, except a Facebook event with the login source.
     */
    private boolean isAuthing;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // initData may already have called finish. finish only schedules the close, so the null
        // check below is still needed before any view code reads userInfo.
        super.onCreate(savedInstanceState);
        initData(savedInstanceState);
        if (userInfo == null)
        {
            return;
        }
        setContentView(R.layout.user_module_activity_user_info_layout);
        initTitle();
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the in-memory record, including a nickname changed by updateNickName, so
        // recreation restores it instead of re-reading the module cache.
        outState.putSerializable("USER_INFO", userInfo);
    }

    private void initData(Bundle savedInstanceState)
    {
        // A fresh start reads the user module's cached record; a recreation reads the copy stored
        // by onSaveInstanceState.
        if (savedInstanceState == null)
        {
            userInfo = getCachedUserInfo();
        }
        else
        {
            userInfo = (DeviceInfo) savedInstanceState.getSerializable("USER_INFO");
        }
        loginType = AppSession.getLoginModule().getLoginType();
        if (userInfo == null)
        {
            finish();
        }
    }

    private void initTitle()
    {
        CommonTitle title = findViewById(R.id.title);
        title.setTitle(R.drawable.user_module_title_back,
                0,
                R.string.user_account_info_account_info);
        title.setOnTitleClickListener(this);
    }

    /**
     * Runs again after bind results and refreshUserInfo. Each run re-finds the views and replaces
     * the click listeners, so every init method must be safe to repeat. The phone and country rows
     * are mutually exclusive, and only the chosen one is made visible here.
     */
    private void initViews()
    {
        initHeadImg();
        initNickname();
        initEmail();
        initThirdLogin();
        if (loginType == 0)
        {
            initPhone();
        }
        else
        {
            initCountry();
        }
    }

    /**
     * init headImg
     */
    private void initHeadImg()
    {
        headImg = findViewById(R.id.head_img);
        // The avatar is requested from getSummaryId only when getSummary is non-null. Otherwise
        // the layout's default image stays.
        if (userInfo.getSummary() != null)
        {
            ImageLoader.getInstance()
                    .displayImage(userInfo.getSummaryId(),
                            headImg,
                            ImageOptions.getHeadOptions());
        }
        headImgLayout = findViewById(R.id.head_img_layout);
        headImgLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showPhotoMenu();
            }
        });
    }

    /**
     * init nickname
     */
    private void initNickname()
    {
        nicknameTv = findViewById(R.id.nickname_tv);
        // The nickname is stored in the record's serial field; updateNickName writes the same
        // field.
        nicknameTv.setText(userInfo.getSerial());
        nicknameLayout = findViewById(R.id.nickname_layout);
        nicknameLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                gotoNickNameEdit();
            }
        });
    }

    private void gotoNickNameEdit()
    {
        Intent intent = new Intent();
        intent.setClass(this, AccountNickNameActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_INFO", userInfo);
        intent.putExtras(bundle);
        // Request code 2 matches the case in onActivityResult that reads USER_MODULE_NICK_NAME
        // from the returned data.
        launchActivityForResult(intent, 2);
    }

    /**
     * initCountry
     */
    private void initCountry()
    {
        countryTv = findViewById(R.id.country_tv);
        String countryName = CountryUtils.getCountryName(userInfo.getLocation());
        // A null country name leaves the text view unchanged, either the layout default or the
        // text from an earlier run.
        if (countryName != null)
        {
            countryTv.setText(countryName);
        }
        countryLayout = findViewById(R.id.country_layout);
        countryLayout.setVisibility(View.VISIBLE);
        countryLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The picker's result comes back with request code 2004, which reloads the cached
                // record and may close this screen.
                AppSession.getLoginModule().startCountrySelect(AccountInfoActivity.this, 2004, false);
            }
        });
    }

    /**
     * init phoneNumber
     */
    private void initPhone()
    {
        bindPhoneLayout = findViewById(R.id.rl_bindphone);
        bindPhoneLayout.setVisibility(View.VISIBLE);
        phoneTv = findViewById(R.id.tv_phone);
        bindPhoneTv = findViewById(R.id.tv_bindphone);
        // The status is derived from the record's name and address. Only 2, 5 and 3 are handled.
        // Any other value leaves the row visible with its current label and listener.
        int phoneStatus = StatusCodes.getAccountStatus(userInfo.getName(), userInfo.getAddress());
        if (phoneStatus == 2)
        {
            setPhoneBindState();
        }
        else if (phoneStatus == 5)
        {
            setPhoneChangeState();
        }
        else if (phoneStatus == 3)
        {
            setPhoneBindAction();
        }
    }

    /**
     * Shows the bind label with no number. The click opens UserChangeActivity with status sum(0,
     * 2) and request code 1. The result for code 1 reloads the record and refreshes it from the
     * server.
     */
    private void setPhoneBindState()
    {
        bindPhoneTv.setText(R.string.user_account_info_bind);
        bindPhoneTv.setSelected(false);
        phoneTv.setVisibility(View.GONE);
        bindPhoneTv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                int status = StatusCodes.sum(0, 2);
                UserChangeActivity.startUserChangeForResult(AccountInfoActivity.this,
                        status,
                        1);
            }
        });
    }

    /**
     * Shows the formatted phone number with a change label. Changing goes through a confirmation
     * dialog and then a verification code sent to the current number, not straight to
     * UserChangeActivity.
     */
    private void setPhoneChangeState()
    {
        bindPhoneTv.setText(R.string.user_account_info_change);
        bindPhoneTv.setSelected(true);
        phoneTv.setVisibility(View.VISIBLE);
        phoneTv.setText(AccountUtils.formatPhone(userInfo.getName()));
        bindPhoneTv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                int status = StatusCodes.sum(0, 6);
                AccountVerification verification = AccountVerification.createPhoneVerification(
                        userInfo.getName(),
                        AccountVerification.AccountAction.ChangeAccount);
                showChangeConfirmDialog(verification, status);
            }
        });
    }

    /**
     * Looks the same as setPhoneBindState but passes status sum(0, 3) and request code 6. The
     * result for code 6 also posts AccountChangedEvent before reloading.
     */
    private void setPhoneBindAction()
    {
        bindPhoneTv.setText(R.string.user_account_info_bind);
        bindPhoneTv.setSelected(false);
        phoneTv.setVisibility(View.GONE);
        bindPhoneTv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                int status = StatusCodes.sum(0, 3);
                UserChangeActivity.startUserChangeForResult(AccountInfoActivity.this,
                        status,
                        6);
            }
        });
    }

    /**
     * init email
     */
    private void initEmail()
    {
        // With loginType 0 and no email address, the row is left at its layout visibility and no
        // listener is set. For other login types, the row is shown even when the address is empty.
        if (loginType == 0 && (TextUtils.isEmpty(userInfo.getAddress())))
        {
            return;
        }
        bindEmailLayout = findViewById(R.id.rl_bind_email);
        bindEmailLayout.setVisibility(View.VISIBLE);
        emailTv = findViewById(R.id.tv_email);
        bindEmailTv = findViewById(R.id.tv_bind_email);
        // Unlike the phone row, this status also depends on loginType. Values 2, 5, 4 and 3 are
        // handled, and any other value keeps the current label and listener.
        int emailStatus = StatusCodes.getStatus(userInfo.getAddress(), userInfo.getName(), loginType);
        if (emailStatus == 2)
        {
            setEmailBindState();
        }
        else if (emailStatus == 5)
        {
            setEmailChangeState();
        }
        else if (emailStatus == 4)
        {
            setEmailUnbindState();
        }
        else if (emailStatus == 3)
        {
            setEmailBindAction();
        }
    }

    private void setEmailBindState()
    {
        bindEmailTv.setText(R.string.user_account_info_bind);
        bindEmailTv.setSelected(false);
        emailTv.setVisibility(View.GONE);
        bindEmailTv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Same flow as the phone bind button, with request code 1. Only the first argument
                // to StatusCodes.sum differs.
                int status = StatusCodes.sum(1073741824, 2);
                UserChangeActivity.startUserChangeForResult(AccountInfoActivity.this,
                        status,
                        1);
            }
        });
    }

    private void setEmailChangeState()
    {
        bindEmailTv.setText(R.string.user_account_info_change);
        bindEmailTv.setSelected(true);
        emailTv.setVisibility(View.VISIBLE);
        emailTv.setText(AccountUtils.formatEmail(userInfo.getAddress()));
        bindEmailTv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // A click that ListViewUtils judges too quick after the previous one is dropped,
                // so repeated taps do not stack confirmation dialogs.
                if (ListViewUtils.isFastClick())
                {
                    return;
                }
                int status = StatusCodes.sum(1073741824, 6);
                AccountVerification verification = AccountVerification.createEmailVerification(
                        userInfo.getAddress(),
                        AccountVerification.AccountAction.ChangeAccount);
                showChangeConfirmDialog(verification, status);
            }
        });

    }

    /**
     * Offers to unbind the shown email. It uses status sum(1073741824, 4) and the UnBindAccount
     * action, and its result still arrives through request code 7 after the code is verified.
     */
    private void setEmailUnbindState()
    {
        bindEmailTv.setText(R.string.user_account_info_unbind);
        bindEmailTv.setSelected(true);
        emailTv.setVisibility(View.VISIBLE);
        emailTv.setText(AccountUtils.formatEmail(userInfo.getAddress()));
        bindEmailTv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (ListViewUtils.isFastClick())
                {
                    return;
                }
                int status = StatusCodes.sum(1073741824, 4);
                AccountVerification verification = AccountVerification.createEmailVerification(
                        userInfo.getAddress(),
                        AccountVerification.AccountAction.UnBindAccount);
                showUnbindConfirmDialog(verification, status);
            }
        });

    }

    /**
     * Same status and request code as the bind button in showBindEmailDialog, so both routes end
     * in the request-code-6 branch of onActivityResult.
     */
    private void setEmailBindAction()
    {
        bindEmailTv.setText(R.string.user_account_info_bind);
        bindEmailTv.setSelected(false);
        emailTv.setVisibility(View.GONE);
        bindEmailTv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                int status = StatusCodes.sum(1073741824, 3);
                UserChangeActivity.startUserChangeForResult(AccountInfoActivity.this,
                        status,
                        6);
            }
        });
    }

    /**
     * init third login
     */
    private void initThirdLogin()
    {
        // One row serves both providers. setWeixinState and setFacebookState fill the same three
        // text views, and each hides the row when it has no identifier.
        thirdLayout = findViewById(R.id.rl_bind_third);
        thirdTypeTv = findViewById(R.id.tv_third_type);
        weixinTv = findViewById(R.id.tv_weixin);
        bindWeixinTv = findViewById(R.id.tv_bind_weixin);
        if (loginType == 0)
        {
            setWeixinState();
        }
        else
        {
            setFacebookState();
        }
    }

    private void setWeixinState()
    {
        // The WeChat identifier is read from the record's firmware field. An empty value hides the
        // row.
        String serial = userInfo.getFirmware();
        if (TextUtils.isEmpty(serial))
        {
            thirdLayout.setVisibility(View.GONE);
            return;
        }

        thirdLayout.setVisibility(View.VISIBLE);
        bindWeixinTv.setText(R.string.user_account_info_unbind);
        bindWeixinTv.setSelected(true);
        weixinTv.setVisibility(View.VISIBLE);
        weixinTv.setText(serial);
        thirdTypeTv.setText(R.string.user_account_info_wechat);
        bindWeixinTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showUnbindWeixinDialog();
            }
        });
    }

    private void setFacebookState()
    {
        // The Facebook identifier is read from the record's MAC field. An empty value hides the
        // row.
        String serial = userInfo.getMac();
        if (TextUtils.isEmpty(serial))
        {
            thirdLayout.setVisibility(View.GONE);
            return;
        }
        thirdLayout.setVisibility(View.VISIBLE);
        bindWeixinTv.setText(R.string.user_account_info_unbind);
        bindWeixinTv.setSelected(true);
        weixinTv.setVisibility(View.VISIBLE);
        weixinTv.setText(serial);
        thirdTypeTv.setText(R.string.user_account_info_facebook);
        bindWeixinTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // If the device module reports any device and the record has no email, the user is
                // asked to bind an email instead of unbinding Facebook.
                boolean deviceIsExists = (AppSession.getDeviceModule()
                        .getAllDevices(true, true).size() != 0);
                if (deviceIsExists && TextUtils.isEmpty(userInfo.getAddress()))
                {
                    showBindEmailDialog();
                    return;
                }
                showUnbindFacebookDialog();
            }
        });
    }

    /**
     * Any verify type other than Phone gets the email message. The option value is forwarded
     * unchanged to requestValidCode, and the cancel button has no listener.
     */
    private void showChangeConfirmDialog(final AccountVerification verification, final int option){
        int message = 0;
        if (verification.getVerifyType() == AccountVerification.VerifyType.Phone)
        {
            message = R.string.user_account_info_do_you_confirm_to_change_phone_number;
        }
        else
        {
            message = R.string.user_account_info_do_you_confirm_to_change_email_address;
        }

        new LCAlertDialog.Builder(context).setMessage(message)
                .setNegativeButton(R.string.common_button_cancel, null)
                .setPositiveButton(R.string.user_account_info_change,
                        new LCAlertDialog.OnButtonClickListener()
                        {
                            @Override
                            public void onClick(LCAlertDialog dialog, int which, boolean isChecked)
                            {
                                requestValidCode(verification, option);
                            }
                        })
                .create()
                .show(getSupportFragmentManager(), null);
    }

    /**
     * The value received here is the status built with StatusCodes.sum. It is forwarded as
     * requestValidCode's option.
     */
    private void showUnbindConfirmDialog(final AccountVerification verification, final int requestCode){
        int msgId = 0;
        if (verification.getVerifyType() == AccountVerification.VerifyType.Phone)
        {
            msgId = R.string.user_account_info_do_you_confirm_to_unbind_phone_number;
        }
        else
        {
            msgId = R.string.user_account_info_do_you_confirm_to_unbind_email_adress;
        }
        new LCAlertDialog.Builder(context).setMessage(msgId)
                .setNegativeButton(R.string.common_button_cancel, null)
                .setPositiveButton(R.string.user_account_info_unbind,
                        new LCAlertDialog.OnButtonClickListener()
                        {
                            @Override
                            public void onClick(LCAlertDialog dialog, int which, boolean isChecked)
                            {
                                requestValidCode(verification, requestCode);
                            }
                        })
                .create()
                .show(getSupportFragmentManager(), null);
    }

    /**
     * Confirming starts a WeChat authorization through unbindWeixin; the unbind itself happens
     * once the auth code event arrives.
     */
    private void showUnbindWeixinDialog(){
        new LCAlertDialog.Builder(context).setMessage(R.string.user_account_info_do_you_confirm_to_unbind_wechat)
                .setNegativeButton(R.string.common_button_cancel, null)
                .setPositiveButton(R.string.user_account_info_unbind,
                        new LCAlertDialog.OnButtonClickListener()
                        {
                            @Override
                            public void onClick(LCAlertDialog dialog, int which, boolean isChecked)
                            {
                                unbindWeixin();
                            }
                        })
                .create()
                .show(getSupportFragmentManager(), null);
    }

    /**
     * Confirming starts a Facebook authorization tagged for unbinding. The code comes back in
     * acceptFacebookAuthCode.
     */
    private void showUnbindFacebookDialog(){
        new LCAlertDialog.Builder(context)
                .setMessage(R.string.user_account_info_do_you_confirm_to_unbind_facebook)
                .setNegativeButton(R.string.common_button_cancel, null)
                .setPositiveButton(R.string.user_account_info_unbind,
                        new LCAlertDialog.OnButtonClickListener()
                        {
                            @Override
                            public void onClick(LCAlertDialog dialog,
                                                int which,
                                                boolean isChecked)
                            {
                                AccountInfoActivity.this.unbindFacebook();
                            }
                        })
                .create()
                .show(getSupportFragmentManager(), null);
    }

    /**
     * Shown instead of the Facebook unbind when devices exist but no email is bound. Binding
     * returns with request code 6.
     */
    private void showBindEmailDialog(){
        new LCAlertDialog.Builder(context)
                .setMessage(R.string.user_account_info_please_bind_email_for_normal_use)
                .setNegativeButton(R.string.common_button_cancel, null)
                .setPositiveButton(R.string.user_account_info_bind,
                        new LCAlertDialog.OnButtonClickListener()
                        {
                            @Override
                            public void onClick(LCAlertDialog dialog,
                                                int which,
                                                boolean isChecked)
                            {
                                int status = StatusCodes.sum(1073741824, 3);
                                UserChangeActivity.startUserChangeForResult(AccountInfoActivity.this,
                                        status,
                                        6);
                            }
                        })
                .create()
                .show(getSupportFragmentManager(), null);
    }

    /**
     * A null nickname is stored as an empty string, so the text view is cleared rather than
     * showing stale text.
     */
    private void updateNickName(String nickName)
    {
        if (nickName != null)
        {
            userInfo.setSerial(nickName);
        }
        else
        {
            userInfo.setSerial("");
        }
        nicknameTv.setText(userInfo.getSerial());

    }

    /**
     * Shows a progress view, then asks the user module to send a code for the given verification.
     * On success it opens UserChangeActivity with the same option and verification under request
     * code 7. On failure, error 2026 opens an error dialog whose key depends on whether
     * StatusCodes.getFlagBits(option) is zero; any other error shows a toast.
     */
    private void requestValidCode(final AccountVerification accountVerification, final int option)
    {
        showProgressView(R.layout.user_module_common_progressdialog_layout);
        AppSession.getUserModule().getValidCode(accountVerification, new MessageHandler()
        {

            @Override
            public void onHandleMessage(Message msg)
            {
                // If the activity is already finishing when the reply arrives, the handler stops
                // before touching dialogs or starting screens.
                if (isFinishing())
                {
                    return;
                }
                dismissProgressDialog();
                if (msg.what == 1)
                {
                    UserChangeActivity.startUserChangeWithParameter(AccountInfoActivity.this,
                            option,
                            accountVerification,
                            7);
                }
                else
                {
                    final ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                    if (errorInfo.code == 2026)
                    {
                        ErrorDialogs.show(AccountInfoActivity.this,
                                StatusCodes.getFlagBits(option) == 0
                                        ? "GetValidCodeToPhone"
                                        : "GetValidCodeToEmail");
                    }
                    else
                    {
                        showToastText(ErrorMessageHelper.getErrorMessage(errorInfo,
                                AccountInfoActivity.this));
                    }
                }
            }
        });
    }

    @Override
    public void onTitleClick(int type)
    {
        switch (type)
        {
            // Only ID_LEFT is handled, which is the back icon set in initTitle.
            case CommonTitle.ID_LEFT:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK results are dispatched by request code. Cases that return skip the app
        // module callback at the end; the default case and all other results reach it.
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri;
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case 3:
                    if (photoUri != null)
                    {
                        uri = photoUri;
                        handlePhotoUri(uri);
                    }
                    return;
                // For the album pick, the image URI comes from the returned intent, so data is
                // read directly.
                case 4:
                    uri = data.getData();
                    handlePhotoUri(uri);
                    return;
                case 7: // phone or email changed or unbound
                    setResult(8002);
                    // Any result code 7 finishes this screen with result 8002. Only loginType 1
                    // also posts LoginChangedEvent.
                    if (1 == loginType)
                    {
                        EventBus.getDefault().post(new LoginChangedEvent(""));
                    }
                    finish();
                    return;
                case 6: // phone or email bound
                    EventBus.getDefault().post(new AccountChangedEvent(""));
                    // Redraws from the cached record at once, then refreshUserInfo fetches the
                    // server copy and redraws a second time.
                    userInfo = AppSession.getUserModule().getUserInfo();
                    initViews();
                    refreshUserInfo();
                    return;
                case 2004: // country selected
                    userInfo = getCachedUserInfo();
                    // The US and Canada sign the account out (LogoutHandler): nothing is left to show.
                    if (userInfo == null)
                    {
                        finish();
                        return;
                    }
                    initCountry();
                    return;
                case 2:// 更换昵称返回
                    updateNickName(data.getStringExtra("USER_MODULE_NICK_NAME"));
                    return;
                case 1:// bind finished
                    userInfo = AppSession.getUserModule().getUserInfo();
                    initViews();
                    refreshUserInfo();
                    return;
                // Request code 5 is consumed here with no action and is not passed on to the app
                // module.
                case 5:
                    return;
                default:
                    break;
            }
        }
        else if (requestCode == 3 || requestCode == 4)
        {
            if (resultCode == RESULT_CANCELED)
            {
                showPhotoMenu();
                return;
            }
        }
        // Reached by results this screen does not handle, including non-OK results for codes other
        // than 3 and 4.
        AppSession.getAppModule().onCallback(requestCode, resultCode, data);
    }

    private void handlePhotoUri(Uri uri){
    }

    /**
     * showPhotoMenu
     */
    private void showPhotoMenu()
    {
        // Builds three menu items. The click handler tells them apart by comparing getId() with
        // the string resource ids used as their text. Cancel matches neither branch, so it starts
        // nothing.
        ArrayList<Parcelable> btnKeylist = new ArrayList<>();
        CommonMenu4Lc takePhotoItem = new CommonMenu4Lc();
        takePhotoItem.setText(R.string.user_account_info_take_picture);
        takePhotoItem.setTextColor(R.color.user_module_common_text_color_black);
        takePhotoItem.setBackground(R.drawable.user_module_greyline_btn);
        takePhotoItem.setTextSize(getResources().getDimensionPixelSize(R.dimen.user_module_text_size_large));
        btnKeylist.add(takePhotoItem);

        CommonMenu4Lc pickPhotoItem = new CommonMenu4Lc();
        pickPhotoItem.setText(R.string.user_account_info_select_from_album);
        pickPhotoItem.setTextColor(R.color.user_module_common_text_color_black);
        pickPhotoItem.setBackground(R.drawable.user_module_greyline_btn);
        pickPhotoItem.setTextSize(getResources().getDimensionPixelSize(R.dimen.user_module_text_size_large));
        btnKeylist.add(pickPhotoItem);

        CommonMenu4Lc cancelItem = new CommonMenu4Lc();
        cancelItem.setText(R.string.common_button_cancel);
        cancelItem.setTextColor(R.color.user_module_common_text_color_black);
        cancelItem.setTextSize(getResources().getDimensionPixelSize(R.dimen.user_module_text_size_large));
        cancelItem.setPadding(0,getResources().getDimensionPixelSize(R.dimen.user_module_dp_10),0,0);
        cancelItem.setBackground(R.drawable.user_module_greyline_btn);
        btnKeylist.add(cancelItem);
        BottomMenuDialog pickPhotoMenu = new BottomMenuDialog();
        pickPhotoMenu.setOnItemClickListener(new BottomMenuDialog.OnItemClickListener()
        {
            @Override
            public void onItemClick(CommonMenu4Lc button)
            {
                int btnId = button.getId();
                if (btnId == R.string.user_account_info_take_picture)
                {
                    // photoUri is assigned before startActivityForResult, so it still holds the
                    // URI if the camera is missing and the toast is shown.
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // Kept in a field because the camera result carries no URI, and case 3 reads
                    // it back. The camera app is handed a content URI of the app's file provider,
                    // with leave to write it.
                    photoUri = FileProvider.getUriForFile(AccountInfoActivity.this,
                            getPackageName() + ".fileprovider", createPhotoFile());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try
                    {
                        startActivityForResult(intent, 3);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        showToastResource(R.string.user_account_info_not_found_picture_applicaiton_tip);
                    }
                }
                else if (btnId == R.string.user_account_info_select_from_album)
                {
                    // The album pick returns its URI in the result intent, so no field is needed.
                    // This launch has no ActivityNotFoundException handler.
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 4);
                }
            }
        });
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("BUTTON_KEY_LIST", btnKeylist);
        pickPhotoMenu.setArguments(bundle);
        pickPhotoMenu.setCanceledOnTouchOutside(true);
        pickPhotoMenu.show(getSupportFragmentManager().beginTransaction(),
                pickPhotoMenu.getClass().getSimpleName());
    }

    /**
     * Temporary file the camera writes the captured photo to.
     */
    private File createPhotoFile()
    {
        // The file name is fixed, so each capture overwrites the same file in the app module's
        // media path. An existing file is reused without being recreated.
        File file = new File(AppSession.getAppModule().getMediaSavePath()
                + "/temp_image_capture1.jpg");
        if (!file.exists())
        {
            try
            {
                file.createNewFile();
            }
            catch (IOException e)
            {
            }
        }
        return file;
    }

    private void unbindFacebook(){
        // The return value is not checked here. The auth code comes back through
        // acceptFacebookAuthCode with a source other than facebook_login.
        AppSession.getAppModule().startThirdAuthor(this,"facebook_unbind");
    }

    private void unbindWeixin()
    {
        if (isAuthing)
        {
            return;
        }
        // Result 0 means the authorization started and marks a pending auth. 22002 and 22003 show
        // install and version toasts. Any other result does nothing, and isAuthing stays false.
        int result = AppSession.getAppModule().startThirdAuthor(this, "");
        if (result == 0)
        {
            isAuthing = true;
        }
        else if (result == 22002)
        {
            showToastResource(R.string.user_third_login_weixin_not_installed);
        }
        else if (result == 22003)
        {
            showToastResource(R.string.user_third_login_weixin_low_version);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void acceptFacebookAuthCode(FacebookAuthEvent event)//facebook授权
    {
        // Events from the Facebook login flow share this event type. They are ignored here and
        // leave isAuthing unchanged.
        if(event.getSource() == "facebook_login"){
            return;
        }
        isAuthing = false;
        String authCode = event.getAuthCode();
        // An empty or null code stops the flow after isAuthing is cleared, so a later unbind
        // attempt can start again.
        if (TextUtils.isEmpty(authCode))
        {
            return;
        }
        unbindThirdAccount(AccountVerification.ThirdPartyType.Facebook,authCode);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void acceptWeiXinAuthCode(WeiXinAuthEvent event) //weixin授权
    {
        // Cleared before the code check, so any WeChat auth reply, even an empty one, re-enables
        // unbindWeixin.
        isAuthing = false;
        String authCode = event.getAuthCode();
        if (TextUtils.isEmpty(authCode))
        {
            return;
        }
        unbindThirdAccount(AccountVerification.ThirdPartyType.Weixin,authCode);
    }

    /**
     * On success, a loginType other than 1 finishes with result 8002. loginType 1 clears the
     * module's third-party account cache and logs out. A failure shows the error message as a
     * toast and keeps the screen open.
     */
    private void unbindThirdAccount(AccountVerification.ThirdPartyType thridPartyType, String authCode){
        showProgressView(R.layout.user_module_common_progressdialog_layout);
        AppSession.getUserModule().unbindThirdAccount(thridPartyType, authCode,
                new MessageHandler() {
                    @Override
                    public void onHandleMessage(Message msg) {
                        if (isFinishing()) {
                            return;
                        }
                        dismissProgressDialog();
                        if (msg.what == 1) {
                            showToastResource(R.string.user_account_info_unbind_account_success);
                            if(loginType!=1){
                                setResult(8002);
                                finish();
                            }else{
                                AppSession.getAppModule().clearThirdAccountCache(1);
                                AppSession.getLoginModule().logout(AccountInfoActivity.this,null);
                            }
                        }
                        else {
                            final ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                            showToastText(ErrorMessageHelper.getErrorMessage(errorInfo,
                                    AccountInfoActivity.this));
                        }
                    }
                });
    }

    /**
     * May return null. onCreate and the country-change result both close the screen in that case.
     */
    private DeviceInfo getCachedUserInfo(){
        return AppSession.getUserModule().getUserInfo();
    }

    /**
     * Shows a progress view and asks the user module for a fresh record. The stored record is
     * replaced and redrawn only when a successful reply carries a DeviceInfo; a success with any
     * other payload keeps the current record.
     */
    private void refreshUserInfo()
    {
        showProgressView(R.layout.user_module_common_progressdialog_layout);
        AppSession.getUserModule().fetchUserInfo(new MessageHandler()
        {

            @Override
            public void onHandleMessage(Message msg)
            {
                if (isFinishing())
                {
                    return;
                }
                dismissProgressDialog();
                if (msg.what == 1)
                {
                    if (msg.obj instanceof DeviceInfo)
                    {
                        userInfo = (DeviceInfo) msg.obj;
                        initViews();
                    }
                }
                else
                {
                    final ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                    showToastText(ErrorMessageHelper.getErrorMessage(errorInfo,
                        AccountInfoActivity.this));
                }
            }
        });
    }
}
