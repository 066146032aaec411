/*
 * Picks one content fragment from the first true detail flag, titles the screen to match, and adds
 * the fragment only on a first start, since a recreated activity gets back the one its fragment
 * manager saved.
 */
package com.mm.android.messagemodule.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.mm.android.messagemodule.R;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.widget.CommonTitle;

/**
 * Shows one message below the title: a system message ("system_message_detail"), a personal one
 * ("personal_message_detail") or an alarm message ("general_message_detail"). The intent extras
 * become the content fragment's arguments.
 */
public class DetailActivity extends BaseFragmentActivity {

    /**
     * Back arrow on the left and no right icon; only a tap on the left part closes the screen.
     */
    private void initTitle(int titleResId) {
        CommonTitle titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.initView(R.drawable.mobile_common_title_back, 0, titleResId);
        titleBar.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onTitleClick(int i) {
                if (i == CommonTitle.ID_LEFT) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_module_activity_message);
        BaseFragment fragment;
        // The flags are tested in this order, so an intent with both the system and the personal
        // flag set shows the system message.
        if (getIntent().getBooleanExtra("system_message_detail", false)) {
            fragment = new SystemMessageContentFragment();
            initTitle(R.string.message_module_system);
        } else if (getIntent().getBooleanExtra("personal_message_detail", false)) {
            fragment = new PersonalMessageContentFragment();
            initTitle(R.string.message_module_personal);
        } else if (getIntent().getBooleanExtra("general_message_detail", false)) {
            fragment = new AD2MessageContentFragment();
            initTitle(0);
        } else {
            // An intent with none of the three flags closes the screen at once, without any
            // content.
            finish();
            return;
        }
        // After a restart the content fragment already sits in R.id.comment, so the new one made
        // above is dropped; the title is still set.
        if (savedInstanceState != null) {
            return;
        }
        fragment.setArguments(getIntent().getExtras());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.comment, fragment);
        ft.commitAllowingStateLoss();
    }
}
