/*
 * Builds a centered tip text in code, with no layout, whose tap starts the sign-in from the
 * hosting activity.
 */
package com.mm.android.messagemodule.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.messagemodule.R;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.session.AppSession;

/**
 * Shown in place of a message list that needs a signed-in user: a tip that opens the sign-in.
 */
public class PersonalMessageNologinFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView tipView = new TextView(getActivity());
        tipView.setGravity(Gravity.CENTER);
        tipView.setText(R.string.message_module_login_tip);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is read at tap time, so the sign-in starts from whichever activity
                // hosts the fragment then; null is passed as the second argument.
                AppSession.getLoginProvider().startLogin(getActivity(), null);
            }
        });
        return tipView;
    }
}
