/*
 * Lists system messages in a pull-to-refresh list with only pull-up enabled. On top of
 * BaseMessageFragment, onViewCreated requests the first page through a lazily built callback that
 * feeds onLoadResult. Pulling up requests older messages through onUpdateResult, and updateData
 * swaps the adapter's contents. Tapping a row opens its URL as a web page, or otherwise opens
 * DetailActivity with the message.
 */
package com.mm.android.messagemodule.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.handler.MessageHandlerBase;
import com.mm.android.messagemodule.ui.adapter.SystemMessageTitleAdapter;
import com.mm.android.mobilecommon.base.adapter.BaseListAdapter;
import com.mm.android.mobilecommon.entity.message.SystemMessageInfo;
import com.mm.android.session.AppSession;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageFragment extends BaseMessageFragment<SystemMessageInfo> implements AdapterView.OnItemClickListener {

    /**
     * Each callback is created on its first request and reused afterwards.
     */
    private MessageHandlerBase refreshCallback;
    private MessageHandlerBase loadMoreCallback;

    private void initData() {
    }

    private void initViews(View view) {
        setupListView(view);
    }

    private void setupListView(View view) {
        // Only pull-up, which loads older messages, is enabled; the first page comes from
        // onViewCreated.
        listView.setMode(Mode.PULL_FROM_END); // 只开启上拉

        ListView lv = listView.getRefreshableView();
        lv.setCacheColorHint(0);
        lv.setDivider(new ColorDrawable());
        lv.setOnItemClickListener(this);

        Drawable drawable = getResources().getDrawable(
                R.drawable.message_module_message_system_list_item_divider);
        lv.setDivider(drawable);
        lv.setDividerHeight(1);
    }

    private void requestMessages() {
        if (refreshCallback == null) {
            refreshCallback = new MessageHandlerBase() {

                @Override
                public void onMessageResult(Message message) {
                    onLoadResult(message);
                }
            };
        }

        dataManager.requestSystemMessages(refreshCallback);
    }

    private void requestMoreMessages() {
        if (loadMoreCallback == null) {
            loadMoreCallback = new MessageHandlerBase() {
                @Override
                public void onMessageResult(Message message) {
                    onUpdateResult(message);
                }
            };
        }

        dataManager.requestMoreSystemMessages(loadMoreCallback);
    }

    @Override
    protected BaseListAdapter<SystemMessageInfo> createAdapter(ArrayList<SystemMessageInfo> data) {
        return new SystemMessageTitleAdapter(R.layout.message_module_listitem_sys_msg, data, getActivity());
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void updateData(Message message) {
        // Replaces the whole list with the message's object list and redraws it.
        adapter.replaceData((List<SystemMessageInfo>) message.obj);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPullDown() {
        requestMessages();
    }

    @Override
    protected void onPullUp() {
        requestMoreMessages();
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initData();
        initViews(view);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions run one ahead of adapter indices, so position 1 maps to item 0.
        SystemMessageInfo message = adapter.getItem(position - 1);

        // A row with a URL opens as a web page with that URL as "url". A row without one, or a
        // null item, goes to DetailActivity with the system detail flag and the message under the
        // shared argument key.
        if (null != message && !TextUtils.isEmpty(message.getUrl())) {
            Bundle bundle = new Bundle();
            bundle.putString("url", message.getUrl());
            AppSession.getInstance().openWebPage(getActivity(), bundle);
        } else {
            Intent detail = new Intent();
            detail.setClass(getActivity(), DetailActivity.class);
            detail.putExtra("system_message_detail", true);
            detail.putExtra(SystemMessageContentFragment.ARG_SYSTEM_MESSAGE_INFO, message);
            startActivity(detail);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestMessages();
    }
}
