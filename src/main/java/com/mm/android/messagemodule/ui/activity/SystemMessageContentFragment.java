/*
 * Shows one system message's title, time, text and optional picture. onCreate takes the message
 * from the ARG_SYSTEM_MESSAGE_INFO argument, onCreateView inflates the layout and finds the views,
 * and onViewCreated fills them. That order means binding sees both the message and the views; with
 * no message, every view keeps its layout content.
 */
package com.mm.android.messagemodule.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.messagemodule.R;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.entity.message.SystemMessageInfo;
import com.mm.android.mobilecommon.utils.DateFormatter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SystemMessageContentFragment extends BaseFragment {

    /**
     * Key also used by the activities that put the message into a bundle or intent extra.
     */
    public static String ARG_SYSTEM_MESSAGE_INFO = "systemMessageInfo";

    private SystemMessageInfo message = null; // 实体

    private TextView titleView; // 标题
    private TextView timeView; // 时间
    private TextView contentView; // 内容

    private ImageView imageView; // 图片

    private void loadImage() {
        if (message == null) return;

        String urlStr = message.getImageUrl();
        if (TextUtils.isEmpty(urlStr)) {
            imageView.setVisibility(View.GONE);
            return;
        }

        // Only URLs starting with http, which also covers https, are loaded; empty or other URLs
        // hide the image view.
        if (!urlStr.startsWith("http") && !urlStr.startsWith("https")) {
            imageView.setVisibility(View.GONE);
            return;

        } else {
            imageView.setVisibility(View.VISIBLE);
        }

        // A placeholder drawable shows while the image loads and when loading fails, and images
        // are cached in memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.message_module_body_picture)
                .showImageOnFail(R.drawable.message_module_body_picture).cacheInMemory(true)
                .build();
        ImageLoader.getInstance().displayImage(urlStr, imageView, options);
    }

    private void setupViews(View rootView) {
        findViews(rootView);
    }

    private void loadArguments() {
        if (getArguments() == null) return;

        message = (SystemMessageInfo) getArguments().getSerializable(ARG_SYSTEM_MESSAGE_INFO);
    }

    private void findViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.tv_content_title);
        timeView = (TextView) rootView.findViewById(R.id.tv_content_time);
        contentView = (TextView) rootView.findViewById(R.id.tv_content);
        imageView = (ImageView) rootView.findViewById(R.id.tv_content_img);
    }

    private void bindData() {
        if (message == null) return;

        String title = message.getTitle();
        try {
            // A message with no title gets one from its content. Content of 20 characters gives
            // the first 15 plus "...", while content shorter than 15 characters makes substring
            // throw and the whole content becomes the title.
            if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(message.getContent())) {
                title = message.getContent().substring(0, 15) + "...";
            }
        } catch (IndexOutOfBoundsException e) {
            title = message.getContent();
        }

        titleView.setText(title);
        // The timestamp is formatted as year/month/day with 24-hour time including seconds.
        timeView.setText(DateFormatter.formatTime(message.getTimestamp(), "yyyy/MM/dd HH:mm:ss"));
        contentView.setText(message.getContent());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.message_module_activity_system_message_content,
                container, false);
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindData();
        loadImage();
    }
}
