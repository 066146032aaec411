package com.mm.android.messagemodule.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.handler.ListMessageHandler;
import com.mm.android.messagemodule.handler.MessageHandlerBase;
import com.mm.android.messagemodule.support.AlarmMessageUtil;
import com.mm.android.messagemodule.support.MessageAlertUtils;
import com.mm.android.messagemodule.support.MessageConstants;
import com.mm.android.messagemodule.support.MessageJson;
import com.mm.android.messagemodule.ui.adapter.ChannelMessageAdapter;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.adapter.BaseListAdapter;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.mobilecommon.entity.ChannelInfo;
import com.mm.android.mobilecommon.entity.DeviceSummary;
import com.mm.android.mobilecommon.entity.message.ChannelMessage;
import com.mm.android.mobilecommon.entity.message.ChannelNumList;
import com.mm.android.mobilecommon.entity.message.Message2;
import com.mm.android.mobilecommon.entity.message.MessageTypeParser;
import com.mm.android.mobilecommon.error.ErrorCodeMapper;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.b.ResultEvent;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.task.TaskScheduler;
import com.mm.android.mobilecommon.utils.DateFormatter;
import com.mm.android.mobilecommon.utils.ListViewUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.session.AppSession;
import com.mm.android.services.message.MessageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;

public class MessageCenterFragment extends BaseFragment
  implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PullToRefreshBase.OnRefreshListener<ListView>, BaseListAdapter.AdapterCallback
{
  private CommonTitle titleBar;
  private LinearLayout personalNewsLayout;
  private LinearLayout systemNewsLayout;
  private LinearLayout videoNewsLayout;
  private LinearLayout niceDayLayout;
  private PullToRefreshListView refreshListView;
  private ListView listView;
  private ChannelMessageAdapter messageAdapter;
  private AtomicBoolean hasPendingSummary  = new AtomicBoolean(true);
  private TextView timeText;
  private TextView messageText;
  private TextView titleText;
  private TextView videoMessageTip;
  private ImageView personalNewsDot;
  private ImageView systemNewsDot;
  private ImageView videoNewsDot;
  private ImageView niceDayDot;
  private TextView modeName;
  private AtomicBoolean hasPendingUpdate = new AtomicBoolean(false);
  private ViewGroup lechangeTitleLayout;
  public int fromType;
  private boolean isHiddenFlag = false;
  private List<MessageTypeParser> summaryList = new ArrayList();
  

  private void initViews(View view)
  {
    this.modeName = ((TextView)view.findViewById(R.id.mode_name));
    
    initTitleBar(view);
    initRefreshList(view);
    initHeaderViews();
    showAdapter(new ArrayList());
  }
  
  private void initTitleBar(View view)
  {
    this.titleBar = ((CommonTitle)view.findViewById(R.id.title));
    this.titleBar.setVisibility(View.GONE);
    this.titleBar.initView(0, 0, R.string.message_message_title);
  }
  
  private void initHeaderViews() {
    View headerView = LayoutInflater.from(this.getActivity()).inflate(R.layout.message_module_head_message_center, null);
    

    this.listView.addHeaderView(headerView, null, false);
    
    this.personalNewsLayout = ((LinearLayout)headerView.findViewById(R.id.personal_news));
    this.personalNewsDot = ((ImageView)headerView.findViewById(R.id.personal_news_dot));
    
    this.systemNewsLayout = ((LinearLayout)headerView.findViewById(R.id.system_news));
    this.systemNewsDot = ((ImageView)headerView.findViewById(R.id.system_news_dot));
    this.messageText = ((TextView)headerView.findViewById(R.id.message_tv));
    
    this.videoNewsDot = ((ImageView)headerView.findViewById(R.id.video_news_dot));
    this.timeText = ((TextView)headerView.findViewById(R.id.time_tv));
    this.videoNewsLayout = ((LinearLayout)headerView.findViewById(R.id.video_news_layout));
    this.titleText = ((TextView)headerView.findViewById(R.id.title_tv));
    this.videoMessageTip = ((TextView)headerView.findViewById(R.id.video_message_tip));
    
    this.niceDayDot = ((ImageView)headerView.findViewById(R.id.nice_day_dot));
    this.niceDayLayout = ((LinearLayout)headerView.findViewById(R.id.nice_day_layout));
    
    this.lechangeTitleLayout = ((ViewGroup)headerView.findViewById(R.id.ll_lechange_title));
    ViewGroup.LayoutParams layoutParams=this.lechangeTitleLayout.getLayoutParams();
    LinearLayout.LayoutParams layoutParams0=(LinearLayout.LayoutParams)layoutParams;
    layoutParams0.bottomMargin=ListViewUtils.dpToPx(this.getActivity(),10.0f);
    this.lechangeTitleLayout.setLayoutParams(layoutParams0);
    this.videoNewsLayout.setVisibility(AppSession.getAppManager().isVideoMessageEnabled() ? 0 : 8);
    
    this.personalNewsLayout.setOnClickListener(this);
    this.systemNewsLayout.setOnClickListener(this);
    this.videoNewsLayout.setOnClickListener(this);
    this.niceDayLayout.setOnClickListener(this);
  }
  
