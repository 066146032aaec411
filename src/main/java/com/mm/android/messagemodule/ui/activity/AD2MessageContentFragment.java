/*
 * Shows the detail text of one air-quality alarm message. The PushMessage arrives as a
 * serializable argument and is read in onCreate. onCreateView inflates the layout and caches the
 * text view. onViewCreated then fills that view, so showContent always runs after contentText
 * exists. The sender field holds a JSON object whose value and qualityType are placed into a
 * localized template.
 */
package com.mm.android.messagemodule.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.messagemodule.R;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.entity.message.AlarmEventType;
import com.mm.android.mobilecommon.entity.message.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class AD2MessageContentFragment extends BaseFragment {
    /**
     * Stays null when the fragment has no arguments, and showContent then leaves the text view
     * empty.
     */
    private PushMessage messageInfo = null;
    private TextView contentText;

    private void readArguments() {
        if ((this.getArguments()) == null) {
            return;
        }
        messageInfo = (PushMessage)this.getArguments().getSerializable("MESSAGE_INFO");
    }

    private void initViews(View rootView) {
        this.findContentView(rootView);
    }

    /**
     * Treats res as the name of a string resource. getIdentifier returns 0 when no such resource
     * exists, and the raw name is then returned instead. For example, "pollution_x" with no
     * matching resource is shown as "pollution_x".
     */
    private String resolveText(String res) {
        if (TextUtils.isEmpty(res)) {
            return "";
        }

        int id = this.getActivity().getResources().getIdentifier(res, "string", this.getActivity().getPackageName());
        if (id > 0) {
            return this.getActivity().getString(id);
        } else {
            return res;
        }
    }

    private void showContent() {
        if (messageInfo == null) {
            return;
        }

        // Filled with three arguments: a pollutant label, the reading and the resolved quality
        // text. If the JSON fails to parse, the template is shown unformatted.
        String temp = getString(R.string.ad2_abnormal_airquality_message_detail);
        if (messageInfo.getSender() != null) {
            try {
                JSONObject object = new JSONObject(messageInfo.getSender());
                String value = object.optString("value");
                // optString gives "" for a missing key, so the resource name becomes just
                // "pollution_".
                String qualityType = object.optString("qualityType");

                // The label is VOC only when the display time equals the vocAbnormal constant's
                // name, ignoring case. Every other message is labelled PM2.5.
                if (messageInfo.getDisplayTime().equalsIgnoreCase(AlarmEventType.vocAbnormal.name())) {
                    temp = String.format(temp, "VOC", value, resolveText("pollution_" + qualityType));
                } else {
                    temp = String.format(temp, "PM2.5", value, resolveText("pollution_" + qualityType));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        contentText.setText(temp);
    }

    private void findContentView(View rootView) {
        contentText = (TextView)rootView.findViewById(R.id.tv_content);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.message_module_fragment_ad2_message_content,container,false);
        initViews(rootView);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showContent();
    }
}
