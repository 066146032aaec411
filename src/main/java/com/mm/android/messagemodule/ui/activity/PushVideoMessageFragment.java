/*
 * Lists video messages for an optional device and channel in a pull-to-refresh list, with a banner
 * that counts new pushes. It builds on BaseMessageFragment, which supplies listView, adapter,
 * dataManager and emptyView. onCreateView reads the device and channel arguments and wires the
 * views, and onViewCreated requests the first page. Pull-down and pull-up request a fresh page or
 * the next one, and the data manager's replies go to the base's onLoadResult and onUpdateResult.
 * Pushed-message events raise the banner count until the user pulls down or taps the banner.
 * Tapping a row opens the message in the media player route, and deleting a row removes it once
 * the server confirms.
 */
package com.mm.android.messagemodule.ui.activity;

import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.handler.MessageHandlerBase;
import com.mm.android.messagemodule.support.MessageAlertUtils;
import com.mm.android.messagemodule.support.MessageJson;
import com.mm.android.messagemodule.ui.adapter.VideoMessageAdapter;
import com.mm.android.mobilecommon.base.adapter.BaseListAdapter;
import com.mm.android.mobilecommon.entity.message.Message2;
import com.mm.android.mobilecommon.entity.message.PushMessage;
import com.mm.android.mobilecommon.entity.message.VideoMessageInfo;
import com.mm.android.mobilecommon.error.ErrorCodeMapper;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.b.ResultEvent;
import com.mm.android.mobilecommon.utils.AppLogger;
import com.mm.android.session.AppSession;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class PushVideoMessageFragment extends BaseMessageFragment<VideoMessageInfo> implements View.OnClickListener,
        AdapterView.OnItemClickListener, BaseListAdapter.AdapterCallback {

    /**
     * Device serial sent with every request; it stays empty unless the DEVICE_SNCODE argument sets
     * it.
     */
    private String deviceSnCode = ""; // 可为空

    /**
     * Channel filter from the CHANNEL_INDEX argument, empty by default; while either filter is
     * empty, every pushed video message is counted.
     */
    private String channelIndex = ""; // 可为空

    // 新消息提醒
    private int newMessageCount;
    /**
     * Number of pushes received since the last reset, shown in newMessageCountView inside
     * newMessageLayout.
     */
    private TextView newMessageCountView;
    private View newMessageLayout;

    /**
     * Both callbacks are created lazily on first use and then reused for every later request of
     * their kind.
     */
    private MessageHandlerBase refreshCallback;
    private MessageHandlerBase loadMoreCallback;
    /**
     * This fragment's own no-message page holding the shop link, shown instead of the base
     * emptyView.
     */
    private FrameLayout emptyView2; // 没有消息时对应的空view

    private void initViews(View view) {
        initShopEntry(view);// 初始化手机门店
        initListView(view);
        initNewMessageBar(view);
    }

    /**
     * Deletes one message by id. On success the item is removed locally, the list is redrawn, and
     * once the list is empty the shop entry is set up again. On failure the error code in arg1 is
     * mapped to text for the log and a delete-failed toast is shown.
     */
    private void deleteMessage(final VideoMessageInfo info) {
        showProgressView(R.layout.message_module_common_progressdialog_layout);
        List<Long> list = new ArrayList<Long>();
        list.add(info.getMessageId());
        MessageHandlerBase handler = new MessageHandlerBase() {

            @Override
            public void onMessageResult(Message msg) {
                // The reply can arrive after detach; with no activity there is no dialog to
                // cancel, and an invisible fragment leaves its list untouched.
                if (getActivity() == null) return;
                cancelProgressDialog();
                if (!isVisible()) return;
                if (msg.what == 1) {
                    adapter.getData().remove(info);
                    adapter.notifyDataSetChanged();

                    if (adapter.getCount() == 0) {
                        initShopEntry(listView);
                    }
                } else {
                    String errorMessage = ErrorCodeMapper.getErrorMessage(msg.arg1, getActivity());
                    AppLogger.error("Message", "error code:" + errorMessage);
                    showToastResource(R.string.message_message_deletefailed);
                }
            }
        };

        dataManager.deleteMessages(list, handler);
    }

    /**
     * Finds the empty page and makes the shop text underlined, anti-aliased and clickable; the tip
     * layout around it stays hidden.
     */
    private void initShopEntry(View view) {
        emptyView2 = (FrameLayout) view.findViewById(R.id.video_message_empty);// 无消息页面
        LinearLayout tipLayout = (LinearLayout) view.findViewById(R.id.ll_lechange_tip);
        tipLayout.setVisibility(View.GONE);
        TextView tvTip = (TextView) view.findViewById(R.id.lechange_shop);
        tvTip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tvTip.getPaint().setAntiAlias(true); // 抗锯齿
        tvTip.setText(R.string.message_module_message_center_lechange_shop);
        tvTip.setOnClickListener(this);
    }

    private void initListView(View view) {
        ListView lv = listView.getRefreshableView();
        lv.setCacheColorHint(0);
        lv.setDivider(new ColorDrawable());
        lv.setOnItemClickListener(this);

        Drawable drawable = getResources().getDrawable(
                R.drawable.message_module_message_system_list_item_divider);
        lv.setDivider(drawable);
        lv.setDividerHeight(1);
    }

    /**
     * Rewrites the banner text with the current count and sets its visibility; skipped while the
     * activity is gone or finishing.
     */
    private void updateNewMessageBar(int visibility) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (newMessageCountView != null) {
            newMessageCountView.setText(
                    getString(R.string.message_message_list_newmsgandclickedupdate, newMessageCount));
        }

        if (newMessageLayout != null) {
            newMessageLayout.setVisibility(visibility);
        }
    }

    private void initNewMessageBar(View view) {
        newMessageCountView = (TextView) view.findViewById(R.id.unknow_message_num);
        newMessageLayout = view.findViewById(R.id.unknow_new_layout);
        View close = view.findViewById(R.id.dissmiss);
        close.setOnClickListener(this);
        newMessageLayout.setOnClickListener(this);
    }

    /**
     * Asks for the newest video messages for the current filters; the reply reaches onLoadResult.
     */
    private void requestMessages() {
        if (refreshCallback == null) {
            refreshCallback = new MessageHandlerBase() {

                @Override
                public void onMessageResult(Message message) {
                    onLoadResult(message);
                }
            };
        }

        dataManager.requestNewVideoMessages(deviceSnCode, channelIndex, refreshCallback);
    }

    /**
     * Asks for the next page of older messages for the same filters; the reply reaches
     * onUpdateResult.
     */
    private void requestMoreMessages() {
        if (loadMoreCallback == null) {
            loadMoreCallback = new MessageHandlerBase() {

                @Override
                public void onMessageResult(Message message) {
                    onUpdateResult(message);
                }
            };
        }

        dataManager.requestMoreVideoMessages(deviceSnCode, channelIndex, loadMoreCallback);
    }

    private void resetNewMessageCount() {
        // The banner is hidden first, so its text still shows the old count while invisible; the
        // count is zeroed afterwards.
        updateNewMessageBar(View.GONE);
        newMessageCount = 0;
    }

    private void increaseNewMessageCount() {
        // Example: with the count at 2, a push makes it 3 and shows the banner reading 3.
        newMessageCount++;
        updateNewMessageBar(View.VISIBLE);
    }

    /**
     * 打开门店
     */
    private void openShop() {
        String url = getShopWebsite();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("IS_SUPORT_SHARE", true);
        AppSession.getInstance().openWebPage(getActivity(), bundle);
    }

    /**
     * Picks the shop page string resource by which of three host names the session's website URL
     * contains; an empty URL or no match keeps the default resource.
     */
    private String getShopWebsite() {
        String url = AppSession.getInstance().getWebsiteUrl();
        int id = R.string.message_module_lechange_shop_website;
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("www.vendor.example")) {
                id = R.string.message_module_lechange_shop_website;

            } else if (url.contains("func.vendor.example")) {
                id = R.string.message_module_lechange_shop_website_func;

            } else if (url.contains("dvl.vendor.example")) {
                id = R.string.message_module_lechange_shop_website_dvl;
            }
        }
        return this.getResources().getString(id);
    }

    @Override
    protected BaseListAdapter<VideoMessageInfo> createAdapter(ArrayList<VideoMessageInfo> data) {
        return new VideoMessageAdapter(R.layout.message_module_listitem_video_msg, data, getActivity(),
                this);
    }

    @Override
    protected void showNoNetwork(int error) {
        // Pulling stays enabled in both directions so the user can retry after a network error,
        // and the no-message page is hidden so it does not appear with the network view.
        listView.setMode(Mode.BOTH); // 网络异常的时候需要
        super.showNoNetwork(error);
        emptyView2.setVisibility(View.GONE);
    }

    @Override
    public void onDeleteItem(int listItem, int position, int id) {
        // The id argument is used as the adapter index; when no item is found there, nothing is
        // deleted.
        VideoMessageInfo info = adapter.getItem(id);
        if (info != null) {
            deleteMessage(info);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void updateData(Message message) {
        final List<VideoMessageInfo> data = (List<VideoMessageInfo>) message.obj;
        // 标识已经下拉查看过
        if (data != null && data.size() != 0) {
            MessageAlertUtils.saveTimestamp(Message2.MessageType.VideoMessage.name(), data.get(0).getMessageId(), getContext());
        }
        adapter.replaceData(data);
        ((VideoMessageAdapter) adapter).refreshFirstImageUrl();

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPullDown() {
        resetNewMessageCount();
        requestMessages();
    }

    @Override
    protected void onPullUp() {
        requestMoreMessages();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.message_module_fragment_videotap_message;
    }

    @Override
    protected void showEmptyView() {
        // With no messages, pulling is switched off and this fragment's empty page replaces the
        // base emptyView.
        listView.setMode(Mode.DISABLED);// 无消息页面去掉刷新功能
        emptyView.setVisibility(View.GONE);
        emptyView2.setVisibility(View.VISIBLE);
    }

    /**
     * @see BaseMessageFragment#hideEmptyView()
     */
    @Override
    protected void hideEmptyView() {
        // Restores pulling in both directions, which showEmptyView turned off.
        listView.setMode(Mode.BOTH);
        super.hideEmptyView();
        emptyView2.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the banner clears the count, stops any running load and reloads from the top.
        if (id == R.id.unknow_new_layout) {
            resetNewMessageCount();
            stopLoading();
            onPullDown();
        } else if (id == R.id.dissmiss) {
            // Dismissing only hides the banner and keeps the count, so after dismissing at 3 the
            // next push shows it again with 4.
            newMessageLayout.setVisibility(View.GONE);
        } else if (id == R.id.lechange_shop) {
            openShop();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Arguments are read before the views are set up and before onViewCreated sends the first
        // request, so that request already uses the filters.
        readArguments();
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // When the list is empty as the view goes away, posts an event telling listeners there are
        // no video messages.
        if (adapter != null && adapter.getCount() == 0) {
            EventBus.getDefault().post(new ResultEvent("event_message_no_video_message"));
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions run one ahead of adapter indices, so position 1 maps to item 0.
        VideoMessageInfo message = adapter.getItem(position - 1);
        // Copies the item into a PushMessage and opens it in the media player route, with playback
        // on and message switching off.
        PushMessage vmsg = new PushMessage();
        vmsg.setTitle(message.getTitle());
        vmsg.setContent(message.getDescription());
        vmsg.setContent(message.getContent());
        vmsg.setMessageId(message.getMessageId());
        vmsg.setAction(message.getAction());
        vmsg.setSendTime(message.getSendTime());
        vmsg.setBody(message.getBody());
        vmsg.setSubtitle(message.subtitle);
        vmsg.setAction(message.getAction());
        ArrayList<String> imageList = new ArrayList<String>();
        imageList.add(message.imageUrl);
        vmsg.setImages(imageList);

        Bundle extras = new Bundle();
        extras.putBoolean("IS_MESSAGE_PLAY_BACK", true);
        extras.putBoolean("is_message_switch_support", false);
        extras.putSerializable("MESSAGE_INFO", vmsg);
        extras.putLong("message_id", message.getMessageId());
        ARouter.getInstance().build("/playModule/activity/MediaPlayActivity").with(extras).navigation();
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        // Events are handled only while the fragment is visible, so pushes that arrive while it is
        // hidden are not counted.
        if (!isVisible()) {
            return;
        }

        if (event instanceof ResultEvent) {
            switch (event.getEventType()) {
            case "event_message_new_video_message":
                // 根据新推送的消息，更新新消息提醒
                String data = (String) ((ResultEvent) event).getData();
                // The event data is a JSON string; the device and channel ids are read from it,
                // and a parse failure skips counting.
                try {
                    MessageJson msgJson = new MessageJson.Builder(data).build();
                    String tempId = msgJson.getDid();
                    String tempChnId = msgJson.getCid();
                    // 如果id为空，不区分Id
                    if (TextUtils.isEmpty(deviceSnCode) || TextUtils.isEmpty(channelIndex)) {
                        increaseNewMessageCount();
                    }

                    if (TextUtils.equals(tempId, deviceSnCode) && TextUtils.equals(tempChnId, channelIndex)) {
                        increaseNewMessageCount();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void readArguments() {
        // Missing arguments or missing keys leave the filters empty.
        Bundle arg = getArguments();
        if (arg == null) return;
        if (arg.containsKey("DEVICE_SNCODE")) {
            deviceSnCode = arg.getString("DEVICE_SNCODE");
        }
        if (arg.containsKey("CHANNEL_INDEX")) {
            channelIndex = arg.getString("CHANNEL_INDEX");
        }
    }

    @Override
    public void onResume() {
        // The adapter's first image URL is refreshed on every resume, before the base resume runs.
        if (adapter != null) {
            ((VideoMessageAdapter) adapter).refreshFirstImageUrl();
        }

        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First load, once the view exists; later loads come from pulls and banner taps.
        requestMessages();
    }
}
