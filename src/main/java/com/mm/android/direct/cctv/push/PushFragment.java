package com.mm.android.direct.cctv.push;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.eventmanager.AlarmEventItem;
import com.mm.android.direct.alarm.eventmanager.EventsTabActivity;
import com.mm.android.direct.alarm.facecomparision.FaceDetectDetail;
import com.mm.android.direct.alarm.facecomparision.FaceDetectStrangerDetail;
import com.mm.android.direct.commonmodule.c2dm.AlarmMessageHandler;
import com.mm.android.direct.commonmodule.c2dm.DoorPushHandler;
import com.mm.android.direct.commonmodule.c2dm.PushListener;
import com.mm.android.direct.commonmodule.c2dm.PushManager;
import com.mm.android.direct.commonmodule.utility.CommonUtils2;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.android.direct.commonmodule.widget.PullToRefreshListView;
import com.mm.android.direct.storage.preference.PlaybackSettings;
import com.mm.android.direct.door.eventmassage.DoorEvent;
import com.mm.android.direct.door.eventmassage.DoorPushEventsTabActivity;
import com.mm.android.direct.door.eventmassage.PushMessageManager;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.session.AppSession;
import com.mm.common.util.DateUtils;
import com.mm.device.AlarmMessage;
import com.mm.device.AlarmPart;
import com.mm.device.AlarmPartDao;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.MessageDao;
import com.mm.device.PartStatus;
import com.mm.device.PushDeviceInfo;
import com.mm.devicetask.ClearAlarmTask;
import com.mm.a.b.alarm.ReadAlarmTask;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class PushFragment extends BaseFragment implements ClearAlarmTask.ClearAlarmListener, PushListener
{
  private View deleteView;
  private PushMessageAdapter adapter;
  private View emptyView;
  private PullToRefreshListView listView;
  private List<Object> messages = new ArrayList<>();
  private String alarmType;
  private BitmapFactory.Options decodeOptions;
  private ProgressDialog progressDialog8;
  private AlarmTypePopup alarmTypePopup;
  private View alarmCancelButton;
  private PopupWindow cancelPopup;
  private Activity activity;
  private int mode;
  private TextView modeName;
  private View contentView;
  private int[] linkChannelNums;
  private List<String> alarmDeviceIds;
  private String pushImageDir;
  private Bitmap cachedBitmap;

  private void initViews(View paramView)
  {
    initTitleBar(paramView);
    this.deleteView = paramView.findViewById(R.id.message_delete);
    this.deleteView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if ((PushFragment.this.messages != null) && (PushFragment.this.messages.size() != 0))
        {
          switch (PushFragment.this.mode)
          {
          case 0:
            PushFragment.this.confirmDeleteAllPush();
            break;
          case 1:
            PushFragment.this.confirmDeleteAllPushKeepCache();
            break;
          case 2:
            PushFragment.this.clearDoorMessages();
            break;
          case 3:
            PushFragment.this.clearAlarmBoxMessages();
            break;
          }
        }
        else {
          PushFragment.this.showToast3(R.string.push_no_data);
        }
      }
    });

    this.adapter = new PushMessageAdapter(getActivity(), R.layout.push_message_item, this.messages);

    this.emptyView = paramView.findViewById(R.id.empty_message_lv);

    this.alarmCancelButton = paramView.findViewById(R.id.alarm_cancle);

    this.alarmCancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        PushFragment.this.cancelPopup.showAtLocation(PushFragment.this.contentView, 80, 0, 0);
      }
    });
    // the push subscriptions, as the door and alarm messages open theirs: the account's devices
    // while signed in (type 1), else the phone's (type 0)
    paramView.findViewById(R.id.push_config).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startActivity(new Intent(getActivity(), DevicePushActivity.class)
            .putExtra("type", AppSession.getInstance().isLoggedIn() ? 1 : 0));
      }
    });
    this.contentView = paramView.findViewById(R.id.content);

    this.listView = ((PullToRefreshListView)paramView.findViewById(R.id.device_listview));
    this.listView.setAdapter(this.adapter);
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
      {
        // The row position here is one higher than the index in messages, so one is subtracted.
        // The long-click handler uses the adapter id instead, which already equals the messages
        // index.
        Object localObject = PushFragment.this.messages.get(position - 1);
        if ((localObject instanceof PushFragment.PushMessage))
        {
          final TextView localObject1 = (TextView) itemView.findViewById(R.id.push_id);
          // getView stores the raw "::" record in the hint of push_id and the push type in its
          // text. Both are read back here.
          final String str = localObject1.getHint().toString();
          try
          {
            SharedPreferences pushMessages = PushFragment.this.getActivity().getSharedPreferences("pushMessage", 0);
            final String[] fields = str.split("::");
            // fields[7] is the SharedPreferences key of this record, and the same value as
            // PushMessage.sortKey.
            String str2 = fields[7];
            // The read flag sits at a different place depending on the record. For face-comparison
            // records with more than 17 fields, and face-detection records with more than 10, it
            // is nine from the end. Otherwise the first "0" found at length-2, then length-5, then
            // length-3 is set to "1". An 11-field record, for example, is tried at indexes 9, 6
            // and 8, in that order.
            if (((fields[3].contains("FaceComparision")) && (fields.length > 17)) || ((fields[3].equals("FaceDetection")) && (fields.length > 10)))
            {
              if ("0".equals(fields[(fields.length - 9)]))
                fields[(fields.length - 9)] = "1";
            }
            else if ("0".equals(fields[(fields.length - 2)]))
            {
              fields[(fields.length - 2)] = "1";
            } else if ("0".equals(fields[(fields.length - 5)])) {
              fields[(fields.length - 5)] = "1";
            } else if ("0".equals(fields[(fields.length - 3)])) {
              fields[(fields.length - 3)] = "1";
            }
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < fields.length; i++)
            {
              builder.append(fields[i]);
              builder.append("::");
            }
            // Drops the trailing "::" added after the last field, so the rebuilt record has the
            // same layout as the stored one.
            builder.delete(builder.length() - 2, builder.length());
            String str3 = builder.toString();
            SharedPreferences.Editor pushMsgEditor = pushMessages.edit();
            pushMsgEditor.putString(str2, str3);
            pushMsgEditor.commit();
            String eventType = fields[3];
            // Storage and battery events have no detail screen. Tapping one only marks it read and
            // refreshes the list.
            if (eventType.equals("StorageNotExist")
                || eventType.equals("StorageLowSpace")
                || eventType.equals("StorageFailure")
                || eventType.equals("BatteryLowPower")) {
              PushFragment.this.refreshList();
              return;
            }
            if (eventType.equals("AlarmLocal"))
            {
              // For a local alarm input, the device's alarm-in configuration is read
              // asynchronously before the detail opens. The progress dialog stays up until the
              // callback dismisses it.
              PushFragment.this.showProgress(R.string.common_msg_wait, false);
              final DeviceInfo device = DeviceDao2.getInstance().getDeviceById(Integer.parseInt(fields[1]));
              new ReadAlarmTask(device, Integer.valueOf(fields[2]), new ReadAlarmTask.Callback()
              {
                @Override
                public void onResult(int paramInt, CFG_ALARMIN_INFO paramCFG_ALARMIN_INFO)
                {
                  PushFragment.this.dismissProgress();
                  if (paramInt != 0)
                  {
                    PushFragment.this.showToast(ErrorMessageUtils.getErrorMessage(paramInt, PushFragment.this.getActivity()));
                    return;
                  }
                  // The record mask becomes the list of linked channel indices, which is passed to
                  // the detail screen as linkChannelNums.
                  PushFragment.this.linkChannelNums = CommonUtils2.bitmapToIndices(paramCFG_ALARMIN_INFO.stuEventHandler.dwRecordMask);
                  for (int i = 0; i < PushFragment.this.linkChannelNums.length; i++)
                  {
                    LogHelper.i("nxw_alarm", "channelNum:" + PushFragment.this.linkChannelNums[i], null);
                  }
                  // With no linked channel, the alarm input's own index is used instead. It is
                  // clamped to the last normal channel when it exceeds the channel count: input 5
                  // on a device with 4 channels gives channel 3.
                  if (PushFragment.this.linkChannelNums.length == 0)
                  {
                    PushFragment.this.linkChannelNums = new int[1];
                    int channelCount = ChannelDao2.getInstance().countNormalChannels(device.getId());
                    if (Integer.valueOf(fields[2]).intValue() >= channelCount) {
                      PushFragment.this.linkChannelNums[0] = (channelCount - 1);
                    } else {
                      PushFragment.this.linkChannelNums[0] = Integer.valueOf(fields[2]);
                    }
                  }
                  int pushType = Integer.parseInt(localObject1.getText().toString());
                  PushFragment.this.openWithStorageCheck(str, pushType);
                }
              }).execute(new String[0]);
              // Returning here means the detail for AlarmLocal opens only from the task callback,
              // never from the code below.
              return;
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          int pushType;
          // A push type that is not a number falls back to 0, which goes through the storage
          // check.
          try {
            pushType = Integer.parseInt(localObject1.getText().toString());
          } catch (Exception e) {
            e.printStackTrace();
            pushType = 0;
          }

          PushFragment.this.linkChannelNums = null;
          PushFragment.this.openWithStorageCheck(str, pushType);
        }
        else if ((localObject instanceof DoorEvent)) {
          DoorEvent localDoorEvent = (DoorEvent)localObject;
          // Door "call" entries are neither opened nor marked read on tap.
          if ("call".equals(localDoorEvent.type)) {
            return;
          }
          if (!localDoorEvent.read)
          {
            localDoorEvent.read = true;
            PushMessageManager.getInstance().markAsRead(PushFragment.this.getActivity(), localDoorEvent.id);
            PushFragment.this.refreshList();
            PushFragment.this.updateEmptyView();
          }
        }
        else if ((localObject instanceof AlarmEventItem)) {
          AlarmEventItem localAlarmEventItem = (AlarmEventItem)localObject;
          AlarmMessage message = localAlarmEventItem.getMessage();
          // The alarm-box message is marked read and saved before any target is looked up. It
          // therefore stays read even when nothing opens.
          message.setChecked(true);
          MessageDao.getInstance().updateChecked(message);
          PushFragment.this.refreshList();
          AlarmPart part = AlarmPartDao.getInstance().findPart(message.getDeviceSN(), message.getChannelNum());
          DeviceInfo localDeviceInfo1 = DeviceDao2.getInstance().getDeviceByChannelId(part.getLinkChannelId());
          Intent intent;
          Bundle bundle;
          int channelId;
          // A linked device of a non-zero type opens its own event tab with DeviceType 1.
          // Otherwise the linked channel's id is sent with DeviceType 0.
          if (localDeviceInfo1 != null) {
            if (localDeviceInfo1.getDeviceType() != 0) {
              PushDeviceInfo pushDevice = (PushDeviceInfo)localDeviceInfo1;
              Intent deviceIntent = new Intent();
              Bundle deviceBundle = new Bundle();
              deviceBundle.putSerializable("Message", message);
              deviceBundle.putInt("DeviceType", 1);
              deviceBundle.putInt("DeviceID", pushDevice.getId());
              deviceIntent.putExtras(deviceBundle);
              deviceIntent.setClass(PushFragment.this.getActivity(), EventsTabActivity.class);
              PushFragment.this.startActivity(deviceIntent);
              return;
            }
            PartStatus channel = ChannelDao2.getInstance().getChannelById(part.getLinkChannelId());
            if (channel == null) {
              return;
            }
            intent = new Intent();
            bundle = new Bundle();
            bundle.putSerializable("Message", message);
            channelId = channel.getId();
          }
          else
          {
            if (localAlarmEventItem.getMessage() == null) {
              return;
            }
            String eventType = localAlarmEventItem.getMessage().getAlarmType();
            AlarmMessage itemMessage = localAlarmEventItem.getMessage();
            // Without a linked device, only area, tamper, zone-lost and AC-loss events are
            // resolved, through the wired-alarm zone mapping. Every other type does nothing.
            if (!("AreaAlarm".equals(eventType)) && !("SystemTamper".equals(eventType)) && !("ZoneModuleLost".equals(eventType)) && !("ACLoss".equals(eventType)))
            {
              return;
            }
            String deviceSn = itemMessage.getDeviceSN();

            channelId = PushFragment.this.getWiredAlarmChannelId(deviceSn, message.getLevel());

            // -1 means no channel is stored for this device and zone.
            if (channelId == -1)
            {
              return;
            }

            intent = new Intent();
            bundle = new Bundle();
            bundle.putSerializable("Message", message);
          }
          bundle.putInt("ChannelID", channelId);
          bundle.putInt("DeviceType", 0);
          intent.putExtras(bundle);
          intent.setClass(PushFragment.this.getActivity(), EventsTabActivity.class);
          PushFragment.this.startActivity(intent);
        }
      }
    });
    this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id)
      {
        // Uses the adapter id, not position, so no header offset applies here.
        final Object localObject = PushFragment.this.messages.get((int)id);

        if ((localObject instanceof PushFragment.PushMessage))
        {
          final String str1 = ((PushFragment.PushMessage)localObject).sortKey.toString();

          new CommonAlertDialog.Builder(PushFragment.this.getActivity()).setMessage(R.string.common_msg_del_confirm).setCancelable(false).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener()
          {
            @Override
            public void onClick(CommonAlertDialog paramAnonymousCommonAlertDialog, int paramAnonymousInt)
            {
              SharedPreferences preference = PushFragment.this.getActivity().getSharedPreferences("pushMessage", 0);
              // When the record is already gone from preferences, only the key removal and refresh
              // below run.
              String stored = preference.getString(str1, null);
              if (stored != null)
              {
                String[] fields = stored.split("::");
                String time = fields[4];
                String alarmId = fields[5];

                String str3 = PushFragment.this.getActivity().getPackageName();
                // Keeps the package name from its last dot on, dot included. A package "a.b.c"
                // gives ".c", so images live under "sdcard/.c/pushImage/...".
                str3 = str3.substring(str3.lastIndexOf("."));
                String pushId = PushFragment.this.getActivity().getSharedPreferences("demoDevice", 0).getString("pushId", null);

                String str2 = DateUtils.formatCompact(time, "yyyy-MM-dd HH:mm:ss");
                CommonUtils3.deleteDir("sdcard/" + str3 + "/pushImage/" + pushId + "/" + alarmId + "/" + str2 + "/");
                // Three image files per record share the compact timestamp name: plain, "bp" and
                // "thumb".
                String imageDir = PushFragment.this.pushImageDir + alarmId + "/";
                CommonUtils3.deleteFile(imageDir + str2 + ".jpg");
                CommonUtils3.deleteFile(imageDir + str2 + "bp.jpg");
                CommonUtils3.deleteFile(imageDir + str2 + "thumb.jpg");

                if (fields[3].equals("FaceComparision"))
                {
                  int index = Integer.parseInt(fields[7]);
                  // "yyyy-MM-dd HH:mm:ss" becomes "yyyyMMddHHmmss". The snapshot file names are
                  // that string followed by the index from fields[7].
                  String compactTime = time.replace(" ", "").replace(":", "").replace("-", "");
                  String snapshotDir = Environment.getExternalStorageDirectory().getPath() + "/snapshot/faceComparision";
                  CommonUtils3.deleteFile(snapshotDir + "/" + compactTime + index + "capture.jpg");

                  CommonUtils3.deleteFile(snapshotDir + "/" + compactTime + index + "dataBase.jpg");

                  CommonUtils3.deleteFile(snapshotDir + "/" + compactTime + index + "oriCap.jpg");
                }
              }

              SharedPreferences.Editor editor = preference.edit();
              editor.remove(str1);
              editor.commit();
              PushFragment.this.refreshList();
              PushFragment.this.updateEmptyView();
            }
          }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener()
          {
            @Override
            public void onClick(CommonAlertDialog paramAnonymousCommonAlertDialog, int paramAnonymousInt)
            {
              paramAnonymousCommonAlertDialog.cancel();
            }
          }).show();
        }
        else if ((localObject instanceof DoorEvent)) {
          new CommonAlertDialog.Builder(PushFragment.this.getActivity()).setMessage(R.string.common_msg_del_confirm).setCancelable(false).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener()
          {
            @Override
            public void onClick(CommonAlertDialog paramAnonymousCommonAlertDialog, int paramAnonymousInt)
            {
              DoorEvent doorEvent = (DoorEvent)localObject;
              PushMessageManager.getInstance().removeMessage(PushFragment.this.getActivity(), doorEvent.id);
              PushFragment.this.refreshList();
              PushFragment.this.updateEmptyView();
            }
          }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener()
          {
            @Override
            public void onClick(CommonAlertDialog paramAnonymousCommonAlertDialog, int paramAnonymousInt)
            {
              paramAnonymousCommonAlertDialog.cancel();
            }
          }).show();
        }
        else if ((localObject instanceof AlarmEventItem)) {
          new CommonAlertDialog.Builder(PushFragment.this.getActivity()).setMessage(R.string.common_msg_del_confirm).setCancelable(false).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener()
          {
            @Override
            public void onClick(CommonAlertDialog paramAnonymousCommonAlertDialog, int paramAnonymousInt)
            {
              AlarmEventItem alarmEventItem = (AlarmEventItem)localObject;
              MessageDao.getInstance().deleteById(alarmEventItem.getMessage().getId());
              PushFragment.this.refreshList();
              PushFragment.this.updateEmptyView();
            }
          }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener()
          {
            @Override
            public void onClick(CommonAlertDialog paramAnonymousCommonAlertDialog, int paramAnonymousInt)
            {
              paramAnonymousCommonAlertDialog.dismiss();
            }
          }).show();
        }

        return true;
      }
    });
  }

  /**
   * Parses each "::" record into a PushMessage, drops records whose device no longer exists, and
   * appends the rest to messages ordered by sortKey.
   */
  private void buildMessageList(ArrayList<String> paramArrayList)
  {
    List<PushMessage> localArrayList = new ArrayList<>();
    for (int i = 0; i < paramArrayList.size(); i++) {
      String str = paramArrayList.get(i);
      String[] fields = str.split("::");
      String str1 = fields[3];
      String deviceName = fields[0];
      String str3 = "";
      // Device ids above 1000000 refer to DeviceDao entities offset by 1000000, so 1000007 looks
      // up entity 7. Lower ids refer to DeviceDao2.
      if (Integer.parseInt(fields[1]) > 1000000) {
        ChannelDao channelDao = ChannelDao.getInstance(getContext(), AppSession.getInstance().getUsername(3));
        DeviceEntity localDeviceEntity = DeviceDao.getInstance(getContext(), AppSession.getInstance().getUsername(3)).getDeviceById(Integer.parseInt(fields[1]) - 1000000);
        if (localDeviceEntity != null) {
          ChannelEntity localChannelEntity = channelDao.getChannelBySNAndNum(localDeviceEntity.getSN(), Integer.parseInt(fields[2]));
          if (localChannelEntity != null) {
            str3 = localChannelEntity.getName();
          }
        }
      } else {
        PartStatus channel = ChannelDao2.getInstance().getChannel(Integer.parseInt(fields[1]), Integer.parseInt(fields[2]));
        if (channel != null) {
          str3 = channel.getName();
        }
      }

      // Channel numbers are shown 1-based: fields[2] = "0" displays as "1".
      String str4 = String.valueOf(Integer.parseInt(fields[2]) + 1);
      String str5 = "";

      if (getContext() != null) {
        if (str1.equals("FaceComparision")) {
          // A face-comparison record with more than 17 fields and fields[17] = "1" is shown as a
          // stranger. Otherwise the text uses fields[8] and the name in fields[13], with the
          // literal "null" replaced by a no-name label.
          if ((fields.length > 17) && ("1".equals(fields[17])))
            str5 = getString(R.string.push_stranger);
          else
            if (fields.length > 17 && "0".equals(fields[17])) {
              str5 = fields[8] + "-" + (fields[13].equals("null") ?
                  getString(R.string.common_no_name) : fields[13]) + " " + getString(R.string.push_check);
            } else {
              str5 = fields[8] + "-" + (fields[13].equals("null") ?
                  getString(R.string.common_no_name) : fields[13]) + " " + getString(R.string.push_check);
            }
        }
        else if (str1.equals("FaceComparision&FaceDetection"))
          str5 = getString(R.string.push_face);
        else
          str5 = CommonUtils2.getPushTypeText(getContext(), str1);
      }
      String str6 = fields[4];
      String str7 = "0";
      String sortKey = "0";
      String pushType = "0";
      // If these indexes are missing, sortKey, pushType and read stay "0". Such a message
      // therefore shows as unread.
      try
      {
        sortKey = fields[7];
        if ((str1.equals("NoAnswerCall")) || (str1.equals("CallNoAnswered")))
        {
          // Unanswered calls always get push type 3 and take their read flag from fields[10]. Face
          // comparison reads it from fields[15], and every other type from fields[8].
          pushType = String.valueOf(3);
          str7 = fields[10];
        } else if (str1.contains("FaceComparision")) {
          pushType = fields[6];
          str7 = fields[15];
        } else {
          pushType = fields[6];
          str7 = fields[8];
        }
      } catch (Exception localException) {
        localException.printStackTrace();
      }
      PushMessage localObject2 = new PushMessage();
      localObject2.sortKey = sortKey;
      localObject2.description = str5;
      localObject2.type = str1;
      // Storage and battery events are titled with the device name alone. AlarmLocal and AlarmNet
      // use the input number, and all other types use the channel name, or "channel N" when no
      // name is found.
      if (fields[3].equals("StorageNotExist") || fields[3].equals("StorageLowSpace") || fields[3].equals("StorageFailure"))
      {
        localObject2.title = deviceName;
      }
      else if ("BatteryLowPower".equals(fields[3]))
      {
        localObject2.title = deviceName;
      }
      else if (fields[3].equalsIgnoreCase("AlarmLocal"))
      {
        localObject2.title = deviceName + " - " + getString(R.string.remote_type_alarm_local) + " " + str4;
      }
      else if (!fields[3].equals("AlarmNet"))
      {
        localObject2.title = (deviceName + " - ") + (str3.equals("") ? getString(R.string.remote_chn_num) + " " + str4 : str3);
      }
      else
      {
        localObject2.title = deviceName + " - " + getString(R.string.remote_alarm_in) + " " + str4;
      }

      localObject2.channelNumber = str4;

      localObject2.deviceId = fields[1];
      localObject2.time = str6;
      localObject2.rawMessage = str;
      localObject2.pushType = pushType;
      localObject2.alarmId = fields[5];
      localObject2.read = str7;
      // The flag is taken only from records of exactly 10 fields, and is "false" otherwise.
      localObject2.flag = (fields.length == 10 ? fields[9] : "false");
      // Line- and region-crossing records carry area, zone and rule only when they have more than
      // 10 fields.
      if ((str1.equals("CrossLineDetection")) && (fields.length > 10)) {
        localObject2.area = fields[10];
        localObject2.zone = fields[11];
        localObject2.rule = fields[12];
      }
      if ((str1.equals("CrossRegionDetection")) && (fields.length > 10)) {
        localObject2.area = fields[10];
        localObject2.zone = fields[11];
        localObject2.rule = fields[12];
      }
      // Temperature and humidity alarms carry a reading in fields[10], which getView shows in red.
      if ((str1.equals("CoaxialHighTemperatureAlarm")) || (str1.equals("CoaxialLowTemperatureAlarm")) || (str1.equals("CoaxialHighHumidityAlarm")) || (str1.equals("CoaxialLowHumidityAlarm")))
        localObject2.alarmValue = fields[10];

      // only keep messages whose device still exists
      int deviceId = Integer.valueOf(fields[1]);
      if (deviceId >= 1000000)
      {
        if (DeviceDao.getInstance(getActivity(), AppSession.getInstance().getUsername(3)).getDeviceById(deviceId - 1000000) != null)
          localArrayList.add(localObject2);
      }
      else {
        if (DeviceDao2.getInstance().getDeviceById(deviceId) != null)
          localArrayList.add(localObject2);
      }
    }

    // Bubble sort, descending by the numeric sortKey; a non-numeric key throws. sortMessages later
    // re-sorts everything by time with the stable Collections.sort, so this order survives only
    // among entries with equal time.
    sortByTime(localArrayList);
    this.messages.addAll(localArrayList);
  }

  private void sortByTime(List<PushMessage> paramList)
  {
    for (int j = 0; j < paramList.size(); j++)
    {
      int i = 0;
      while (i < paramList.size() - j - 1)
      {
        if (Integer.parseInt(paramList.get(i).sortKey) < Integer.parseInt(paramList.get(i + 1).sortKey))
        {
          PushMessage localPushMessage = paramList.get(i);
          paramList.set(i, paramList.get(i + 1));
          paramList.set(i + 1, localPushMessage);
        }

        i++;
      }
    }
  }

  /**
   * Returns true only when the "msg" argument names a channel that still exists, using the same
   * 1000000 offset rule as buildMessageList.
   */
  private boolean hasValidChannel(Bundle paramBundle)
  {
    String str7 = paramBundle.getString("msg");
    if (str7 == null)
      return false;
    String[] arrayOfString = str7.split("::");
    String str4 = arrayOfString[1];
    String str1 = arrayOfString[2];
    int j = Integer.parseInt(str4);
    if (j >= 1000000)
    {
      DeviceEntity localDeviceEntity = DeviceDao.getInstance(getActivity(), AppSession.getInstance().getUsername(3)).getDeviceById(j - 1000000);
      if (localDeviceEntity == null)
        return false;
      return ChannelDao.getInstance(getActivity(), AppSession.getInstance().getUsername(3)).getChannelBySNAndNum(localDeviceEntity.getSN(), Integer.parseInt(str1)) != null;
    }
    return ChannelDao2.getInstance().getChannel(Integer.parseInt(str4), Integer.parseInt(str1)) != null;
  }

  private void initTitleBar(View paramView)
  {
    final RelativeLayout localRelativeLayout = (RelativeLayout)paramView.findViewById(R.id.title);
    // 8 and 0 are View.GONE and View.VISIBLE. The title bar is hidden when the caller passes
    // hidden_title.
    if ((getArguments() != null) && (getArguments().getBoolean("hidden_title")))
      localRelativeLayout.setVisibility(8);
    else
      localRelativeLayout.setVisibility(0);
    ImageView leftImage = (ImageView)localRelativeLayout.findViewById(R.id.title_left_image);
    leftImage.setVisibility(0);
    leftImage.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        CommonUtils3.goBack(PushFragment.this);
      }
    });
    final TextView titleText = (TextView)localRelativeLayout.findViewById(R.id.title_center);
    titleText.setText(R.string.fun_event_list);
    final ImageView centerImage = (ImageView)paramView.findViewById(R.id.title_center_image);
    centerImage.setVisibility(8);
    paramView.findViewById(R.id.title_center_parent).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        centerImage.setSelected(true);
        PushFragment.this.alarmTypePopup.showAsDropDown(localRelativeLayout, 0, 0);
        // The cover shown here is hidden again in the popup's onDismiss, so the two must stay
        // paired.
        CCTVMainActivity.instance.showCover();
      }
    });
    ImageView localImageView = (ImageView)paramView.findViewById(R.id.title_right_image);
    localImageView.setBackgroundResource(R.drawable.title_btn_clearall);
    localImageView.setVisibility(View.VISIBLE);
    localImageView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if ((PushFragment.this.messages == null) || (PushFragment.this.messages.size() == 0))
        {
          PushFragment.this.showToast3(R.string.push_no_data);
          return;
        }
        new CommonAlertDialog.Builder(PushFragment.this.getActivity()).setMessage(R.string.common_msg_del_allpush_confirm).setCancelable(false).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener()
        {
          @Override
          public void onClick(CommonAlertDialog paramAnonymous2CommonAlertDialog, int paramAnonymous2Int)
          {
            PushFragment.this.progressDialog8 =
              ProgressDialog.show(PushFragment.this.getActivity(), PushFragment.this.getString(R.string.common_msg_wait), PushFragment.this.getString(R.string.common_msg_wait));
            PushFragment.this.progressDialog8.setCancelable(false);
            // File deletion runs off the UI thread. The list refresh is posted back with
            // runOnUiThread because it touches views.
            new Thread()
            {
              @Override
              public void run()
              {
                PushImageManager.getInstance(PushFragment.this.getActivity()).clearMessages(PushFragment.this.alarmType);
                String str = PushFragment.this.getActivity().getPackageName();
                str = str.substring(str.lastIndexOf("."));
                CommonUtils3.deleteDir("sdcard/" + str + "/pushImage/");
                // The face-picture directory is cleared only when the filter is FaceDetection or
                // all.
                if ((PushFragment.this.alarmType.equals("FaceDetection")) || (PushFragment.this.alarmType.equals("all")))
                  CommonUtils3.deleteDir(PushFragment.this.pushImageDir);
                CommonUtils3.deleteDir(Environment.getExternalStorageDirectory().getPath() + "/snapshot/faceComparision");
                PushFragment.this.dismissProgress5();
                PushFragment.this.getActivity().setResult(0, null);
                PushFragment.this.getActivity().runOnUiThread(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    PushFragment.this.refreshList();
                  }
                });
              }
            }
            .start();
          }
        }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener()
        {
          @Override
          public void onClick(CommonAlertDialog paramAnonymous2CommonAlertDialog, int paramAnonymous2Int)
          {
            paramAnonymous2CommonAlertDialog.cancel();
          }
        }).show();
      }
    });
    // The type strings set here are the filter values passed to PushImageManager.getMessages and
    // clearMessages.
    ArrayList<AlarmTypeItem> typeItems = new ArrayList<>();
    AlarmTypeItem localAlarmTypeItem = new AlarmTypeItem();
    localAlarmTypeItem.setName(getString(R.string.push_all_alarm));
    localAlarmTypeItem.setType("all");
    typeItems.add(localAlarmTypeItem);
    localAlarmTypeItem = new AlarmTypeItem();
    localAlarmTypeItem.setName(CommonUtils2.getPushTypeText(getActivity(), "FaceDetection"));
    localAlarmTypeItem.setType("FaceDetection");
    typeItems.add(localAlarmTypeItem);
    localAlarmTypeItem = new AlarmTypeItem();
    localAlarmTypeItem.setName(CommonUtils2.getPushTypeText(getActivity(), "VideoMotion"));
    localAlarmTypeItem.setType("VideoMotion");
    typeItems.add(localAlarmTypeItem);
    localAlarmTypeItem = new AlarmTypeItem();
    localAlarmTypeItem.setName(getString(R.string.push_other_alarm));
    localAlarmTypeItem.setType("other");
    typeItems.add(localAlarmTypeItem);
    this.alarmTypePopup = new AlarmTypePopup(getActivity(), typeItems, -1, getResources().getDimensionPixelOffset(R.dimen.alarmtype_list_height));

    this.alarmTypePopup.setListener(new AlarmTypePopup.AlarmTypeListener()
    {
      @Override
      public void onDismiss()
      {
        centerImage.setSelected(false);
        CCTVMainActivity.instance.hideCover();
      }

      @Override
      public void onClick(AlarmTypeItem paramAnonymousAlarmTypeItem)
      {
        titleText.setText(paramAnonymousAlarmTypeItem.getName());
        PushFragment.this.alarmType = paramAnonymousAlarmTypeItem.getType();
        PushFragment.this.refreshList();
      }
    });
  }

  /**
   * Push types 2 and 3 open at once. When storage is mounted, the switch then returns silently for
   * them; otherwise the not-mounted toast still follows. Type 0 also needs enough free space, and
   * type 1 needs only mounted storage.
   */
  private void openWithStorageCheck(String msg, int pushType)
  {
    if ((pushType == 2) || (pushType == 3)) {
      openDetail(msg, pushType);
    }
    int messageRes;
    if (Environment.getExternalStorageState().equals("mounted")) {
      switch (pushType) {
      case 0:
        if (hasEnoughStorage()) {
          openDetail(msg, pushType);
          return;
        }
        messageRes = R.string.common_msg_sdcard_full;
        break;
      case 1:
        openDetail(msg, pushType);
        return;
      default:
        return;
      }
    } else {
      messageRes = R.string.pb_sdcard_not_exist;
    }
    showToast3(messageRes);
  }

  /**
   * Routes a record by its event type. Face comparison goes to the stranger screen when it has
   * more than 17 fields, and to the plain detail otherwise. Face comparison with face detection
   * always goes to the stranger screen. Line- and region-crossing records with more than 10 fields
   * go to the perimeter screen, and everything else goes to the event tabs.
   */
  private void openDetail(String msg, int pushType)
  {
    String[] arrayOfString1 = msg.split("::");
    String str = arrayOfString1[3];
    Intent localIntent;
    if (str.equals("FaceComparision")) {
      localIntent = new Intent();
      localIntent.putExtra("msg", msg);
      localIntent.putExtra("pushType", pushType);
      localIntent.putExtra("linkChannelNums", this.linkChannelNums);

      localIntent.putExtra("isFromNotification", true);
      if (arrayOfString1.length > 17) {
        localIntent.setClass(getActivity(), FaceDetectStrangerDetail.class);
        startActivity(localIntent);
      } else {
        localIntent.setClass(getActivity(), FaceDetectDetail.class);
        startActivity(localIntent);
      }
    }
    else if (str.equals("FaceComparision&FaceDetection")) {
      localIntent = new Intent();
      localIntent.putExtra("msg", msg);
      localIntent.putExtra("pushType", pushType);
      localIntent.putExtra("linkChannelNums", this.linkChannelNums);

      localIntent.putExtra("isFromNotification", true);
      localIntent.putExtra("FaceDetection", true);
      localIntent.setClass(getActivity(), FaceDetectStrangerDetail.class);
      startActivity(localIntent);
    }
    else if ((str.equals("CrossLineDetection")) && (arrayOfString1.length > 10)) {
      localIntent = new Intent();
      localIntent.putExtra("msg", msg);
      localIntent.putExtra("pushType", pushType);
      localIntent.putExtra("linkChannelNums", this.linkChannelNums);

      localIntent.setClass(getActivity(), PerimeterDetailActivity.class);
      startActivity(localIntent);
    } else if ((str.equals("CrossRegionDetection")) && (arrayOfString1.length > 10)) {
      localIntent = new Intent();
      localIntent.putExtra("msg", msg);
      localIntent.putExtra("pushType", pushType);
      localIntent.putExtra("linkChannelNums", this.linkChannelNums);

      localIntent.setClass(getActivity(), PerimeterDetailActivity.class);
      startActivity(localIntent);
    }
    else {
      localIntent = new Intent();
      localIntent.putExtra("msg", msg);
      localIntent.putExtra("pushType", pushType);
      localIntent.putExtra("linkChannelNums", this.linkChannelNums);

      localIntent.setClass(getActivity(), PushEventsTabActivity.class);
      startActivity(localIntent);
    }
  }

  private void updateEmptyView()
  {
    if (this.messages.size() == 0) {
      this.emptyView.setVisibility(View.VISIBLE);
      this.listView.setVisibility(View.GONE);
    } else {
      this.emptyView.setVisibility(View.GONE);
      this.listView.setVisibility(View.VISIBLE);
    }
  }

  private void handleDoorPush()
  {
    Bundle arguments = getArguments();
    if ((arguments != null) && (arguments.getInt("source") == 8))
    {
      String[] fields = arguments.getString("msg").split("::");

      // Only 9-field PIR door pushes whose fields[8] is "true" open the door event screen.
      if ((fields.length == 9) && (fields[1].equals("alarmPIR")) && (fields[8].equals("true")))
      {
        DeviceInfo localDeviceInfo = DeviceDao.getInstance(getActivity(), AppSession.getInstance().getUsername(3)).getDeviceById(Integer.parseInt(fields[3]) - 1000000).toDevice();

        Intent localIntent = new Intent();
        Bundle bundle = new Bundle();

        // Builds a record in the same "::" layout as the camera pushes: name, device id, channel
        // "0", event type, and fields[6].
        bundle.putString("msg", localDeviceInfo.getName() + "::" + fields[3] + "::0" + "::" + fields[1] + "::" + fields[6]);
        localIntent.putExtras(bundle);
        localIntent.setClass(getActivity(), DoorPushEventsTabActivity.class);
        startActivity(localIntent);
      }
    }
  }

  private void handleVideoEventPush()
  {
    Bundle arguments = getArguments();
    if ((arguments != null) && (arguments.getInt("source") == 10)) {
      String[] fields = arguments.getString("msg").split("::");

      // The alarm message is marked read before the device lookup, so it stays read even when the
      // device is missing.
      AlarmMessage localAlarmMessage = MessageDao.getInstance().getMessageById(Integer.valueOf(fields[5]).intValue());
      localAlarmMessage.setChecked(true);
      MessageDao.getInstance().updateChecked(localAlarmMessage);

      DeviceInfo alarmDevice = DeviceDao2.getInstance().getDeviceByIp(fields[1]);
      if (alarmDevice == null) {
        return;
      }

      AlarmPart part = AlarmPartDao.getInstance().findPart(alarmDevice.getSn(), Integer.valueOf(fields[2]).intValue());
      DeviceInfo localDeviceInfo = DeviceDao2.getInstance().getDeviceByChannelId(part.getLinkChannelId());
      if (localDeviceInfo != null) {
        if (localDeviceInfo.getDeviceType() == 0) {
          PartStatus channel = ChannelDao2.getInstance().getChannelById(part.getLinkChannelId());
          if (channel != null) {
            Intent localIntent = new Intent();
            Bundle localBundle = new Bundle();

            AlarmMessage localAlarmMessage2 = new AlarmMessage();

            localAlarmMessage2.setDeviceSN(fields[0]);
            localAlarmMessage2.setAlarmTime(fields[4]);

            localBundle.putSerializable("Message", localAlarmMessage2);
            localBundle.putInt("ChannelID", channel.getId());

            localIntent.putExtras(localBundle);
            localIntent.setClass(getActivity(), EventsTabActivity.class);
            startActivity(localIntent);
          }
        }
        else {
          PushDeviceInfo localPushDeviceInfo = (PushDeviceInfo)localDeviceInfo;
          Intent localIntent = new Intent();
          Bundle localBundle = new Bundle();
          localBundle.putInt("DeviceType", 1);
          localBundle.putInt("DeviceID", localPushDeviceInfo.getId());
          localIntent.putExtras(localBundle);
          localIntent.setClass(getActivity(), EventsTabActivity.class);
          startActivity(localIntent);
        }
      }
    }
  }

  /**
   * Sources 8 and 10 are handled by handleDoorPush and handleVideoEventPush. A generic push opens
   * its detail only when its channel still exists, both flags are set, and it is not a battery
   * event.
   */
  private void handleIntentPush()
  {
    Bundle localBundle = getArguments();
    if ((localBundle == null) || (localBundle.getInt("source") == 10) || (localBundle.getInt("source") == 8))
    {
      return;
    }
    if (!hasValidChannel(localBundle))
      return;
    boolean bool1 = localBundle.getBoolean("isPushEvent", false);
    boolean bool2 = localBundle.getBoolean("isGoToPushTab", false);
    if ((localBundle.getString("msg") != null) && ("BatteryLowPower".equals(localBundle.getString("msg").split("::")[3])))
    {
      return;
    }
    if ((bool1) && (bool2)) {
      openDetail(localBundle.getString("msg"), localBundle.getInt("pushType"));
    }
  }

  private boolean hasEnoughStorage()
  {
    StatFs localStatFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
    long l = localStatFs.getBlockSize();
    // 31457280 bytes is 30 × 1024 × 1024, so strictly more than 30 MiB must be free. The block
    // count is multiplied by a long, so the product does not overflow int.
    return localStatFs.getAvailableBlocks() * l > 31457280L;
  }

  private void dismissProgress5()
  {
    if ((this.progressDialog8 != null) && (this.progressDialog8.isShowing()))
    {
      this.progressDialog8.dismiss();
      this.progressDialog8 = null;
    }
  }

  /**
   * Mode 0 loads every source, mode 1 camera pushes, mode 2 door messages, and any other mode
   * alarm-box messages. The delete switch in initViews uses the same numbering.
   */
  private void reloadMessages()
  {
    if (this.messages == null)
      this.messages = new ArrayList<>();
    else {
      this.messages.clear();
    }
    if (this.mode == 0) {
      this.modeName.setText(R.string.push_all_message);

      buildMessageList(PushImageManager.getInstance(getContext()).getMessages(this.alarmType));

      loadDoorMessages();

      loadAlarmBoxMessages();
    } else if (this.mode == 1) {
      this.modeName.setText(R.string.push_camera_message);

      buildMessageList(PushImageManager.getInstance(getContext()).getMessages(this.alarmType));
    } else if (this.mode == 2) {
      this.modeName.setText(R.string.push_vto_message);

      loadDoorMessages();
    } else {
      this.modeName.setText(R.string.push_box_message);

      loadAlarmBoxMessages();
    }

    sortMessages();
  }

  /**
   * Loads alarm-box messages: first type-2 devices, then type-3 devices. Only type-2 devices with
   * messages are recorded in alarmDeviceIds, and only their messages control the cancel button.
   */
  private void loadAlarmBoxMessages()
  {
    List<DeviceInfo> localList = DeviceDao2.getInstance().getDevicesByType(2);
    if (localList.size() > 0) {
      List<Object> localObject1 = new ArrayList<>();
      this.alarmDeviceIds = new ArrayList<>();
      for (DeviceInfo localDeviceInfo : localList) {
        List<AlarmMessage> localList2 = MessageDao.getInstance().getMessagesBySn(localDeviceInfo.getSn());
        if (!localList2.isEmpty()) {
          this.alarmDeviceIds.add(localDeviceInfo.getSn());
        }

        for (int i = 0; i < localList2.size(); i++) {
          AlarmMessage localAlarmMessage = localList2.get(i);

          AlarmPart localAlarmPart = AlarmPartDao.getInstance().findPart(localAlarmMessage.getDeviceSN(), localAlarmMessage.getChannelNum());

          AlarmEventItem localAlarmEventItem = new AlarmEventItem();
          localAlarmEventItem.setMessage(localAlarmMessage);
          localAlarmEventItem.setPartName(localAlarmPart.getName());
          localObject1.add(localAlarmEventItem);
        }
      }
      if (localObject1.size() > 0)
        this.alarmCancelButton.setVisibility(View.VISIBLE);
      else {
        this.alarmCancelButton.setVisibility(View.GONE);
      }
      this.messages.addAll(localObject1);
    } else {
      this.alarmCancelButton.setVisibility(View.GONE);
    }

    // The same list object is reused to hold the type-3 devices.
    if (localList == null)
      localList = new ArrayList<>();
    localList.clear();
    List<DeviceInfo> boxDevices = DeviceDao2.getInstance().getDevicesByType(3);
    for (int i = 0; i < boxDevices.size(); i++) {
      localList.add(boxDevices.get(i));
    }
    if (localList.size() > 0) {
      List<Object> localObject2 = new ArrayList<>();
      for (DeviceInfo localObject3 : localList) {
        List<AlarmMessage> localList2 = MessageDao.getInstance().getMessagesBySn(localObject3.getSn());

        for (int i = 0; i < localList2.size(); i++) {
          AlarmMessage localAlarmMessage = localList2.get(i);

          AlarmPart localAlarmPart = AlarmPartDao.getInstance().findPart(localAlarmMessage.getDeviceSN(), localAlarmMessage.getChannelNum());

          AlarmEventItem localAlarmEventItem = new AlarmEventItem();
          localAlarmEventItem.setMessage(localAlarmMessage);

          localAlarmEventItem.setPartName(localAlarmPart.getName());
          localObject2.add(localAlarmEventItem);
        }
      }

      this.messages.addAll(localObject2);
    }
  }

  private void loadDoorMessages() {
    List<DoorEvent> localList = PushMessageManager.getInstance().loadMessages(getActivity());
    this.messages.addAll(localList);
  }

  private void sortMessages() {
    if (this.messages == null) return;
    if (this.messages.size() == 0) return;
    // Newest first. Times compare as strings, which orders correctly only for zero-padded
    // "yyyy-MM-dd HH:mm:ss" values. Items of an unknown type compare as "".
    Collections.sort(this.messages, new MessageTimeComparator());
  }

  private void refreshList() {
    // Without this guard, a refresh arriving after detach would fail on getString and the DAO
    // calls.
    if (getContext() == null) {
      return;
    }
    reloadMessages();
    this.adapter.notifyDataSetChanged();
  }

  private void initAlarmCancelPopup()
  {
    View view = View.inflate(this.activity, R.layout.menu_alarm_cancle, null);
    // The list height is three rows of 48dp.
    int i = CommonUtils3.dip2px(this.activity, 48.0F) * 3;
    ListView localObject1 = (ListView)view.findViewById(R.id.favorite_list);
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, i);
    localObject1.setLayoutParams(localLayoutParams);

    localObject1.setHeaderDividersEnabled(false);
    // The empty header shifts positions by one, which is why the click handler below reads
    // position - 1.
    localObject1.addHeaderView(new View(getActivity()));

    List<DeviceInfo> localObject2 = DeviceDao2.getInstance().getDecryptedDevicesByType(2);
    // When alarmDeviceIds is null or empty, every type-2 device is offered. Otherwise only those
    // that had messages at the last load are offered.
    if ((this.alarmDeviceIds != null) && (this.alarmDeviceIds.size() > 0))
    {
      List<DeviceInfo> localObject3 = new ArrayList<>();
      for (DeviceInfo localObject4 : localObject2)
      {
        if (this.alarmDeviceIds.contains(localObject4.getSn())) continue;
        localObject3.add(localObject4);
      }

      localObject2.removeAll(localObject3);
    }

    final AlarmCancelAdapter cancelAdapter = new AlarmCancelAdapter(this.activity, localObject2);
    localObject1.setAdapter(cancelAdapter);
    localObject1.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
      {
        PushFragment.this.showProgress(R.string.common_msg_wait, false);
        DeviceInfo localDeviceInfo = (DeviceInfo)cancelAdapter.getItem(position - 1);
        if (localDeviceInfo != null)
          new ClearAlarmTask(localDeviceInfo, PushFragment.this).execute(new String[0]);
      }
    });
    Display display = this.activity.getWindowManager().getDefaultDisplay();
    int j = display.getWidth();
    // The popup width is the shorter side of the screen.
    i = display.getHeight();
    if (j <= i)
      i = j;
    this.cancelPopup = new PopupWindow(view, i, -2);
    // A background drawable is set so that outside touches dismiss the popup.
    this.cancelPopup.setBackgroundDrawable(new BitmapDrawable());
    this.cancelPopup.setOutsideTouchable(true);
    this.cancelPopup.setFocusable(true);
  }

  /**
   * Wired-alarm zone mappings live in one preferences file per device serial, with one key per
   * zone. -1 means no mapping.
   */
  public int getWiredAlarmChannelId(String paramString, int paramInt)
  {
    if (getActivity() == null) {
      return -1;
    }

    SharedPreferences localSharedPreferences = getActivity().getSharedPreferences("WIRED_ALARM_DEVICE_ZONE_" + paramString, 0);

    if (localSharedPreferences == null)
    {
      return -1;
    }
    return localSharedPreferences.getInt("WIRED_ALARM_DEVICE_ZONE_IPC_CHANNELID_" + paramInt, -1);
  }

  public void clearAlarmBoxMessages()
  {
    new CommonAlertDialog.Builder(getActivity()).setMessage(R.string.common_msg_del_allpush_confirm).setCancelable(false).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener()
    {
      @Override
      public void onClick(CommonAlertDialog paramAnonymousCommonAlertDialog, int paramAnonymousInt)
      {
        MessageDao.getInstance().deleteAll();
        PushFragment.this.refreshList();
        PushFragment.this.updateEmptyView();
      }
    }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener()
    {
      @Override
      public void onClick(CommonAlertDialog paramAnonymousCommonAlertDialog, int paramAnonymousInt)
      {
        paramAnonymousCommonAlertDialog.cancel();
      }
    }).show();
  }

  @Override
  public void onResult(int paramInt)
  {
    dismissProgress();
    // 0 from ClearAlarmTask means the alarm was cancelled.
    if (paramInt == 0)
      showToast3(R.string.alarmbox_message_cancel_alarm_success);
    else
      showToast3(R.string.alarmbox_message_cancel_alarm_failed);
  }

  @Override
  public void handleMessage2(Message paramMessage)
  {
  }

  public void clearDoorMessages() {
    new CommonAlertDialog.Builder(getActivity()).setMessage(R.string.common_msg_del_allpush_confirm).setCancelable(false).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener()
    {
      @Override
      public void onClick(CommonAlertDialog commonAlertDialog, int n)
      {
        PushMessageManager.getInstance().clearMessages(PushFragment.this.getActivity());
        PushFragment.this.refreshList();
        PushFragment.this.updateEmptyView();
      }
    }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener()
    {
      @Override
      public void onClick(CommonAlertDialog commonAlertDialog, int n)
      {
        commonAlertDialog.cancel();
      }
    }).show();
  }

  public void setMode(int mode)
  {
    // Selecting the current mode again does not reload.
    if (this.mode == mode) {
      return;
    }
    this.mode = mode;
    refreshList();
    updateEmptyView();
  }

  @Override
  public void onPushReceived() {
    LogHelper.i("info", "onReceive", null);

    if ((this.adapter == null) || (getActivity() == null)) {
      return;
    }
    // Push callbacks may arrive off the UI thread, so the refresh is posted to it. Exceptions are
    // swallowed so that a refresh during teardown does not crash.
    getActivity().runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        try {
          PushFragment.this.refreshList();
          PushFragment.this.updateEmptyView();
        } catch (Exception localException) {
        }
      }
    });
  }

  /**
   * Clears camera pushes for the current filter and their images, all door messages, and all
   * alarm-box messages.
   */
  public void confirmDeleteAllPush()
  {
    new CommonAlertDialog.Builder(getActivity()).setMessage(R.string.common_msg_del_allpush_confirm).setCancelable(false).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener()
    {
      @Override
      public void onClick(CommonAlertDialog paramAnonymousCommonAlertDialog, int paramAnonymousInt)
      {
        PushFragment.this.progressDialog8 =
          ProgressDialog.show(PushFragment.this.getActivity(), PushFragment.this.getString(R.string.common_msg_wait), PushFragment.this.getString(R.string.common_msg_wait));
        PushFragment.this.progressDialog8.setCancelable(false);
        new Thread()
        {
          @Override
          public void run()
          {
            PushImageManager.getInstance(PushFragment.this.getActivity()).clearMessages(PushFragment.this.alarmType);
            String str = PushFragment.this.getActivity().getPackageName();
            str = str.substring(str.lastIndexOf("."));
            CommonUtils3.deleteDir("sdcard/" + str + "/pushImage/");
            if ((PushFragment.this.alarmType.equals("FaceDetection")) || (PushFragment.this.alarmType.equals("all")))
              CommonUtils3.deleteDir(PushFragment.this.pushImageDir);
            PushFragment.this.dismissProgress5();
            PushFragment.this.getActivity().setResult(0, null);
            PushMessageManager.getInstance().clearMessages(PushFragment.this.getActivity());

            MessageDao.getInstance().deleteAll();
            PushFragment.this.getActivity().runOnUiThread(new Runnable()
            {
              @Override
              public void run()
              {
                PushFragment.this.refreshList();
                PushFragment.this.updateEmptyView();
              }
            });
          }
        }
        .start();
      }
    }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener()
    {
      @Override
      public void onClick(CommonAlertDialog paramAnonymousCommonAlertDialog, int paramAnonymousInt)
      {
        paramAnonymousCommonAlertDialog.cancel();
      }
    }).show();
  }

  /**
   * Like confirmDeleteAllPush, but door and alarm-box messages are kept.
   */
  public void confirmDeleteAllPushKeepCache() {
    new CommonAlertDialog.Builder(getActivity()).setMessage(R.string.common_msg_del_allpush_confirm).setCancelable(false).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener()
    {
      @Override
      public void onClick(CommonAlertDialog paramAnonymousCommonAlertDialog, int paramAnonymousInt)
      {
        PushFragment.this.progressDialog8 =
          ProgressDialog.show(PushFragment.this.getActivity(), PushFragment.this.getString(R.string.common_msg_wait), PushFragment.this.getString(R.string.common_msg_wait));
        PushFragment.this.progressDialog8.setCancelable(false);
        new Thread()
        {
          @Override
          public void run()
          {
            PushImageManager.getInstance(PushFragment.this.getActivity()).clearMessages(PushFragment.this.alarmType);
            String str = PushFragment.this.getActivity().getPackageName();
            str = str.substring(str.lastIndexOf("."));
            CommonUtils3.deleteDir("sdcard/" + str + "/pushImage/");
            if ((PushFragment.this.alarmType.equals("FaceDetection")) || (PushFragment.this.alarmType.equals("all")))
              CommonUtils3.deleteDir(PushFragment.this.pushImageDir);
            PushFragment.this.dismissProgress5();
            PushFragment.this.getActivity().setResult(0, null);
            PushFragment.this.getActivity().runOnUiThread(new Runnable()
            {
              @Override
              public void run()
              {
                PushFragment.this.refreshList();
                PushFragment.this.updateEmptyView();
              }
            });
          }
        }
        .start();
      }
    }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener()
    {
      @Override
      public void onClick(CommonAlertDialog paramAnonymousCommonAlertDialog, int paramAnonymousInt)
      {
        paramAnonymousCommonAlertDialog.cancel();
      }
    }).show();
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    super.setLandscape(false);
    this.activity = getActivity();
    // 128 is FLAG_KEEP_SCREEN_ON, so the screen may turn off while this list is shown.
    this.activity.getWindow().clearFlags(128);
    this.mode = PlaybackSettings.getInstance(getContext()).getPushMode();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.push_fragment_layout, container, false);
    // alarmType must be set before initViews and the refresh in onResume, because both read it.
    this.alarmType = "all";
    this.decodeOptions = new BitmapFactory.Options();
    this.decodeOptions.inSampleSize = 1;

    if (CCTVMainActivity.instance != null) {
      CCTVMainActivity.instance.setCurrentTab(CCTVMainActivity.instance.getTabIndex(7));
      this.pushImageDir = StorageUtils.getFacePictureDir(getActivity());
    }
    this.modeName = ((TextView)view.findViewById(R.id.mode_name));
    initViews(view);
    updateEmptyView();
    PushManager.getInstance().addListener(this);
    DoorPushHandler.getInstance().addListener(this);
    AlarmMessageHandler.getInstance().addListener(this);
    handleIntentPush();
    handleDoorPush();
    handleVideoEventPush();
    // Built once here. alarmDeviceIds is filled by reloadMessages, so unless a reload ran earlier
    // the popup lists every type-2 device.
    initAlarmCancelPopup();
    return view;
  }

  @Override
  public void onDestroy()
  {
    dismissProgress5();
    // Only the most recently decoded thumbnail is held in cachedBitmap.
    if (this.cachedBitmap != null) {
      this.cachedBitmap.recycle();
      this.cachedBitmap = null;
    }
    super.onDestroy();
  }

  @Override
  public void onResume()
  {
    refreshList();
    updateEmptyView();
    super.onResume();
  }

  /**
   * One parsed camera push record. All values are strings; read is "1" once the message has been
   * viewed.
   */
  class PushMessage
  {
    String sortKey;
    String description;
    String type;
    String title;
    String channelNumber;
    String deviceId;
    String time;
    String rawMessage;
    String pushType;
    String alarmId;
    String read;
    String flag;
    String area;
    String zone;
    String rule;
    String alarmValue;

    PushMessage()
    {
    }
  }

  /**
   * Orders mixed list entries by their time string, newest first.
   */
  private class MessageTimeComparator
    implements Comparator
  {
    private MessageTimeComparator()
    {
    }

    @Override
    public int compare(Object a1, Object a2)
    {
      String localObject1 = "";
      String localObject2 = "";
      if ((a1 instanceof AlarmEventItem)) {
        localObject1 = ((AlarmEventItem)a1).getMessage().getAlarmTime();
      }
      else if ((a1 instanceof DoorEvent)) {
        localObject1 = ((DoorEvent)a1).time;
      } else if ((a1 instanceof PushFragment.PushMessage)) {
        localObject1 = ((PushFragment.PushMessage)a1).time.toString();
      }
      if ((a2 instanceof AlarmEventItem)) {
        localObject2 = ((AlarmEventItem)a2).getMessage().getAlarmTime();
      } else if ((a2 instanceof DoorEvent)) {
        localObject2 = ((DoorEvent)a2).time;
      } else if ((a2 instanceof PushFragment.PushMessage)) {
        localObject2 = ((PushFragment.PushMessage)a2).time.toString();
      }

      return localObject2.compareTo(localObject1);
    }
  }

  private class PushMessageAdapter extends ArrayAdapter<Object>
    implements FacePictureDownloadTask.FacePictureDownloadListener
  {
    private LayoutInflater inflater;
    private int layoutRes;

    public PushMessageAdapter(Context context, int layoutRes, List list)
    {
      super(context, layoutRes, list);
      this.inflater = LayoutInflater.from(context);
      this.layoutRes = layoutRes;
    }

    /**
     * Code 0 means downloaded, -1 means the file already existed, and anything else is a failure
     * that is only logged.
     */
    @Override
    public void onFacePictureDownloaded(int paramInt1, String paramString1, String paramString2)
    {
      String localObject;
      if (paramInt1 == 0)
        localObject = "下载图片成功";
      else if (paramInt1 == -1)
        localObject = "图片已存在，不重复下载";
      else {
        LogHelper.d("DownFacePictureTask", "下载图片失败：" + paramInt1, null);
        return;
      }

      LogHelper.d("DownFacePictureTask", localObject, null);
    }

    @Override
    public int getCount() {
      return PushFragment.this.messages.size();
    }

    @Override
    public View getView(int paramInt, View convertView, ViewGroup parent) {
      PushMessageViewHolder localViewHolder;
      View localObject;
      if (convertView == null) {
        localViewHolder = new PushMessageViewHolder();
        localObject = this.inflater.inflate(this.layoutRes, null);
        localViewHolder.idText = ((TextView)localObject.findViewById(R.id.push_id));
        localViewHolder.deviceText = ((TextView)localObject.findViewById(R.id.push_device));
        localViewHolder.timeText = ((TextView)localObject.findViewById(R.id.push_time));
        localViewHolder.typeText = ((TextView)localObject.findViewById(R.id.push_type_name));
        localViewHolder.typeIcon = ((ImageView)localObject.findViewById(R.id.push_type));
        localViewHolder.thumbnail = ((ImageView)localObject.findViewById(R.id.push_img));
        localViewHolder.readTag = ((ImageView)localObject.findViewById(R.id.read_tag));

        localViewHolder.divider = localObject.findViewById(R.id.line);

        localObject.setTag(localViewHolder);
      } else {
        localViewHolder = (PushMessageViewHolder)convertView.getTag();
        localObject = convertView;
      }
      localViewHolder.divider.setVisibility(8);

      Object localObject1 = PushFragment.this.messages.get(paramInt);

      if ((localObject1 instanceof AlarmEventItem)) {
        AlarmEventItem localObject2 = (AlarmEventItem)localObject1;

        String str1 = localObject2.getMessage().getAlarmType();

        String str2 = localObject2.getMessage().getAlarmTime();

        int i = localObject2.getMessage().getChannelNum();
        boolean bool = localObject2.getMessage().isChecked();

        String str3 = localObject2.getPartName();
        if (bool) {
          localViewHolder.readTag.setVisibility(View.INVISIBLE);
          localViewHolder.typeIcon.setImageResource(R.drawable.common_list_alrambox_d);
          localViewHolder.deviceText.setAlpha(0.5F);
          localViewHolder.timeText.setAlpha(0.5F);
          localViewHolder.typeText.setAlpha(0.5F);
        } else {
          localViewHolder.readTag.setVisibility(View.VISIBLE);

          localViewHolder.readTag.setImageResource(R.drawable.message_list_unread_n);
          localViewHolder.typeIcon.setImageResource(R.drawable.common_list_alrambox_n);
          localViewHolder.deviceText.setAlpha(1.0F);
          localViewHolder.timeText.setAlpha(1.0F);
          localViewHolder.typeText.setAlpha(1.0F);
        }

        if ("AlarmLocal".equals(str1))
        {
          localViewHolder.typeText.setText(getContext().getResources().getString(R.string.push_type_alarmbox_invade));
        }
        else
        {
          localViewHolder.typeText.setText(CommonUtils2.getPushTypeText(getContext(), str1));
        }

        if (str3 == null)
        {
          if (i == 0) {
            if (("AreaAlarm".equals(str1)) || ("SystemTamper".equals(str1)) || ("ZoneModuleLost".equals(str1)) || ("ACLoss".equals(str1)))
            {
              if ((localObject2.getMessage() != null) && (!"SystemTamper".equals(str1)) && (!"ACLoss".equals(str1)))
              {
                localViewHolder.deviceText.setText(localObject2.getMessage().getDeviceName() + " " + localObject2.getMessage().getContent() + " " + "Area" + localObject2.getMessage().getStatus() + " " + "Zone" + localObject2.getMessage().getLevel());
              }
              else
              {
                localViewHolder.deviceText.setText(localObject2.getMessage().getDeviceName());
              }
            }
            else
            {
              localViewHolder.deviceText.setText(localObject2.getMessage().getDeviceName());
            }
          }
          else {
            localViewHolder.deviceText.setText(localObject2.getMessage().getDeviceName() + "_" + getContext().getResources().getString(R.string.remote_chn_num) + (i + 1));
          }
        }
        else if ((i == 0) && (str1.equals("RCEmergencyCall")))
        {
          localViewHolder.deviceText.setText(localObject2.getMessage().getDeviceName());
        }
        else
        {
          localViewHolder.deviceText.setText(localObject2.getMessage().getDeviceName() + "_" + str3);
        }

        localViewHolder.timeText.setText(str2);
      }

      else if ((localObject1 instanceof DoorEvent)) {
        DoorEvent localObject2 = (DoorEvent)localObject1;
        if ("call".equals(localObject2.type)) {
          if (localObject2.read) {
            localViewHolder.readTag.setVisibility(View.VISIBLE);
            localViewHolder.readTag.setImageResource(R.drawable.message_list_answering_d);
            localViewHolder.typeIcon.setImageResource(R.drawable.common_list_vto_d);
            localViewHolder.deviceText.setAlpha(0.5F);
            localViewHolder.timeText.setAlpha(0.5F);
            localViewHolder.typeText.setAlpha(0.5F);
          } else {
            localViewHolder.readTag.setVisibility(View.VISIBLE);
            localViewHolder.readTag.setImageResource(R.drawable.message_list_no_answering_n);
            localViewHolder.typeIcon.setImageResource(R.drawable.common_list_vto_n);
            localViewHolder.deviceText.setAlpha(1.0F);
            localViewHolder.timeText.setAlpha(1.0F);
            localViewHolder.typeText.setAlpha(1.0F);
          }
          localViewHolder.typeText.setText(R.string.push_door_call);
        } else {
          if (localObject2.read) {
            localViewHolder.readTag.setVisibility(View.INVISIBLE);
            localViewHolder.typeIcon.setImageResource(R.drawable.common_list_vto_d);
            localViewHolder.deviceText.setAlpha(0.5F);
            localViewHolder.timeText.setAlpha(0.5F);
            localViewHolder.typeText.setAlpha(0.5F);
          } else {
            localViewHolder.readTag.setVisibility(View.VISIBLE);
            localViewHolder.readTag.setImageResource(R.drawable.message_list_unread_n);
            localViewHolder.typeIcon.setImageResource(R.drawable.common_list_vto_n);
            localViewHolder.deviceText.setAlpha(1.0F);
            localViewHolder.timeText.setAlpha(1.0F);
            localViewHolder.typeText.setAlpha(1.0F);
          }
          localViewHolder.typeText.setText(localObject2.type);
        }
        localViewHolder.deviceText.setText(localObject2.deviceName);
        localViewHolder.timeText.setText(localObject2.time);
      }

      else if ((localObject1 instanceof PushFragment.PushMessage)) {
        PushFragment.PushMessage message = (PushFragment.PushMessage)localObject1;
        String withRedness;
        String str1 = message.deviceId.toString();
        String str2 = message.channelNumber.toString();
        String str3 = message.alarmId.toString();
        String str4 = message.title.toString();
        String str5 = message.time.toString();
        String str6 = message.description.toString();
        String str7 = message.type.toString();

        String str8 = message.read.toString();
        if (StringUtils.isEmpty(message.alarmValue)) withRedness = ""; else
          withRedness = message.alarmValue.toString();

        if (str8.equals("1"))
        {
          localViewHolder.readTag.setVisibility(View.INVISIBLE);

          localViewHolder.typeIcon.setImageResource(R.drawable.common_list_livepreview_d);

          localViewHolder.deviceText.setAlpha(0.5F);
          localViewHolder.timeText.setAlpha(0.5F);
          localViewHolder.typeText.setAlpha(0.5F);
        }
        else
        {
          localViewHolder.readTag.setVisibility(View.VISIBLE);
          localViewHolder.readTag.setImageResource(R.drawable.message_list_unread_n);
          localViewHolder.typeIcon.setImageResource(R.drawable.common_list_livepreview_n);
          localViewHolder.deviceText.setAlpha(1.0F);
          localViewHolder.timeText.setAlpha(1.0F);
          localViewHolder.typeText.setAlpha(1.0F);
        }

        String rawMessage = message.rawMessage.toString();

        str5.substring(str5.indexOf("-") + 1);

        String pushType = message.pushType.toString();

        // The hint and text of the hidden push_id view carry the raw record and push type that the
        // tap handler reads back.
        localViewHolder.idText.setHint(rawMessage);
        localViewHolder.idText.setText(pushType);
        localViewHolder.deviceText.setText(str4);
        localViewHolder.timeText.setText(str5);

        if (StringUtils.isEmpty(message.alarmValue))
          localViewHolder.typeText.setText(str6 + (message.area != null && !message.area.equals("") ? CommonUtils2.getAlarmObjectText(getContext(), message.area) : ""));
        else {
          // The alarm reading is appended in red through HTML markup.
          localViewHolder.typeText.setText(Html.fromHtml(str6 + " <font color=\"#FF0000\">" + withRedness + "</font>"));
        }

        localViewHolder.thumbnail.setVisibility(View.GONE);

        // Only face-detection and face-overheating rows show a thumbnail. The placeholder is set
        // first so a recycled row never shows another row's image.
        if ((!str7.equals("FaceDetection")) && (!str7.equals("FaceOverHeating"))) {
          localViewHolder.thumbnail.setVisibility(View.GONE);
          return localObject;
        }
        localViewHolder.thumbnail.setVisibility(View.VISIBLE);

        localViewHolder.thumbnail.setImageResource(R.drawable.eventlist_face);
        String localObject4 = String.valueOf(paramInt);

        // The row position is stored on the image view and passed to the download task along with
        // it.
        localViewHolder.thumbnail.setTag(localObject4);

        Date localObject3 = null;
        try {
          localObject3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(str5);
        } catch (ParseException localParseException) {
          localParseException.printStackTrace();
        }
        // When the time does not parse, the calendar keeps the current time, so the file name is
        // built from now.
        Calendar localCalendar = Calendar.getInstance();
        if (localObject3 != null) {
          localCalendar.setTime(localObject3);
        }
        int j = localCalendar.get(1);
        int k = localCalendar.get(2);
        k++;
        int m = localCalendar.get(5);
        int n = localCalendar.get(11);
        int i1 = localCalendar.get(12);
        int i2 = localCalendar.get(13);
        // Gives "yyyyMMddHHmmss". The month was incremented above because Calendar.MONTH is
        // zero-based.
        String timeName = String.format("%04d%02d%02d%02d%02d%02d", new Object[] { Integer.valueOf(j), Integer.valueOf(k), Integer.valueOf(m), Integer.valueOf(n), Integer.valueOf(i1), Integer.valueOf(i2) });

        String imageDir = PushFragment.this.pushImageDir + str3 + "/";
        String filePath = imageDir + timeName + ".jpg";
        String thumbPath = imageDir + timeName + "thumb.jpg";

        // An existing thumbnail is decoded and scaled to 64×64 instead of being downloaded again.
        if (new File(thumbPath).exists()) {
          PushFragment.this.cachedBitmap = BitmapFactory.decodeFile(thumbPath, null);
          if (PushFragment.this.cachedBitmap != null) {
            LogHelper.d("DownFacePictureTask", "alarmId：" + str3 + ",本地缩略图已存在，直接显示" + PushFragment.this.cachedBitmap.getWidth() + "," + PushFragment.this.cachedBitmap.getHeight(), null);

            PushFragment.this.cachedBitmap = Bitmap.createScaledBitmap(PushFragment.this.cachedBitmap, 64, 64, false);

            localViewHolder.thumbnail.setImageBitmap(PushFragment.this.cachedBitmap);
          }
          return localObject;
        }
        Integer deviceId = Integer.parseInt(str1);
        DeviceInfo localDeviceInfo = DeviceDao2.getInstance().getDeviceById(deviceId);

        // channelNumber is 1-based for display, so one is subtracted for the device.
        new FacePictureDownloadTask(10, localViewHolder.thumbnail, localDeviceInfo, Integer.parseInt(str2) - 1, localObject4, imageDir, filePath, thumbPath, str5, this).execute(new String[0]);
        return localObject;
      }
      else {
        return localObject;
      }

      localViewHolder.thumbnail.setVisibility(View.GONE);
      return localObject;
    }

    class PushMessageViewHolder
    {
      TextView idText;
      TextView deviceText;
      TextView timeText;
      TextView typeText;
      ImageView typeIcon;
      ImageView thumbnail;
      ImageView readTag;
      View divider;

      PushMessageViewHolder()
      {
      }
    }
  }

  /**
   * Lists alarm devices whose active alarm can be cancelled from the popup.
   */
  public class AlarmCancelAdapter extends BaseAdapter {
    class ViewHolder {
      TextView deviceName;

      ViewHolder() {
      }
    }

    private Context context;
    private List<DeviceInfo> items;
    private LayoutInflater inflater;

    public AlarmCancelAdapter(Context paramList, List<DeviceInfo> paramList2)
    {
      this.context = paramList;
      this.items = paramList2;
      this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount()
    {
      return this.items.size();
    }

    @Override
    public Object getItem(int paramInt)
    {
      return this.items.get(paramInt);
    }

    @Override
    public long getItemId(int paramInt)
    {
      return paramInt;
    }

    @Override
    public View getView(int paramInt, View convertView, ViewGroup paramViewGroup) {
      PushFragment.AlarmCancelAdapter.ViewHolder localViewHolder;
      View localView = convertView;

      if (localView == null) {
        localView = this.inflater.inflate(R.layout.alarm_cancle_item, null);
        localViewHolder = new PushFragment.AlarmCancelAdapter.ViewHolder();
        localViewHolder.deviceName = ((TextView)localView.findViewById(R.id.device_name));
        localView.setTag(localViewHolder);
      }
      else {
        localViewHolder = (PushFragment.AlarmCancelAdapter.ViewHolder)localView.getTag();
      }

      DeviceInfo localDeviceInfo = this.items.get(paramInt);

      localViewHolder.deviceName.setText(localDeviceInfo.getName());
      return localView;
    }
  }
}
