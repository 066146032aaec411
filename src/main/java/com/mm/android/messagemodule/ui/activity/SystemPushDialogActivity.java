/*
 * Shows a dialog-styled screen for one system push message taken from the launching intent,
 * displaying its title and storing its id as the last one shown. Tapping the icon or content area
 * marks the message read and posts an unread-change event. It then opens either an in-app detail
 * screen or a web view, depending on whether the message has a URL, and closes. The activity
 * registers on the default EventBus after binding the message and closes itself when a hide event
 * arrives.
 */
package com.mm.android.messagemodule.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.support.MessageAlertUtils;
import com.mm.android.mobilecommon.entity.message.Message2;
import com.mm.android.mobilecommon.entity.message.SystemMessageInfo;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.b.ResultEvent;
import com.mm.android.mobilecommon.utils.ConfigStore;
import com.mm.android.session.AppSession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SystemPushDialogActivity extends Activity {
    /**
     * Key under which the launcher puts a serializable SystemMessageInfo; without it the dialog
     * shows no title and a tap only closes it.
     */
    public static String EXTRA_SYSTEM_MESSAGE_INFO = "uniSystemMessageInfo";

    private TextView titleView;

    private LinearLayout contentLayout;

    private RelativeLayout iconLayout;

    private SystemMessageInfo messageInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_module_dialog_system_push);
        titleView = (TextView) findViewById(R.id.system_push_title);

        ((ImageButton) findViewById(R.id.system_push_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iconLayout = (RelativeLayout) findViewById(R.id.icon_layout);
        contentLayout = (LinearLayout) findViewById(R.id.system_push_content_ll);

        // clickListener is an instance field initializer, so it already exists when onCreate runs
        // even though it is declared further down.
        iconLayout.setOnClickListener(clickListener);
        contentLayout.setOnClickListener(clickListener);
        bindMessage();
        // Registration comes after bindMessage and is undone in onDestroy, so the bus keeps no
        // reference to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void bindMessage() {
        // A missing intent leaves messageInfo null, which the click handler treats as nothing to
        // open.
        if (getIntent() == null) {
            return;
        }
        messageInfo = (SystemMessageInfo) getIntent().getSerializableExtra(EXTRA_SYSTEM_MESSAGE_INFO);
        if (messageInfo != null) {
            titleView.setText(messageInfo.getTitle());
            // 记录最近一次在SystemPushDialogActivity显示的消息详情
            ConfigStore.getInstance(this).put("message_module_last_show_system_dialog_message_id", messageInfo.getId());
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (messageInfo != null) {
                // Marking read comes before navigation: the timestamp for this id is saved, the
                // SystemMessage type name is removed through MessageAlertUtils, and the posted
                // event lets subscribers refresh unread counts.
                MessageAlertUtils.saveTimestamp(Message2.MessageType.SystemMessage.name(), messageInfo.getId(), SystemPushDialogActivity.this);
                MessageAlertUtils.removeTypeName(Message2.MessageType.SystemMessage);
                EventBus.getDefault().post(new ResultEvent("event_message_pushcenter_unread_change"));

                Intent intent = new Intent();
                // A null or empty URL opens DetailActivity with the message itself; any other URL
                // is handed to the app provider's web view in a bundle under the "url" key.
                if (TextUtils.isEmpty(messageInfo.getUrl())) {
                    intent.setClass(SystemPushDialogActivity.this, DetailActivity.class);
                    intent.putExtra("system_message_detail", true);
                    intent.putExtra(SystemMessageContentFragment.ARG_SYSTEM_MESSAGE_INFO, messageInfo);
                    startActivity(intent);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", messageInfo.getUrl());
                    AppSession.getAppProvider().openWebView(SystemPushDialogActivity.this, bundle);
                }
            }
            // Runs whether or not a message was bound, so a tap always dismisses the dialog.
            finish();
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent baseEvent) {
        // Only a ResultEvent with the hide type closes the dialog; all other events are ignored,
        // and delivery happens on the main thread.
        if (baseEvent instanceof ResultEvent) {
            String type = baseEvent.getType();
            if ("event_message_hide_system_message_dialog".equals(type)) {
                // 隐藏SystemMessageDialog
                finish();
            }
        }
    }
}
