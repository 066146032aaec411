package com.mm.android.direct.cctv.push;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.qseeplus.R;

/**
 * Shown in place of the cloud messages while no cloud account is signed in.
 */
public class MessageLoginFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView tip = new TextView(inflater.getContext());
        tip.setText(R.string.push_message_login_tip);
        return tip;
    }
}
