/*
 * Hosts one message-list fragment chosen by boolean intent extras and sets the title to match.
 * When request 10086 returns 10087, a not-logged-in variant is swapped for its logged-in fragment
 * and a refresh event is posted. A result of 10089 from any request is passed back and the
 * activity finishes.
 */
package com.mm.android.messagemodule.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.mm.android.messagemodule.R;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.eventbus.event.b.ResultEvent;
import com.mm.android.mobilecommon.widget.CommonTitle;

import org.greenrobot.eventbus.EventBus;

public class CommonMessageListActivity extends BaseFragmentActivity {

    private CommonTitle titleBar;

    /**
     * Null until one of the extras matches.
     */
    private BaseFragment fragment;

    private void initViews() {
        initTitle();
    }

    private void initTitle() {
        titleBar = (CommonTitle)findViewById(R.id.title);
        titleBar.initView(R.drawable.mobile_common_title_back, 0, R.string.message_module_system);
        titleBar.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onTitleClick(int id) {
                switch (id) {
                    case CommonTitle.ID_LEFT:
                        finish();
                        break;
                }
            }
        });
    }

    private void addFragment() {
        if (getIntent() == null) {
            return;
        }
        String title = null;
        // The extras are checked in a fixed order and the first true one wins, so with both
        // system_message and personal_message set the system list is shown.
        if(getIntent().getBooleanExtra("system_message", false)) {
            fragment = new SystemMessageFragment();
            title = getResources().getString(R.string.message_module_system);
        }else if(getIntent().getBooleanExtra("personal_message", false)) {
            fragment = new PersonalMessageFragment();
            title = getResources().getString(R.string.message_module_personal);
        }else if(getIntent().getBooleanExtra("personal_no_login_message", false)) {
            fragment = new PersonalMessageNologinFragment();
            title = getResources().getString(R.string.message_module_personal);
        }else if(getIntent().getBooleanExtra("video_message", false)) {
            fragment = new PushVideoMessageFragment();
            title = getResources().getString(R.string.message_message_videomsg);
        }else if(getIntent().getBooleanExtra("videomsg_no_login_message", false)) {
            // The video not-logged-in case reuses the personal not-logged-in fragment under the
            // video title.
            fragment = new PersonalMessageNologinFragment();
            title = getResources().getString(R.string.message_message_videomsg);
        }
        // With no matching extra nothing is added and the title keeps its initial text.
        if(fragment == null) {
            return;
        }
        fragment.setArguments(getIntent().getExtras());
        titleBar.setTitleTextCenter(title);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace swaps out any earlier fragment, as after login. commitAllowingStateLoss lets the
        // commit go through even when state may already be saved, as from onActivityResult.
        ft.replace(R.id.comment, fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode== 10086 && resultCode==10087){//登录后回来
            // Flipping the extras makes addFragment choose the logged-in fragment:
            // personal_message now true selects PersonalMessageFragment.
            if(getIntent().getBooleanExtra("personal_no_login_message", false)) {
                getIntent().putExtra("personal_message", true);
                getIntent().putExtra("personal_no_login_message", false);
                addFragment();
                EventBus.getDefault().post(new ResultEvent("event_message_push_center_refresh"));
            }else if(getIntent().getBooleanExtra("videomsg_no_login_message", false)) {
                getIntent().putExtra("video_message", true);
                getIntent().putExtra("videomsg_no_login_message", false);
                addFragment();
                EventBus.getDefault().post(new ResultEvent("event_message_push_center_refresh"));
            }
            // Returns for this request and result pair even when neither not-logged-in extra is
            // set.
            return;
        }
        if(resultCode == 10089){//注销后返回
            setResult(10089);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews finds the title, and the title must exist before
        // addFragment sets its text.
        setContentView(R.layout.message_module_activity_message);
        initViews();
        addFragment();
    }
}
