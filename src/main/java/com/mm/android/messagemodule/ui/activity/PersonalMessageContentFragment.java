/*
 * Reads the personal message once in onCreate and fills the system message content layout with it,
 * with the picture view hidden.
 */
package com.mm.android.messagemodule.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.messagemodule.R;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.entity.message.PersonalMessageInfo;
import com.mm.android.mobilecommon.utils.DateFormatter;

/**
 * Shows one personal message passed as a fragment argument: title, time and content.
 */
public class PersonalMessageContentFragment extends BaseFragment {

    /**
     * Key under which PersonalMessageFragment puts the message in the intent; DetailActivity hands
     * those extras over as these arguments.
     */
    public static String EXTRA_MESSAGE_INFO = "personalMessageInfo";

    private PersonalMessageInfo message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, or nothing under the key, message stays null and the screen keeps the
        // layout's own texts.
        if (getArguments() != null) {
            message = (PersonalMessageInfo) getArguments().getSerializable(EXTRA_MESSAGE_INFO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.message_module_activity_system_message_content, container, false);
        rootView.findViewById(R.id.tv_content_img).setVisibility(View.GONE);
        // The time comes from getTimestamp with a four-digit year, while the list row uses getTime
        // with a two-digit one.
        if (message != null) {
            ((TextView) rootView.findViewById(R.id.tv_content_title)).setText(message.getTitle());
            ((TextView) rootView.findViewById(R.id.tv_content_time)).setText(DateFormatter.formatTime(message.getTimestamp(), "yyyy/MM/dd HH:mm:ss"));
            ((TextView) rootView.findViewById(R.id.tv_content)).setText(message.getContent());
        }
        return rootView;
    }
}
