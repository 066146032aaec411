/*
 * Hosts two tabs in push_content: the local door message list and the cloud message center,
 * swapping child fragments with commitAllowingStateLoss. The local DoorMessageFragment is created
 * once and reused each time the user switches back to it. The cloud tab shows a login page instead
 * when the cloud account has no token. Cloud login completion, alarm and message events from the
 * event bus return the view to the local tab through the same click path, so the selected-tab and
 * fast-tap checks apply to them too.
 */
package com.mm.android.direct.door.eventmassage;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.session.AppSession;
import com.mm.android.direct.cctv.push.MessageLoginFragment;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.messagemodule.ui.activity.MessageCenterFragment;
import com.mm.android.mobilecommon.eventbus.event.AlarmEvent;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.CloudEventLoginOver;
import com.mm.android.mobilecommon.eventbus.event.MessageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PushDoorCenterFragment extends BaseFragment implements View.OnClickListener{

    private View cloudTab;
    private View localTab;
    private View backButton;

    /**
     * Kept across tab switches, so returning to the local tab shows this same instance again.
     */
    private DoorMessageFragment doorMessageFragment;
    private MessageCenterFragment messageCenterFragment;

    private void initViews(View rootView) {
        cloudTab = rootView.findViewById(R.id.cloud);
        localTab = rootView.findViewById(R.id.local);
        // Starts selected to match the local list placed in push_content below.
        localTab.setSelected(true);
        backButton = rootView.findViewById(R.id.title_back);

        cloudTab.setOnClickListener(this);
        localTab.setOnClickListener(this);
        backButton.setOnClickListener(this);

        doorMessageFragment = new DoorMessageFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.push_content, doorMessageFragment);
        // Allows the commit even after the host's state has been saved, at the cost that this
        // change may be lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void handleHostMessage(Message msg) {
    }


    @Override
    public void onClick(View view){
        if (CommonUtils3.isFastTap())
            return;

        switch (view.getId()){
            case R.id.title_back:
                CommonUtils3.handleBackPressed(this);
                break;
            case R.id.cloud: {
                // Tapping the tab that is already selected does nothing.
                if (cloudTab.isSelected()) {
                    return;
                }
                localTab.setSelected(false);
                cloudTab.setSelected(true);

                // not logged in to the cloud: show the login page
                if (TextUtils.isEmpty(AppSession.getCloudAccount().getToken())) {
                    // The login page replaces the content while the cloud tab stays selected, so a
                    // second tap on cloud is ignored until local is chosen.
                    MessageLoginFragment fragment = new MessageLoginFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", 6);
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.push_content, fragment);
                    transaction.commitAllowingStateLoss();
                    return;
                }
                // Created lazily and reused. Each switch to the cloud tab calls
                // startDelayedRefresh and sets the arguments again before the fragment is placed.
                if (messageCenterFragment == null) {
                    messageCenterFragment = new MessageCenterFragment();
                }
                messageCenterFragment.startDelayedRefresh();

                Bundle bundle = new Bundle();
                bundle.putInt("from", 1);
                messageCenterFragment.setArguments(bundle);

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.push_content, messageCenterFragment);
                transaction.commitAllowingStateLoss();
            }
                break;
            case R.id.local: {
                // Reattaches the DoorMessageFragment created in initViews.
                if (localTab.isSelected()) {
                    return;
                }
                localTab.setSelected(true);
                cloudTab.setSelected(false);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.push_content, doorMessageFragment);
                transaction.commitAllowingStateLoss();
            }
                break;

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.push_center_layout, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Runs on the main thread. It ignores other event types, and it does nothing if local is
     * already selected or the fast-tap check drops the call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent (BaseEvent event){
        if (event instanceof CloudEventLoginOver || event instanceof AlarmEvent || event instanceof MessageEvent){
            onClick(localTab);
        }
    }
}
