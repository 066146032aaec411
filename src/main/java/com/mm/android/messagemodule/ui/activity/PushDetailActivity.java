/*
 * Shows one pushed system or personal message under a title bar. onCreate binds the views, then
 * handleIntent checks which push flag the launching intent carries, takes the message from the
 * intent extras, shows a progress view and asks the message provider for the full record by
 * message id. The provider's callback passes either the fetched message or, on failure, the
 * intent's own copy to showMessageDetail, which picks a content fragment and places it in the
 * container. A new intent to a running instance is handled the same way, and the back key goes to
 * the shown fragment first.
 */
package com.mm.android.messagemodule.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.handler.MessageHandlerBase;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.entity.message.Message2;
import com.mm.android.mobilecommon.entity.message.PersonalMessageInfo;
import com.mm.android.mobilecommon.entity.message.SystemMessageInfo;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.b.ResultEvent;
import com.mm.android.mobilecommon.utils.DensityUtils;
import com.mm.android.mobilecommon.utils.ListViewUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.session.AppSession;

public class PushDetailActivity extends BaseFragmentActivity {

    private Fragment contentFragment; // 标题下面的 Fragment

    /**
     * Fragment container; its top padding depends on whether the title bar is shown.
     */
    private View container;
    private CommonTitle commonTitle;

    /**
     * Builds the fragment for the message type and places it, replacing any earlier one. A system
     * message gets a SystemMessageContentFragment and a personal message gets a
     * PersonalMessageContentFragment, each with the message as its argument; other Message2 types
     * set neither.
     */
    private void showMessageDetail(Message2 messageInfo) {
        if (messageInfo == null) return;
        String url = null;
        String title = null;
        if (messageInfo instanceof SystemMessageInfo) {
            SystemMessageInfo osMessageInfo = (SystemMessageInfo) messageInfo;
            url = osMessageInfo.getUrl();
            title = getResources().getString(R.string.message_module_system);
            Bundle bundle = new Bundle();
            bundle.putSerializable(SystemMessageContentFragment.ARG_SYSTEM_MESSAGE_INFO, osMessageInfo);
            contentFragment = new SystemMessageContentFragment();
            contentFragment.setArguments(bundle);
        } else if (messageInfo instanceof PersonalMessageInfo) {
            PersonalMessageInfo personalMessageInfo = (PersonalMessageInfo) messageInfo;
            url = personalMessageInfo.getUrl();
            title = getResources().getString(R.string.message_module_personal);
            Bundle bundle = new Bundle();
            bundle.putSerializable(PersonalMessageContentFragment.EXTRA_MESSAGE_INFO, personalMessageInfo);
            contentFragment = new PersonalMessageContentFragment();
            contentFragment.setArguments(bundle);
        }

        // When the message has a URL, the typed fragment is dropped. The session's shop fragment
        // is shown instead with the URL as its "url" argument, at full height with no title or
        // padding. Without a URL the title stays and the container gets 10 dp of top padding.
        if (!TextUtils.isEmpty(url)) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);

            contentFragment = AppSession.getInstance().getShopFragment();
            contentFragment.setArguments(bundle);
            commonTitle.setVisibility(View.GONE);
            ListViewUtils.setPadding(container, 0, 0, 0, 0);
        } else {
            commonTitle.setVisibility(View.VISIBLE);
            ListViewUtils.setPadding(container, 0, DensityUtils.dp2px(this, 10), 0, 0);
        }

        commonTitle.setTitleTextCenter(title);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // commitAllowingStateLoss lets the commit go through when the result arrives after the
        // activity has saved its state, where a plain commit would throw.
        transaction.replace(R.id.comment, contentFragment);
        transaction.commitAllowingStateLoss();
    }

    private void handleIntent() {
        // The personal flag is checked first, so an intent carrying both flags loads the personal
        // message.
        if (getIntent().getBooleanExtra("personal_message_push", false)) {
            loadPersonalMessage();
        } else if (getIntent().getBooleanExtra("system_message_push", false)) {
            loadSystemMessage();
        } else {
            return;
        }
    }

    private void loadSystemMessage() {
        // The extra holds the message from the push; if it is absent nothing is loaded and no
        // progress view is shown.
        final SystemMessageInfo messageInfo  = (SystemMessageInfo) getIntent().getSerializableExtra(SystemMessageContentFragment.ARG_SYSTEM_MESSAGE_INFO);
        if (messageInfo == null) return;
        MessageHandlerBase handler = new MessageHandlerBase() {
            @Override
            public void onMessageResult(Message msg) {
                // The request may finish after the user has left, so a finishing activity skips
                // the dialog and the fragment transaction.
                if (isFinishing()) {
                    return;
                }

                dismissProgressDialog();
                // what 1 with arg1 0 counts as success, and msg.obj is taken as the fetched
                // message; any other result shows the intent's copy, so the message is still
                // displayed.
                if (msg.what == 1 && msg.arg1 == 0) {
                    showMessageDetail((SystemMessageInfo) msg.obj);
                } else {
                    showMessageDetail(messageInfo);
                }
            }
        };
        showProgressView(R.layout.message_module_common_progressdialog_layout);
        // 获取消息内容
        AppSession.getMessageProvider().requestSystemMessage(messageInfo.getMessageId(), handler);
    }

    private void loadPersonalMessage() {
        // Same flow as loadSystemMessage, using the personal message extra and the personal
        // message request.
        final PersonalMessageInfo messageInfo  = (PersonalMessageInfo) getIntent().getSerializableExtra(PersonalMessageContentFragment.EXTRA_MESSAGE_INFO);
        if (messageInfo == null) return;
        MessageHandlerBase handler = new MessageHandlerBase() {
            @Override
            public void onMessageResult(Message msg) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                if (msg.what == 1 && msg.arg1 == 0) {
                    showMessageDetail((PersonalMessageInfo) msg.obj);
                } else {
                    showMessageDetail(messageInfo);
                }

            }
        };
        showProgressView(R.layout.message_module_common_progressdialog_layout);
        // 先获取消息内容
        AppSession.getMessageProvider().requestPersonalMessage(messageInfo.getMessageId(), handler);
    }

    private void initViews() {
        // This id is also the fragment container that showMessageDetail fills.
        container = findViewById(R.id.comment);
        commonTitle = (CommonTitle) findViewById(R.id.title);
        commonTitle.setLeftIcon(R.drawable.mobile_common_title_back, 0, 0);

        commonTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onTitleClick(int id) {
                switch (id) {
                    // ID_LEFT is the left back icon set above.
                    case CommonTitle.ID_LEFT:
                        finish();
                        break;
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_module_activity_message);
        initViews();
        handleIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The shown fragment gets the first chance to consume back; when the session reports
            // it unhandled, or no fragment is shown yet, the activity finishes.
            if (contentFragment != null && AppSession.getInstance().handleBackPressed(contentFragment)) {
                return true;
            }

            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (event instanceof ResultEvent) {
            switch (event.getEventType()) {
                case "event_message_title_visibility_change":
                    if (isFinishing() || commonTitle == null) {
                        return;
                    }
                    break;

                case "event_message_title_change":
                    if (isFinishing()) {
                        return;
                    }
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent keeps returning the first intent unless replaced, so setIntent is needed for
        // handleIntent to read the new push extras.
        setIntent(intent);

        handleIntent();
    }
}