  private void initRefreshList(View v) {
    this.refreshListView = ((PullToRefreshListView)v.findViewById(R.id.refresh_layout));
    this.refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    this.refreshListView.setOnRefreshListener(this);
    this.listView = this.refreshListView.getRefreshableView();
    this.listView.setOnItemClickListener(this);
    this.listView.setOnItemLongClickListener(this);
    this.listView.setDividerHeight(1);
    this.emptyMessageLayout = ((LinearLayout)v.findViewById(R.id.empty_message_lv));
  }
  
  protected void showAdapter(List<ChannelMessage> data) {
    this.messageAdapter = new ChannelMessageAdapter(R.layout.message_module_listitem_alarm_msg_channel, data, this.getActivity(), this);
    this.listView.setAdapter(this.messageAdapter);
  }
  
  protected void finishAdapterAction()
  {
    if (this.messageAdapter != null)
      this.messageAdapter.quitEditMode();
  }
  
  protected void clearNotifications()
  {
    Context context = this.getActivity();
    MessageAlertUtils.clearNotifications(context);
  }
  
  @Override
  public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    finishAdapterAction();
    clearNotifications();
    this.startLoading();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    this.messageManager = AppSession.getMessageManager();
    this.subscriptionHelper = new TaskScheduler();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.message_module_fragment_message_center, container, false);
    this.fromType = this.getArguments() != null ? this.getArguments().getInt("from", 0) : 0;
    initViews(view);
    
    return view;
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    
    if (this.messageManager != null)
    {
      this.messageManager = null;
    }
    
    if (this.subscriptionHelper != null)
    {
      this.subscriptionHelper.unsubscribeAll();
    }
    
    this.subscriptionHelper = null;
    
    if ((this.deviceSubscriber == null) || (this.deviceSubscriber.isUnsubscribed()))
    {
      this.deviceSubscriber = null;
      return;
    }
    
    this.deviceSubscriber.unsubscribe();
    this.deviceSubscriber = null;
  }
  
  @Override
  public void onHiddenChanged(boolean hidden)
  {
    super.onHiddenChanged(hidden);
    this.isHiddenFlag = hidden;
    
    if ((!hidden) && (this.hasPendingSummary.get())) {
      this.loadAlarmMessages();
    }
    
    if ((!hidden) && (this.hasPendingUpdate.get())) {
      this.registerMessageCallback();
    }
  }
  
  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
  {
    if (this.messageAdapter.quitEditMode())
      return;
    if (ListViewUtils.isFastClick())
      return;
    // two header rows precede the message items
    if (i - 2 < 0)
      return;
    if (i - 2 > this.messageAdapter.getCount() - 1)
      return;
    ChannelMessage cmessage = this.messageAdapter.getItem(i - 2);
    
    Intent intent = new Intent();
    intent.setClass(this.getActivity(), AlarmMessageActivity.class);
    intent.putExtra(AlarmMessageFragment.childIdKey, cmessage.getChannelId());
    intent.putExtra(AlarmMessageFragment.deviceIdKey, cmessage.getDeviceId());
    intent.putExtra("CHANNEL_NAME", cmessage.getChannelName());
    String deviceType=cmessage.getDeviceType();
    try
    {
      DeviceSummary deviceSummary=(DeviceSummary) AppSession.getDeviceManager().getDeviceInfoBySnCode(cmessage.getDeviceId());
      if((deviceSummary!=null)&&(DeviceSummary.DeviceModel.BOX==deviceSummary.getDeviceModel())&&!cmessage.getChannelId().equals("0")){
        deviceType=ChannelMessage.MessageSourceType.BoxChild.name();
      }
    }catch (ErrorInfo e)
    {
      e.printStackTrace();
    }
    intent.putExtra("deviceType", deviceType);
    startActivity(intent);
    
    this.messageManager.markRead(cmessage.getKey());
    this.postUnreadChange();
    this.isHiddenFlag = true;
  }
  
  @Override
  public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l)
  {
    final ChannelMessage channel = this.messageAdapter.getItem(position - 2);
    if (channel == null)
      return false;
    if (AppSession.getDevicePermissionManager().isDeleteDisabled(channel.getDeviceId()))
      return false;
    new CommonAlertDialog.Builder(this.getContext()).setMessage(R.string.message_msg_del_confirm).setPositiveButton(R.string.mobile_common_confirm, new CommonAlertDialog.OnAlertButtonClickListener() {
			@Override
			public void onClick(CommonAlertDialog dialog, int which) {
				dialog.dismiss();
                MessageCenterFragment.this.showProgressView(R.layout.message_module_common_progressdialog_layout);
                MessageCenterFragment.this.messageManager.deleteMessages(channel.getMessageKind(), channel.getDeviceId(), channel.getChannelId(), new MessageHandlerBase() {
					@Override
					public void dispatchMessage(Message msg) {
						if (MessageCenterFragment.this.getActivity() == null)
					          return;
						MessageCenterFragment.this.cancelProgressDialog();
					      if (!MessageCenterFragment.this.isVisible())
					        return;
						if (msg.what == 1) {
							ChannelMessage channelMessage = MessageCenterFragment.this.messageAdapter.getItem(position - 2);
							MessageCenterFragment.this.messageAdapter.getData().remove(channelMessage);
							MessageCenterFragment.this.messageManager.removeMessage(channelMessage);
							MessageCenterFragment.this.postUnreadChange();
							MessageCenterFragment.this.updateEmptyState(MessageCenterFragment.this.messageAdapter.getData());
						} else
							MessageCenterFragment.this.showToastResource(R.string.message_message_deletefailed);
					};
				});
			}
		}).setNegativeButton(R.string.mobile_common_cancel, null).setCancelable(false).show();
    return true;
  }
  
  @Override
  public void onMessageEvent(BaseEvent baseEvent)
  {
    super.onMessageEvent(baseEvent);
    if ((baseEvent instanceof ResultEvent)) {
      String msg = baseEvent.getCode();
      switch (msg) {
	      case "event_message_new_alarm_message":
	      case "event_message_delete_change":
	        if (this.isLoading.get()) {
	          return;
	        }
	        if (!this.isHiddenFlag) {
	          if (!this.hasPendingSummary.get()) {
	            if ("event_message_delete_change".equalsIgnoreCase(msg)) {
	              this.loadAlarmMessages();
	            } else {
	              String content = (String)((ResultEvent)baseEvent).getData();
	              this.onPushMessage(content);
	            }
	          }
	        } else
	          this.hasPendingSummary.set(true);
	        break;
	      case "event_message_no_video_message":
	        MessageTypeParser summary = this.summaryList.get(2);
	        summary.setTimestamp(0L);
	        summary.rawValue = "";
	        this.messageText.setText("");
	        this.timeText.setText("");
	        this.videoMessageTip.setVisibility(View.VISIBLE);
	        this.titleText.setVisibility(View.GONE);
	        this.videoNewsDot.setVisibility(View.GONE);
	        break;
	      case "event_message_new_video_message":
	      case "event_message_new_personal_message":
	      case "event_message_new_system_message":
	      case "event_message_new_lechange_message":
	      case "event_message_new_nice_day":
	        if (this.isLoading.get()) {
	          return;
	        }
	        if (!this.isHiddenFlag) {
	          if (!this.hasPendingUpdate.get())
	            registerMessageCallback();
	        } else {
	          this.hasPendingUpdate.set(true);
	        }
	        break;
	      case "event_message_device_deleted":
	        this.updateEmptyState(messageManager.getMessages(true,true));
	        break;
	      case "event_message_alarm_message_result":
	        if (this.isLoading.get())
	          return;
	        this.onHiddenChanged(false);
	        break;
	      case "event_message_clear_cache":
	        messageManager.setLoaded(false);
	        messageManager.clearCache();
	        this.clearMessageList();
	        break;
      }
    } 
  }
  
  public void clearMessageList()
  {
    if (this.messageAdapter != null) {
      this.messageAdapter.clear();
      this.messageAdapter.notifyDataSetChanged();
    } 
  }
  
  private void onPushMessage(String content) {
    if (content == null)
      return;
    try {
      MessageJson messageJson = new MessageJson.Builder(content).build();
      
      DeviceSummary deviceSummary = (DeviceSummary) AppSession.getDeviceManager().getDeviceInfoBySnCode(messageJson.getDid());
      if (deviceSummary == null)
        return;
      
      boolean isAlarmBox = messageJson.hasRequiredFields();
      final String pendingKey = messageJson.getDid() + "$" + messageJson.getCid() + "$" + (isAlarmBox ? ChannelMessage.MessageSourceType.Ap : ChannelMessage.MessageSourceType.Channel).ordinal();
      
      ChannelMessage channel = new ChannelMessage();
      channel.setDeviceId(messageJson.getDid());
      channel.setAlarmType(messageJson.getMsgType());
      channel.setChannelId(messageJson.getCid());
      channel.setLinkage(messageJson.isLinkage());
      channel.setMessageId(messageJson.getMessageId());
      channel.setId(messageJson.getId());
      channel.setRemark(messageJson.getRemark());
      channel.setSourceType((isAlarmBox ? ChannelMessage.MessageSourceType.Ap : ChannelMessage.MessageSourceType.Channel).ordinal());
      String deviceName = messageJson.getName();
      long timestamp = messageJson.getTime();
      String alarmType = messageJson.getApType();
      if (this.useRawTimestamp) {
        if (!messageJson.hasRequiredFields()) {
          ChannelInfo channelInfo = (ChannelInfo)AppSession.getChannelManager().getChannelInfo(messageJson.getDid(), messageJson.getCid());
          deviceName = channelInfo.getName();
        }
        timestamp = DateFormatter.toLocalTime(timestamp);
      } else
        alarmType = AlarmMessageUtil.normalizeDeviceType(alarmType);
      
      channel.setMsgType(alarmType);
      channel.setName(deviceName);
      channel.setTime(timestamp);
      channel.setTimeText(DateFormatter.format(timestamp, "yyyy-MM-dd HH:mm:ss"));
      
      List<ChannelMessage> list = new ArrayList<>();
      list.add(channel);
      
      this.messageManager.addMessages(list);
      this.messageManager.updateUnreadCount(pendingKey, -1);
      
      handler.post(new Runnable() {
        @Override
        public void run()
        {
        	MessageCenterFragment.this.updateEmptyState(MessageCenterFragment.this.messageManager.getMessages(true,false));
        }
      });
      
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void resetLoaded(){
    this.messageManager.setLoaded(false);
  }
  
  public void startDelayedRefresh(){
    
    handler.postDelayed(new Runnable() {
      @Override
      public void run()
      {
        if (MessageCenterFragment.this.refreshListView != null) {
          MessageCenterFragment.this.refreshListView.k();
        }
        MessageCenterFragment.this.handler.postDelayed(new Runnable() {
          @Override
          public void run()
          {
            if ((MessageCenterFragment.this.isHidden()) || (MessageCenterFragment.this.isDetached()) || (!MessageCenterFragment.this.isVisible()) || (MessageCenterFragment.this.isRemoving()))
              return;
            
            MessageCenterFragment.this.onRefresh(null);
          }
        }, 500L);
      }
    }, 500L);
  }
  
  private void onSummaryClick(View view)
  {
    Intent intent = new Intent();
    intent.setClass(this.getActivity(), CommonMessageListActivity.class);
    int id = view.getId();
    String event = null;
    MessageTypeParser summary = null;
    if (id == R.id.personal_news) {
      AppSession.getStatisticsManager().trackEvent(getActivity(), "B18_meesage_go_to_person","B18_meesage_go_to_person");
      event="message_personMessage";
      summary = this.summaryList.get(0);
    }else if (id == R.id.system_news) {
      AppSession.getStatisticsManager().trackEvent(getActivity(), "B19_meesage_go_to_system","B19_meesage_go_to_system");
      event="message_systemMessage";
      summary = this.summaryList.get(1);
    }else if (id == R.id.video_news_layout) {
      event="message_personMessage";
      summary = this.summaryList.get(2);
    }
    if (summary == null)
      return;
    MessageAlertUtils.saveTimestamp(summary.type.name(), summary.getMessageId(), this.getContext());
    
    this.refreshSummaryViews(this.summaryList);
    ARouter.getInstance().build("/MessageModule/activity/CommonMessageListActivity")
    .withInt(MessageConstants.catalogName, id)
    .navigation(this.getActivity(), 10088);
    AppSession.getStatisticsManager().trackEvent(getActivity(), event,event);
    EventBus.getDefault().post(new ResultEvent("event_message_pushcenter_unread_change"));
  }
  
  @Override
  public void onClick(View view) {
    if (ListViewUtils.isFastClick())
      return;
    if (view.getId() == R.id.nice_day_layout) {
      MessageTypeParser summary = this.summaryList .get(this.summaryList.size() - 1);
      MessageAlertUtils.saveTimestamp(summary.type.name(), summary.getMessageId(), this.getContext());
      this.refreshSummaryViews(this.summaryList);
      EventBus.getDefault().post(new ResultEvent("event_message_pushcenter_unread_change"));
      AppSession.getAppManager().openNiceDay(this.getActivity());
      return;
    }
    
    onSummaryClick(view);
  }
  
  private void updateEmptyState(List<ChannelMessage> list) {
      this.emptyMessageLayout.setVisibility(list != null && list.size() > 0 ? 8 : 0);

      if (this.messageAdapter != null) {
          this.messageAdapter.setData(list);
          this.messageAdapter.notifyDataSetChanged();
      }
  }
  
  private void refreshSummaryViews(List<MessageTypeParser> list) {
      if (list == null) {
          return;
      }
      for (MessageTypeParser summary : list) {
          boolean isShow = false;
          if (summary.type == Message2.MessageType.NiceDay) {
              isShow = MessageAlertUtils.isUpdateDue(summary.type.name(), System.currentTimeMillis(), this.getContext());
          }else {
              if (summary.getMessageId() == 0) {
                  isShow = false;
              } else {
                  isShow = MessageAlertUtils.isUpdateDue(summary.type.name(), summary.getMessageId(), this.getContext());
              }
          }
          if (isShow) {
              MessageAlertUtils.addTypeName(summary.type);
          }else {
              MessageAlertUtils.removeTypeName(summary.type);
          }
          ImageView dotView = null;
          switch (summary.type) {
              case UserPushMessage:
                  this.summaryList.get(0).setMessageId(summary.getMessageId());
                  dotView = this.personalNewsDot;
                  break;
              case SystemMessage:
                  this.summaryList.get(1).setMessageId(summary.getMessageId());
                  dotView = this.systemNewsDot;
                  break;
              case NiceDay:
                  dotView = this.niceDayDot;
                  if (!AppSession.getAccountManager().isLoggedIn()) {
                      isShow = false;
                      MessageAlertUtils.removeTypeName(summary.type);
                  }
                  break;
              case VideoMessage:
                  this.summaryList.get(2).setMessageId(summary.getMessageId());
                  this.messageText.setText(summary.rawValue);
                  dotView = this.videoNewsDot;
                  if (summary.getTimestamp() == 0) {
                      this.timeText.setText("");
                      this.videoMessageTip.setVisibility(View.VISIBLE);
                      this.titleText.setVisibility(View.GONE);
                  } else {
                      this.timeText.setText(DateFormatter.formatFriendly(this.getActivity(), summary.getTimestamp() * 1000, "HH:mm", null, "yy/MM/dd"));
                      this.videoMessageTip.setVisibility(View.GONE);
                      this.titleText.setVisibility(View.VISIBLE);
                  }
                  break;
          }
          if (dotView != null) {
              dotView.setVisibility(isShow ? 0 : 4);
          }
      }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    this.refreshSummaryViews(this.summaryList);
    if (this.messageAdapter != null)
      this.messageAdapter.notifyDataSetChanged();
  }
  
  private List<String> pendingKeys = new ArrayList();
  private boolean isFirstVisibleHint = true;
  private LinearLayout emptyMessageLayout;
  private MessageHandlerBase messageListCallback;
  private MessageHandlerBase messageHandler;
  
  
  private void updateMessages(List<ChannelMessage> messageList) {
      if(messageManager==null ){
          return;
      }
      this.messageManager.removeMessages(pendingKeys);
      this.messageManager.addMessages(messageList);
      this.updateEmptyState(messageManager.getMessages(true, true));
  }
  
  private MessageManager messageManager;
  private TaskScheduler subscriptionHelper;
  private AtomicBoolean isLoading = new AtomicBoolean(false);
  private CountDownLatch loadLatch;
  boolean useRawTimestamp;
  private void startLoading() {
      this.isLoading.set(true);
      this.loadLatch = new CountDownLatch(AppSession.getAccountManager().isLoggedIn() ? 2 : 1);
      if (this.subscriptionHelper == null)
          return;
      
      this.subscriptionHelper.runOnExecutor(new Observable.OnSubscribe() {
          @Override
          public void call(Object subscriber) {
              try {
                  MessageCenterFragment.this.loadLatch.await(20L, TimeUnit.SECONDS);
                  Activity activity = MessageCenterFragment.this.getActivity();
                  if (activity == null) {
                      return;
                  }
                  activity.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          MessageCenterFragment.this.isLoading.set(false);
                          MessageCenterFragment.this.dismissProgressDialog();
                          if (MessageCenterFragment.this.refreshListView != null) {
                              MessageCenterFragment.this.refreshListView.onRefreshComplete();
                          }
                      }
                  });
              } catch (InterruptedException e) {
                  e.printStackTrace();
              } finally {
                  MessageCenterFragment.this.loadLatch = null;
              }

          }
      });
      this.loadAlarmMessages();
      this.registerMessageCallback();
  }
  
  private void loadAlarmMessages() {//通过分页请求获取报警信息
      if (!AppSession.getAccountManager().isLoggedIn()) {
          return;
      }
      List<DeviceSummary> devices = new ArrayList<>();
      switch (this.fromType){
          case 0:
              devices.addAll(AppSession.getDeviceManager().getAllDevices(true,true));
              this.modeName.setText(R.string.push_all_message);
              break;
          case 1:
              devices.addAll(AppSession.getDeviceManager().getCCTVDevices(true,true));
              this.modeName.setText(R.string.push_camera_message);
              break;
          case 2:
              devices.addAll(AppSession.getDeviceManager().getDBDevices(true,true));
              this.modeName.setText(R.string.push_vto_message);
              break;
          case 3:
              devices.addAll(AppSession.getDeviceManager().getBoxDevices(true,true));
              this.modeName.setText(R.string.push_box_message);
              break;
      }

      if (devices.size() == 0){
          this.refreshListView.onRefreshComplete();
          return;
      }
      
      if (this.messageListCallback == null)
          this.messageListCallback = new ListMessageHandler<ChannelMessage>() {
              @Override
              public void onListLoaded(List<ChannelMessage> list) {//返回的数据要用来更新UI
                  if (!MessageCenterFragment.this.isAdded())
                      return;
                  if (MessageCenterFragment.this.getActivity() == null)
                      return;
                  for (ChannelMessage message : list) {
                      if (MessageCenterFragment.this.pendingKeys.contains(message.getKey())) {
                          MessageCenterFragment.this.pendingKeys.remove(message.getKey());
                      }
                  }
                  MessageCenterFragment.this.updateMessages(list);
              }

              @Override
              public boolean hasMore() {
                  if(devices == null){
                      return false;
                  }
                  return MessageCenterFragment.this.pageOffset < devices.size();
              }
              @Override
              public void onLoadComplete() {
                  if(MessageCenterFragment.this.messageManager==null ){
                      return;
                  }
                  devices.clear();
                  switch (MessageCenterFragment.this.fromType){
                      case 0:
                          devices.addAll(AppSession.getDeviceManager().getAllDevices(true,true));
                          break;
                      case 1:
                          devices.addAll(AppSession.getDeviceManager().getCCTVDevices(true,true));
                          break;
                      case 2:
                          devices.addAll(AppSession.getDeviceManager().getDBDevices(true,true));
                          break;
                      case 3:
                          devices.addAll(AppSession.getDeviceManager().getBoxDevices(true,true));
                          break;
                  }
                  MessageCenterFragment.this.messageManager.requestAlarmMessages(MessageCenterFragment.this.buildPageItems(devices), MessageCenterFragment.this.messageListCallback);
              }

              @Override
              public void onLoadResult(boolean success, Message result) {
                  MessageCenterFragment.this.hasPendingSummary.set(false);
                  MessageCenterFragment.this.postUnreadChange();
                  if (success) {
                      if (1 != result.arg1) {
                          MessageCenterFragment.this.showToastResource(ErrorCodeMapper.getErrorResId(result.arg1));
                      }
                  }else {
                      MessageCenterFragment.this.updateMessages(new ArrayList<ChannelMessage>());
                  }
                  MessageCenterFragment.this.pageOffset = 0;
                  if (MessageCenterFragment.this.loadLatch != null) {
                      MessageCenterFragment.this.loadLatch.countDown();
                  }
              }
          };
      this.messageManager.requestAlarmMessages(buildPageItems(devices), this.messageListCallback);
  }
  
  int pageOffset = 0;
  private void collectPendingKeys(ChannelNumList channelNum, boolean isAlarmBox) {

      List<String> channels = channelNum.getChannelIds();
      List<String> ap = channelNum.getApIds();

      for (int i = 0; i < channels.size(); i++) {
          String pendingKey = channelNum.getDeviceId() + "$" + channels.get(i) + "$" + ChannelMessage.MessageSourceType.Channel.ordinal();
          pendingKeys.add(pendingKey);
      }
      if (isAlarmBox) {
          for (int i = 0; i < ap.size(); i++) {
              String pendingKey = channelNum.getDeviceId() + "$" + ap.get(i) + "$" + ChannelMessage.MessageSourceType.Ap.ordinal();
              pendingKeys.add(pendingKey);
          }
      }
  }

  private List<ChannelNumList> buildPageItems(List<DeviceSummary> devices) {
      pendingKeys.clear();
      List<ChannelNumList> list = new ArrayList<>();

      if (devices == null) {
          return list;
      }
      int size = devices.size();
      int endIndex = pageOffset + 10;
      if (endIndex <= size) {
          size = endIndex;
      }
      for (int index = pageOffset; index < size; index++) {
          DeviceSummary device = devices.get(index);
          boolean isAlarmBox = AppSession.getDeviceManager().isCanLinkAp(device);
          ChannelNumList channelNum = AppSession.getChannelManager().getChannelNumList(device.getDeviceSerial(), isAlarmBox);
          list.add(channelNum);
          this.collectPendingKeys(channelNum, isAlarmBox);
      }

      this.pageOffset = size;

      return list;
  }
  
  Subscriber deviceSubscriber = new Subscriber() {
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(Object o) {
      this.onSummaries((List) o);
    }

    public void onSummaries(List<ChannelMessage> summaries) {
      if (!MessageCenterFragment.this.isAdded())
        return;
      if (MessageCenterFragment.this.getActivity() == null)
        return;

      List<DeviceSummary> devices = new ArrayList<>();
      switch (MessageCenterFragment.this.fromType){
          case 0:
              List<DeviceSummary> alls = AppSession.getDeviceManager().getAllDevices(true,true);
              devices.addAll(alls);
              break;
          case 1:
              List<DeviceSummary> cctvs = AppSession.getDeviceManager().getCCTVDevices(true,true);
              devices.addAll(cctvs);
              break;
          case 2:
              List<DeviceSummary> vtos = AppSession.getDeviceManager().getDBDevices(true,true);
              devices.addAll(vtos);
              break;
          case 3:
              List<DeviceSummary> boxs = AppSession.getDeviceManager().getBoxDevices(true,true);
              devices.addAll(boxs);
              break;
      }

      List<String> serials = new ArrayList<>();
      List<ChannelMessage> list = new ArrayList<>();
      for (DeviceSummary device : devices) {
          serials.add(device.getDeviceSerial());
      }
      for (ChannelMessage channelMessage : summaries) {
          if (serials.contains(channelMessage.getDeviceId())) {
              list.add(channelMessage);
          }
      }
      MessageCenterFragment.this.messageManager.setLoaded(false);
      MessageCenterFragment.this.messageManager.addMessages(list);
      MessageCenterFragment.this.postUnreadChange();
      MessageCenterFragment.this.updateEmptyState(messageManager.getMessages(true,true));
    }
  };

  Handler handler=new Handler();
  private void subscribeDevices() {
      if (!AppSession.getAccountManager().isLoggedIn())
          return;
      this.messageManager.subscribeMessages(this.deviceSubscriber);
  }
  
  private void postUnreadChange() {
      EventBus.getDefault().post(new ResultEvent("event_message_unread_change"));
  }

  private void refreshWithDelay() {
      if (this.refreshListView.isRefreshing()) {
          this.stopRefreshDelayed();
      }
      handler.postDelayed(new Runnable() {
          @Override
          public void run() {
              MessageCenterFragment.this.refreshListView.setRefreshing(true);
          }
      }, 200L);
  }
  
  private void stopRefreshDelayed() {
      handler.postDelayed(new Runnable() {
          @Override
          public void run() {
              if (MessageCenterFragment.this.refreshListView != null) {
                  MessageCenterFragment.this.refreshListView.onRefreshComplete();
              }
          }
      }, 200L);
  }
  
  private void registerMessageCallback() {
    if(this.messageHandler == null){
      this.messageHandler =  new MessageHandlerBase() {
        @Override
        public void dispatchMessage(Message message) {
          if (!MessageCenterFragment.this.isAdded())
            return;
          if (MessageCenterFragment.this.getActivity() == null)
            return;

          MessageCenterFragment.this.hasPendingUpdate.set(false);

          if (message.what == 1 && 0 == message.arg1) {
            List<MessageTypeParser> summaries = (List<MessageTypeParser>) message.obj;
            MessageCenterFragment.this.refreshSummaryViews(summaries);
          }

          EventBus.getDefault().post(new ResultEvent("event_message_pushcenter_unread_change"));

          if (MessageCenterFragment.this.loadLatch != null) {
            MessageCenterFragment.this.loadLatch.countDown();
          }
        }
      };
    }
    this.messageManager.requestSummaries(this.messageHandler);
  }
  
  private void initSummaryList(){
      List<MessageTypeParser> list = new ArrayList<>();
      
      for (int i = 0; i < 3; i++) {
          MessageTypeParser summary = new MessageTypeParser();
          summary.setTimestamp(0L);

          switch (i){
              case 0:
                  summary.type = Message2.MessageType.UserPushMessage;
                  summary.label = getString(R.string.message_module_personal);
                  break;
              case 1:
                  summary.type = Message2.MessageType.SystemMessage;
                  summary.label = getString(R.string.message_module_system);
                  break;
              case 2:
                  summary.type = Message2.MessageType.VideoMessage;
                  summary.label = getString(R.string.message_message_videomsg);
                  break;
          }
          list.add(summary);
      }
      
      this.summaryList=list;
  }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initSummaryList();

        this.useRawTimestamp = AppSession.getAppManager().getAppMode() == 1;

        this.subscribeDevices();
        if (!this.useRawTimestamp) {
            this.refreshWithDelay();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!this.useRawTimestamp && !isVisibleToUser) {
            return;
        }
        if (this.isFirstVisibleHint) {
            this.isFirstVisibleHint = false;
            this.refreshWithDelay();
        } else {
            if (this.hasPendingSummary.get()) {
                this.loadAlarmMessages();
            }
            if (this.hasPendingUpdate.get()) {
                this.registerMessageCallback();
            }

        }
    }

	@Override
	public void onDeleteItem(int code, int statusCode, final int position) {
		final ChannelMessage channel = this.messageAdapter.getItem(position);
		if (channel == null)
			return;
		this.showProgressView(R.layout.message_module_common_progressdialog_layout);
		this.messageManager.deleteMessages(channel.getMessageKind(), channel.getDeviceId(), channel.getChannelId(), new MessageHandlerBase() {
			@Override
			public void dispatchMessage(Message msg) {
				if (MessageCenterFragment.this.getActivity() == null)
			          return;
				MessageCenterFragment.this.cancelProgressDialog();
			      if (!MessageCenterFragment.this.isVisible())
			        return;
				if (msg.what == 1) {
					ChannelMessage channelMessage = MessageCenterFragment.this.messageAdapter.getItem(position);
					MessageCenterFragment.this.messageAdapter.getData().remove(channelMessage);
					MessageCenterFragment.this.messageManager.removeMessage(channelMessage);
					MessageCenterFragment.this.postUnreadChange();
					MessageCenterFragment.this.updateEmptyState(MessageCenterFragment.this.messageAdapter.getData());
				} else
					MessageCenterFragment.this.showToastResource(R.string.message_message_deletefailed);
			};
		});
	}
}
