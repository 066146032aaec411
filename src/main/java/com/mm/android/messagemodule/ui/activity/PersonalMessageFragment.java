/*
 * Loads the first page of personal messages when the view is made and further pages on a pull from
 * the list's end, each through its own handler, so a first page goes to onLoadResult and a further
 * one to onUpdateResult. Rows show the title, or the content when the title is empty, and the
 * time. A tap opens DetailActivity with the personal flag and the message as extras.
 */
package com.mm.android.messagemodule.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.handler.MessageHandlerBase;
import com.mm.android.mobilecommon.base.adapter.BaseListAdapter;
import com.mm.android.mobilecommon.holder.ItemViewHolder;
import com.mm.android.mobilecommon.entity.message.PersonalMessageInfo;
import com.mm.android.mobilecommon.utils.DateFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of the signed-in user's personal messages, laid out like the system messages. An item
 * opens the detail screen.
 */
public class PersonalMessageFragment extends BaseMessageFragment<PersonalMessageInfo> implements AdapterView.OnItemClickListener {

    /**
     * Each is made on first use and reused for every later request of the same kind.
     */
    private MessageHandlerBase refreshCallback;
    private MessageHandlerBase loadMoreCallback;

    private void requestMessages() {
        if (refreshCallback == null) {
            refreshCallback = new MessageHandlerBase() {
                @Override
                public void onMessageResult(Message message) {
                    onLoadResult(message);
                }
            };
        }
        dataManager.requestPersonalMessages(refreshCallback);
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
        dataManager.requestMorePersonalMessages(loadMoreCallback);
    }

    @Override
    protected BaseListAdapter<PersonalMessageInfo> createAdapter(ArrayList<PersonalMessageInfo> data) {
        // Rows reuse the system message row layout.
        return new BaseListAdapter<PersonalMessageInfo>(R.layout.message_module_listitem_sys_msg, data, getActivity()) {
            @Override
            public int getItemLayout(int pos) {
                // BaseListAdapter.getSwipeViewId returns this value, so bindSwipe looks up
                // R.id.swipe in each row.
                return R.id.swipe;
            }

            @Override
            public void bindItemView(ItemViewHolder holder, PersonalMessageInfo item, int position, ViewGroup parent) {
                TextView titleTv = (TextView) holder.getView(R.id.system_msg_title_tv);
                TextView timeTv = (TextView) holder.getView(R.id.system_msg_time_tv);
                // An untitled message shows its content as the row text.
                titleTv.setText(TextUtils.isEmpty(item.getTitle()) ? item.getContent() : item.getTitle());
                // The time uses a two-digit year and shows seconds.
                timeTv.setText(DateFormatter.format(item.getTime(), "yy/MM/dd HH:mm:ss"));
            }

            @Override
            public boolean isItemEnabled(int position) {
                // isSwipeable follows this, so the swipe watcher never opens a row and the delete
                // view stays hidden.
                return false;
            }
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void updateData(Message message) {
        // setData copies the new items into the adapter's own list and closes any open row; a null
        // result empties the list.
        adapter.replaceData((List<PersonalMessageInfo>) message.obj);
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
        // The list takes pulls only from its end; the first page is requested from onViewCreated
        // instead.
        listView.setMode(Mode.PULL_FROM_END);
        ListView lv = listView.getRefreshableView();
        lv.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The refreshable list puts one header row before the data.
        PersonalMessageInfo message = adapter.getItem(position - 1);
        // A tap on the header row gives position 0, getItem(-1) returns null, and the detail
        // screen then opens with no message.
        Intent detail = new Intent();
        detail.setClass(getActivity(), DetailActivity.class);
        detail.putExtra("personal_message_detail", true);
        detail.putExtra(PersonalMessageContentFragment.EXTRA_MESSAGE_INFO, message);
        startActivity(detail);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs for each new view of the fragment, so each new view requests the first page
        // again.
        requestMessages();
    }
}
