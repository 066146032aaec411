/*
 * Shows one scrolling list that mixes three kinds of event messages: camera push records kept as
 * "::"-joined strings in the "pushMessage" preferences, door events from PushMessageManager, and
 * alarm-box messages from MessageDao. The mode selects which of these sources appear, and camera
 * records are further filtered by an alarm type. reloadMessages rebuilds the shared messages list
 * from those stores and sorts it newest first, and PushMessageAdapter draws each row according to
 * its runtime class. A tap marks an entry read and, for most kinds, opens a detail screen; a long
 * press deletes one entry; the clear buttons wipe whole stores and their saved images. The screen
 * registers with the three push handlers while its view exists and rebuilds the list whenever they
 * report a push.
 */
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
  /**
   * Clear button in the content area; what it deletes depends on mode.
   */
  private View deleteView;
  private PushMessageAdapter adapter;
  private View emptyView;
  private PullToRefreshListView listView;
  /**
   * Holds PushMessage, DoorEvent and AlarmEventItem objects side by side. The adapter reads this
   * same list object directly, so it is cleared and refilled in place, and each change is followed
   * by notifyDataSetChanged in refreshList.
   */
  private List<Object> messages = new ArrayList<>();
  /**
   * Camera-record filter passed to PushImageManager. The title popup sets it to "all",
   * "FaceDetection", "VideoMotion" or "other", and onCreateView starts it at "all".
   */
  private String alarmType;
  private BitmapFactory.Options decodeOptions;
  /**
   * Progress dialog shown while a bulk delete runs on a worker thread; dismissDeleteProgress
   * clears it.
   */
  private ProgressDialog deleteProgressDialog;
  private AlarmTypePopup alarmTypePopup;
  /**
   * Visible only when loadAlarmBoxMessages finds at least one message from a type-2 device.
   */
  private View alarmCancelButton;
  private PopupWindow cancelPopup;
  private Activity activity;
  /**
   * Selects the stores reloadMessages reads: 0 reads all three, 1 camera records, 2 door events,
   * and any other value alarm-box messages. The clear button switches on the same values.
   */
  private int mode;
  private TextView modeName;
  private View contentView;
  /**
   * Channel indices passed to detail screens. They are filled only by the AlarmLocal tap path and
   * reset to null before any other camera record is opened.
   */
  private int[] linkChannelNums;
  /**
   * Serial numbers of type-2 devices that have at least one message; initAlarmCancelPopup uses
   * them to narrow its device list.
   */
  private List<String> alarmDeviceIds;
  /**
   * Face-picture folder; each alarm's images sit in a subfolder named by alarm id. It is set only
   * when CCTVMainActivity.instance exists.
   */
  private String pushImageDir;
  /**
   * Most recent thumbnail decoded by the adapter; every face row replaces it, and onDestroy
   * recycles whichever bitmap is held at that point.
   */
  private Bitmap cachedBitmap;

  /**
   * Wires the title bar, the clear and alarm-cancel buttons, the push-settings entry and the
   * list's tap and long-press handlers. It must run before anything that touches adapter, listView
   * or emptyView.
   */
  private void initViews(View rootView)
  {
    initTitleBar(rootView);
    this.deleteView = rootView.findViewById(R.id.message_delete);
    this.deleteView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // With nothing listed, a toast is shown instead of a confirm dialog.
        if ((PushFragment.this.messages != null) && (PushFragment.this.messages.size() != 0))
        {
          // Mode 0 clears every store, 1 only camera records, 2 door events, and 3 alarm-box
          // messages; other modes do nothing.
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
          PushFragment.this.showToastResource(R.string.push_no_data);
        }
      }
    });

    // Built over the messages list itself, so later reloads show up without a new adapter.
    this.adapter = new PushMessageAdapter(getActivity(), R.layout.push_message_item, this.messages);

    this.emptyView = rootView.findViewById(R.id.empty_message_lv);

    this.alarmCancelButton = rootView.findViewById(R.id.alarm_cancle);

    this.alarmCancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // cancelPopup is created by initAlarmCancelPopup, which onCreateView calls after this
        // method, before the button can be pressed.
        PushFragment.this.cancelPopup.showAtLocation(PushFragment.this.contentView, Gravity.BOTTOM, 0, 0);
      }
    });
    // the push subscriptions, as the door and alarm messages open theirs: the account's devices
    // while signed in (type 1), else the phone's (type 0)
    rootView.findViewById(R.id.push_config).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startActivity(new Intent(getActivity(), DevicePushActivity.class)
            .putExtra("type", AppSession.getInstance().isLoggedIn() ? 1 : 0));
      }
    });
    this.contentView = rootView.findViewById(R.id.content);

    this.listView = ((PullToRefreshListView)rootView.findViewById(R.id.device_listview));
    this.listView.setAdapter(this.adapter);
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
      {
        // List positions run one ahead of messages, so position 1 maps to messages[0].
        Object item = PushFragment.this.messages.get(position - 1);
        if ((item instanceof PushFragment.PushMessage))
        {
          // The row's hint holds the raw record and its text holds the push type; both are written
          // by PushMessageAdapter.getView.
          final TextView idText = (TextView) itemView.findViewById(R.id.push_id);
          final String record = idText.getHint().toString();
          try
          {
            SharedPreferences pushMessages = PushFragment.this.getActivity().getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
            // Field 3 is the event type, and field 7 is the sort key, which is also the record's
            // key in the "pushMessage" preferences.
            final String[] fields = record.split("::");
            String recordKey = fields[7];
            // Marks the record read in place by flipping the first matching "0" flag to "1". Face
            // records with enough fields use the slot nine from the end; other records try two,
            // then five, then three from the end. For a 10-field record, two from the end is index
            // 8, the same index buildMessageList reads the read flag from.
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
            // Joins the fields back with "::" and strips the trailing separator, so the saved
            // string keeps the form it was read in.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < fields.length; i++)
            {
              builder.append(fields[i]);
              builder.append("::");
            }
            builder.delete(builder.length() - 2, builder.length());
            String updatedRecord = builder.toString();
            SharedPreferences.Editor pushMsgEditor = pushMessages.edit();
            // Overwrites the record under its own sort key, so the list keeps one entry per key.
            pushMsgEditor.putString(recordKey, updatedRecord);
            pushMsgEditor.commit();
            String eventType = fields[3];
            // Storage and battery events have no detail screen; a tap only marks them read and
            // redraws the list.
            if (eventType.equals("StorageNotExist")
                || eventType.equals("StorageLowSpace")
                || eventType.equals("StorageFailure")
                || eventType.equals("BatteryLowPower")) {
              PushFragment.this.refreshList();
              return;
            }
            // For a local alarm, reads the alarm input's configuration from the device to learn
            // which channels it records. The detail screen then opens from the callback.
            if (eventType.equals("AlarmLocal"))
            {
              PushFragment.this.showProgress(R.string.common_msg_wait, false);
              final DeviceInfo device = DeviceDao2.getInstance().getDeviceById(Integer.parseInt(fields[1]));
              // fields[1] is the device id and fields[2] the alarm input index.
              new ReadAlarmTask(device, Integer.valueOf(fields[2]), new ReadAlarmTask.Callback()
              {
                @Override
                public void onResult(int result, CFG_ALARMIN_INFO info)
                {
                  PushFragment.this.dismissProgress();
                  // A non-zero result is an error code, which is shown as a message, and the
                  // detail screen is not opened.
                  if (result != 0)
                  {
                    PushFragment.this.showToast(ErrorMessageUtils.getErrorMessage(result, PushFragment.this.getActivity()));
                    return;
                  }
                  // Turns the record-channel bitmask into a list of channel indices.
                  PushFragment.this.linkChannelNums = CommonUtils2.bitmapToIndices(info.stuEventHandler.dwRecordMask);
                  for (int i = 0; i < PushFragment.this.linkChannelNums.length; i++)
                  {
                    LogHelper.i("nxw_alarm", "channelNum:" + PushFragment.this.linkChannelNums[i], null);
                  }
                  // When no channel is linked, falls back to one channel: the alarm's own index,
                  // clamped to the last normal channel. For example, index 5 on a device with 4
                  // normal channels gives 3, while index 2 stays 2.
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
                  int pushType = Integer.parseInt(idText.getText().toString());
                  PushFragment.this.openWithStorageCheck(record, pushType);
                }
              }).execute(new String[0]);
              // The detail is opened from the callback, so the shared path below must not run as
              // well.
              return;
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          // Push-type text that cannot be parsed becomes 0, which openWithStorageCheck treats as
          // needing free storage.
          int pushType;
          try {
            pushType = Integer.parseInt(idText.getText().toString());
          } catch (Exception e) {
            e.printStackTrace();
            pushType = 0;
          }

          // Drops channels left over from an earlier AlarmLocal tap, so they are not passed to
          // this record's detail.
          PushFragment.this.linkChannelNums = null;
          PushFragment.this.openWithStorageCheck(record, pushType);
        }
        else if ((item instanceof DoorEvent)) {
          DoorEvent doorEvent = (DoorEvent)item;
          // Call entries are neither opened nor marked read from here.
          if ("call".equals(doorEvent.type)) {
            return;
          }
          // Only an unread event is written back and redrawn; tapping a read event does nothing.
          if (!doorEvent.read)
          {
            doorEvent.read = true;
            PushMessageManager.getInstance().markAsRead(PushFragment.this.getActivity(), doorEvent.id);
            PushFragment.this.refreshList();
            PushFragment.this.updateEmptyView();
          }
        }
        else if ((item instanceof AlarmEventItem)) {
          AlarmEventItem alarmEventItem = (AlarmEventItem)item;
          AlarmMessage message = alarmEventItem.getMessage();
          // Marks the message checked in the database before choosing a target, so it shows as
          // read even when no screen opens.
          message.setChecked(true);
          MessageDao.getInstance().updateChecked(message);
          PushFragment.this.refreshList();
          // The part gives the linked camera channel; the device that owns that channel decides
          // which screen opens.
          AlarmPart part = AlarmPartDao.getInstance().findPart(message.getDeviceSN(), message.getChannelNum());
          DeviceInfo linkedDevice = DeviceDao2.getInstance().getDeviceByChannelId(part.getLinkChannelId());
          Intent intent;
          Bundle bundle;
          int channelId;
          if (linkedDevice != null) {
            // A non-zero device type is handled as a PushDeviceInfo and opened by device id with
            // DeviceType 1, instead of by channel.
            if (linkedDevice.getDeviceType() != 0) {
              PushDeviceInfo pushDevice = (PushDeviceInfo)linkedDevice;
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
            // A linked device whose channel is missing opens nothing.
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
            // Without a linked device, only area, tamper, zone-module-lost and AC-loss events go
            // on, using the zone-to-channel mapping saved for the wired alarm device.
            if (alarmEventItem.getMessage() == null) {
              return;
            }
            String eventType = alarmEventItem.getMessage().getAlarmType();
            AlarmMessage itemMessage = alarmEventItem.getMessage();
            if (!("AreaAlarm".equals(eventType)) && !("SystemTamper".equals(eventType)) && !("ZoneModuleLost".equals(eventType)) && !("ACLoss".equals(eventType)))
            {
              return;
            }
            String deviceSn = itemMessage.getDeviceSN();

            // The message level serves as the zone number. A result of -1 means no mapping was
            // saved, and nothing opens.
            channelId = PushFragment.this.getWiredAlarmChannelId(deviceSn, message.getLevel());

            if (channelId == -1)
            {
              return;
            }

            intent = new Intent();
            bundle = new Bundle();
            bundle.putSerializable("Message", message);
          }
          // Both channel paths end here: the screen gets the message, the channel id and
          // DeviceType 0.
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
        // Reads the entry at the row id the list reports for the pressed row.
        final Object item = PushFragment.this.messages.get((int)id);

        if ((item instanceof PushFragment.PushMessage))
        {
          // The sort key is this record's key in the "pushMessage" preferences.
          final String sortKey = ((PushFragment.PushMessage)item).sortKey.toString();

          new CommonAlertDialog.Builder(PushFragment.this.getActivity()).setMessage(R.string.common_msg_del_confirm).setCancelable(false).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener()
          {
            @Override
            public void onClick(CommonAlertDialog dialog, int which)
            {
              SharedPreferences preference = PushFragment.this.getActivity().getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
              String stored = preference.getString(sortKey, null);
              // When no stored record exists, only the key removal and the refresh below run.
              if (stored != null)
              {
                String[] fields = stored.split("::");
                // Field 4 is the time and field 5 the alarm id; together they name the folders and
                // files to delete.
                String time = fields[4];
                String alarmId = fields[5];

                String packageName = PushFragment.this.getActivity().getPackageName();
                // Keeps only the last package segment, including its dot, for the "sdcard/"
                // push-image path; "a.b.c" becomes ".c".
                packageName = packageName.substring(packageName.lastIndexOf("."));
                String pushId = PushFragment.this.getActivity().getSharedPreferences("demoDevice", Context.MODE_PRIVATE).getString("pushId", null);

                // The compact time string names the record's image folder and files.
                String timeName = DateUtils.formatCompact(time, "yyyy-MM-dd HH:mm:ss");
                // Removes the record's push-image folder, then the full picture, the "bp" copy and
                // the thumbnail in the face-picture folder.
                CommonUtils3.deleteDir("sdcard/" + packageName + "/pushImage/" + pushId + "/" + alarmId + "/" + timeName + "/");
                String imageDir = PushFragment.this.pushImageDir + alarmId + "/";
                CommonUtils3.deleteFile(imageDir + timeName + ".jpg");
                CommonUtils3.deleteFile(imageDir + timeName + "bp.jpg");
                CommonUtils3.deleteFile(imageDir + timeName + "thumb.jpg");

                // Face-comparison records also have three snapshot files. Each name is the time
                // with spaces, colons and dashes removed, then the field-7 index, then a suffix.
                if (fields[3].equals("FaceComparision"))
                {
                  int index = Integer.parseInt(fields[7]);
                  String compactTime = time.replace(" ", "").replace(":", "").replace("-", "");
                  String snapshotDir = Environment.getExternalStorageDirectory().getPath() + "/snapshot/faceComparision";
                  CommonUtils3.deleteFile(snapshotDir + "/" + compactTime + index + "capture.jpg");

                  CommonUtils3.deleteFile(snapshotDir + "/" + compactTime + index + "dataBase.jpg");

                  CommonUtils3.deleteFile(snapshotDir + "/" + compactTime + index + "oriCap.jpg");
                }
              }

              // The key is removed whether or not a record was found under it.
              SharedPreferences.Editor editor = preference.edit();
              editor.remove(sortKey);
              editor.commit();
              PushFragment.this.refreshList();
              PushFragment.this.updateEmptyView();
            }
          }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener()
          {
            @Override
            public void onClick(CommonAlertDialog dialog, int which)
            {
              dialog.cancel();
            }
          }).show();
        }
        else if ((item instanceof DoorEvent)) {
          new CommonAlertDialog.Builder(PushFragment.this.getActivity()).setMessage(R.string.common_msg_del_confirm).setCancelable(false).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener()
          {
            @Override
            public void onClick(CommonAlertDialog dialog, int which)
            {
              DoorEvent doorEvent = (DoorEvent)item;
              // Door events are removed through their manager by id, then the list is rebuilt.
              PushMessageManager.getInstance().removeMessage(PushFragment.this.getActivity(), doorEvent.id);
              PushFragment.this.refreshList();
              PushFragment.this.updateEmptyView();
            }
          }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener()
          {
            @Override
            public void onClick(CommonAlertDialog dialog, int which)
            {
              dialog.cancel();
            }
          }).show();
        }
        else if ((item instanceof AlarmEventItem)) {
          new CommonAlertDialog.Builder(PushFragment.this.getActivity()).setMessage(R.string.common_msg_del_confirm).setCancelable(false).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener()
          {
            @Override
            public void onClick(CommonAlertDialog dialog, int which)
            {
              AlarmEventItem alarmEventItem = (AlarmEventItem)item;
              // Alarm-box messages are removed from the database by id.
              MessageDao.getInstance().deleteById(alarmEventItem.getMessage().getId());
              PushFragment.this.refreshList();
              PushFragment.this.updateEmptyView();
            }
          }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener()
          {
            @Override
            public void onClick(CommonAlertDialog dialog, int which)
            {
              dialog.dismiss();
            }
          }).show();
        }

        // Returning true consumes the long press, so no tap is delivered for it.
        return true;
      }
    });
  }

  /**
   * Parses each "::" record into a PushMessage, drops records whose device no longer exists, sorts
   * the batch and appends it to messages. The fields used for every record are 0 device name, 1
   * device id, 2 zero-based channel, 3 event type, 4 time, 5 alarm id, 6 push type and 7 sort key.
   * Later fields depend on the event type.
   */
  private void buildMessageList(ArrayList<String> records)
  {
    List<PushMessage> pushMessages = new ArrayList<>();
    for (int i = 0; i < records.size(); i++) {
      String record = records.get(i);
      String[] fields = record.split("::");
      String eventType = fields[3];
      String deviceName = fields[0];
      String channelName = "";
      // Ids above 1000000 are account devices stored with that offset added; their channel name
      // comes from the account channel table by serial number and channel. For example, 1000012 is
      // account device 12.
      if (Integer.parseInt(fields[1]) > 1000000) {
        ChannelDao channelDao = ChannelDao.getInstance(getContext(), AppSession.getInstance().getUsername(3));
        DeviceEntity deviceEntity = DeviceDao.getInstance(getContext(), AppSession.getInstance().getUsername(3)).getDeviceById(Integer.parseInt(fields[1]) - 1000000);
        if (deviceEntity != null) {
          ChannelEntity channelEntity = channelDao.getChannelBySNAndNum(deviceEntity.getSN(), Integer.parseInt(fields[2]));
          if (channelEntity != null) {
            channelName = channelEntity.getName();
          }
        }
      } else {
        // Other ids are looked up in the local channel table by device id and channel index; a
        // missing channel leaves the name empty.
        PartStatus channel = ChannelDao2.getInstance().getChannel(Integer.parseInt(fields[1]), Integer.parseInt(fields[2]));
        if (channel != null) {
          channelName = channel.getName();
        }
      }

      // Channel numbers are shown one-based, so index 0 displays as "1".
      String channelNumber = String.valueOf(Integer.parseInt(fields[2]) + 1);
      String description = "";

      // Without a context no strings can be loaded, so the description stays empty.
      if (getContext() != null) {
        if (eventType.equals("FaceComparision")) {
          // Field 17 set to "1" marks a stranger. Otherwise the text joins field 8 with the name
          // in field 13, or a no-name label when field 13 is the string "null".
          if ((fields.length > 17) && ("1".equals(fields[17])))
            description = getString(R.string.push_stranger);
          else
            if (fields.length > 17 && "0".equals(fields[17])) {
              description = fields[8] + "-" + (fields[13].equals("null") ?
                  getString(R.string.common_no_name) : fields[13]) + " " + getString(R.string.push_check);
            } else {
              description = fields[8] + "-" + (fields[13].equals("null") ?
                  getString(R.string.common_no_name) : fields[13]) + " " + getString(R.string.push_check);
            }
        }
        else if (eventType.equals("FaceComparision&FaceDetection"))
          description = getString(R.string.push_face);
        else
          description = CommonUtils2.getPushTypeText(getContext(), eventType);
      }
      String time = fields[4];
      String read = "0";
      String sortKey = "0";
      String pushType = "0";
      // A short record keeps the "0" defaults for any field it lacks, because the exception is
      // caught for that record alone.
      try
      {
        sortKey = fields[7];
        // Unanswered calls get push type 3 and their read flag from field 10; face comparisons
        // read field 15; every other type reads field 8.
        if ((eventType.equals("NoAnswerCall")) || (eventType.equals("CallNoAnswered")))
        {
          pushType = String.valueOf(3);
          read = fields[10];
        } else if (eventType.contains("FaceComparision")) {
          pushType = fields[6];
          read = fields[15];
        } else {
          pushType = fields[6];
          read = fields[8];
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      PushMessage pushMessage = new PushMessage();
      pushMessage.sortKey = sortKey;
      pushMessage.description = description;
      pushMessage.type = eventType;
      // Storage and battery events are titled with the device name alone. Local and network alarms
      // add a label and the channel number. Other events add the channel name, or a channel label
      // and number when the name is empty.
      if (fields[3].equals("StorageNotExist") || fields[3].equals("StorageLowSpace") || fields[3].equals("StorageFailure"))
      {
        pushMessage.title = deviceName;
      }
      else if ("BatteryLowPower".equals(fields[3]))
      {
        pushMessage.title = deviceName;
      }
      else if (fields[3].equalsIgnoreCase("AlarmLocal"))
      {
        pushMessage.title = deviceName + " - " + getString(R.string.remote_type_alarm_local) + " " + channelNumber;
      }
      else if (!fields[3].equals("AlarmNet"))
      {
        pushMessage.title = (deviceName + " - ") + (channelName.equals("") ? getString(R.string.remote_chn_num) + " " + channelNumber : channelName);
      }
      else
      {
        pushMessage.title = deviceName + " - " + getString(R.string.remote_alarm_in) + " " + channelNumber;
      }

      pushMessage.channelNumber = channelNumber;

      pushMessage.deviceId = fields[1];
      pushMessage.time = time;
      pushMessage.rawMessage = record;
      pushMessage.pushType = pushType;
      pushMessage.alarmId = fields[5];
      pushMessage.read = read;
      // The flag is taken only from records of exactly 10 fields; all others get "false".
      pushMessage.flag = (fields.length == 10 ? fields[9] : "false");
      // Cross-line and cross-region records carry area, zone and rule in fields 10 to 12 when they
      // are long enough.
      if ((eventType.equals("CrossLineDetection")) && (fields.length > 10)) {
        pushMessage.area = fields[10];
        pushMessage.zone = fields[11];
        pushMessage.rule = fields[12];
      }
      if ((eventType.equals("CrossRegionDetection")) && (fields.length > 10)) {
        pushMessage.area = fields[10];
        pushMessage.zone = fields[11];
        pushMessage.rule = fields[12];
      }
      // Coaxial temperature and humidity records carry a measured value in field 10, which the
      // adapter shows in red.
      if ((eventType.equals("CoaxialHighTemperatureAlarm")) || (eventType.equals("CoaxialLowTemperatureAlarm")) || (eventType.equals("CoaxialHighHumidityAlarm")) || (eventType.equals("CoaxialLowHumidityAlarm")))
        pushMessage.alarmValue = fields[10];

      // only keep messages whose device still exists
      int deviceId = Integer.valueOf(fields[1]);
      if (deviceId >= 1000000)
      {
        if (DeviceDao.getInstance(getActivity(), AppSession.getInstance().getUsername(3)).getDeviceById(deviceId - 1000000) != null)
          pushMessages.add(pushMessage);
      }
      else {
        if (DeviceDao2.getInstance().getDeviceById(deviceId) != null)
          pushMessages.add(pushMessage);
      }
    }

    // Orders this batch by sort key before appending it; sortMessages then reorders the whole list
    // by time.
    sortByTime(pushMessages);
    this.messages.addAll(pushMessages);
  }

  /**
   * Bubble sort in place by sort key parsed as an int, largest first. For example, keys 3, 9, 5
   * become 9, 5, 3. A key that is not a number throws NumberFormatException.
   */
  private void sortByTime(List<PushMessage> list)
  {
    for (int j = 0; j < list.size(); j++)
    {
      int i = 0;
      while (i < list.size() - j - 1)
      {
        if (Integer.parseInt(list.get(i).sortKey) < Integer.parseInt(list.get(i + 1).sortKey))
        {
          PushMessage swapped = list.get(i);
          list.set(i, list.get(i + 1));
          list.set(i + 1, swapped);
        }

        i++;
      }
    }
  }

  /**
   * True only when the "msg" argument names a channel that still exists, and false when there is
   * no "msg". Account devices are matched by serial number and channel after the 1000000 offset is
   * removed.
   */
  private boolean hasValidChannel(Bundle arguments)
  {
    String msg = arguments.getString("msg");
    if (msg == null)
      return false;
    String[] fields = msg.split("::");
    String deviceIdText = fields[1];
    String channelText = fields[2];
    int deviceId = Integer.parseInt(deviceIdText);
    if (deviceId >= 1000000)
    {
      DeviceEntity deviceEntity = DeviceDao.getInstance(getActivity(), AppSession.getInstance().getUsername(3)).getDeviceById(deviceId - 1000000);
      if (deviceEntity == null)
        return false;
      return ChannelDao.getInstance(getActivity(), AppSession.getInstance().getUsername(3)).getChannelBySNAndNum(deviceEntity.getSN(), Integer.parseInt(channelText)) != null;
    }
    return ChannelDao2.getInstance().getChannel(Integer.parseInt(deviceIdText), Integer.parseInt(channelText)) != null;
  }

  private void initTitleBar(View rootView)
  {
    final RelativeLayout titleBar = (RelativeLayout)rootView.findViewById(R.id.title);
    // The title bar is hidden when the caller passes hidden_title.
    if ((getArguments() != null) && (getArguments().getBoolean("hidden_title")))
      titleBar.setVisibility(View.GONE);
    else
      titleBar.setVisibility(View.VISIBLE);
    // The left image acts as a back button.
    ImageView leftImage = (ImageView)titleBar.findViewById(R.id.title_left_image);
    leftImage.setVisibility(View.VISIBLE);
    leftImage.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        CommonUtils3.goBack(PushFragment.this);
      }
    });
    final TextView titleText = (TextView)titleBar.findViewById(R.id.title_center);
    titleText.setText(R.string.fun_event_list);
    // The center arrow is hidden, but it is marked selected while the type popup is open.
    final ImageView centerImage = (ImageView)rootView.findViewById(R.id.title_center_image);
    centerImage.setVisibility(View.GONE);
    // Tapping the title drops the alarm-type popup below the bar and raises the main activity's
    // cover; onDismiss below lowers the cover again.
    rootView.findViewById(R.id.title_center_parent).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        centerImage.setSelected(true);
        PushFragment.this.alarmTypePopup.showAsDropDown(titleBar, 0, 0);
        CCTVMainActivity.instance.showCover();
      }
    });
    // The right title button clears camera records of the current alarm type, their images and the
    // face-comparison snapshots; door and alarm-box messages are left alone.
    ImageView rightImage = (ImageView)rootView.findViewById(R.id.title_right_image);
    rightImage.setBackgroundResource(R.drawable.title_btn_clearall);
    rightImage.setVisibility(View.VISIBLE);
    rightImage.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if ((PushFragment.this.messages == null) || (PushFragment.this.messages.size() == 0))
        {
          PushFragment.this.showToastResource(R.string.push_no_data);
          return;
        }
        new CommonAlertDialog.Builder(PushFragment.this.getActivity()).setMessage(R.string.common_msg_del_allpush_confirm).setCancelable(false).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener()
        {
          @Override
          public void onClick(CommonAlertDialog dialog, int which)
          {
            PushFragment.this.deleteProgressDialog =
              ProgressDialog.show(PushFragment.this.getActivity(), PushFragment.this.getString(R.string.common_msg_wait), PushFragment.this.getString(R.string.common_msg_wait));
            PushFragment.this.deleteProgressDialog.setCancelable(false);
            // File deletion runs off the UI thread; the list rebuild is posted back to it.
            new Thread()
            {
              @Override
              public void run()
              {
                PushImageManager.getInstance(PushFragment.this.getActivity()).clearMessages(PushFragment.this.alarmType);
                String packageName = PushFragment.this.getActivity().getPackageName();
                packageName = packageName.substring(packageName.lastIndexOf("."));
                CommonUtils3.deleteDir("sdcard/" + packageName + "/pushImage/");
                // The face-picture folder is cleared only when the filter covers face detections.
                if ((PushFragment.this.alarmType.equals("FaceDetection")) || (PushFragment.this.alarmType.equals("all")))
                  CommonUtils3.deleteDir(PushFragment.this.pushImageDir);
                CommonUtils3.deleteDir(Environment.getExternalStorageDirectory().getPath() + "/snapshot/faceComparision");
                PushFragment.this.dismissDeleteProgress();
                PushFragment.this.getActivity().setResult(Activity.RESULT_CANCELED, null);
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
          public void onClick(CommonAlertDialog dialog, int which)
          {
            dialog.cancel();
          }
        }).show();
      }
    });
    // The popup offers four filters, and the type of the chosen item becomes alarmType.
    ArrayList<AlarmTypeItem> typeItems = new ArrayList<>();
    AlarmTypeItem typeItem = new AlarmTypeItem();
    typeItem.setName(getString(R.string.push_all_alarm));
    typeItem.setType("all");
    typeItems.add(typeItem);
    typeItem = new AlarmTypeItem();
    typeItem.setName(CommonUtils2.getPushTypeText(getActivity(), "FaceDetection"));
    typeItem.setType("FaceDetection");
    typeItems.add(typeItem);
    typeItem = new AlarmTypeItem();
    typeItem.setName(CommonUtils2.getPushTypeText(getActivity(), "VideoMotion"));
    typeItem.setType("VideoMotion");
    typeItems.add(typeItem);
    typeItem = new AlarmTypeItem();
    typeItem.setName(getString(R.string.push_other_alarm));
    typeItem.setType("other");
    typeItems.add(typeItem);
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
      public void onClick(AlarmTypeItem item)
      {
        titleText.setText(item.getName());
        // A new filter takes effect on the next reload, so the list is rebuilt at once.
        PushFragment.this.alarmType = item.getType();
        PushFragment.this.refreshList();
      }
    });
  }

  /**
   * Opens a record's detail after checking external storage. Types 2 and 3 open at once, and after
   * that they reach the toast only when storage is not mounted. With storage mounted, type 0 also
   * needs enough free space and type 1 opens directly; any other type stops without a message.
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
    showToastResource(messageRes);
  }

  /**
   * Chooses the detail screen by event type. Every target receives the raw record, the push type
   * and linkChannelNums.
   */
  private void openDetail(String msg, int pushType)
  {
    String[] fields = msg.split("::");
    String eventType = fields[3];
    Intent intent;
    if (eventType.equals("FaceComparision")) {
      intent = new Intent();
      intent.putExtra("msg", msg);
      intent.putExtra("pushType", pushType);
      intent.putExtra("linkChannelNums", this.linkChannelNums);

      intent.putExtra("isFromNotification", true);
      // More than 17 fields means the record carries the stranger flag, so it goes to the stranger
      // screen.
      if (fields.length > 17) {
        intent.setClass(getActivity(), FaceDetectStrangerDetail.class);
        startActivity(intent);
      } else {
        intent.setClass(getActivity(), FaceDetectDetail.class);
        startActivity(intent);
      }
    }
    else if (eventType.equals("FaceComparision&FaceDetection")) {
      intent = new Intent();
      intent.putExtra("msg", msg);
      intent.putExtra("pushType", pushType);
      intent.putExtra("linkChannelNums", this.linkChannelNums);

      intent.putExtra("isFromNotification", true);
      // Combined face events always use the stranger screen, with an extra flag marking them as
      // detections.
      intent.putExtra("FaceDetection", true);
      intent.setClass(getActivity(), FaceDetectStrangerDetail.class);
      startActivity(intent);
    }
    else if ((eventType.equals("CrossLineDetection")) && (fields.length > 10)) {
      intent = new Intent();
      intent.putExtra("msg", msg);
      intent.putExtra("pushType", pushType);
      intent.putExtra("linkChannelNums", this.linkChannelNums);

      intent.setClass(getActivity(), PerimeterDetailActivity.class);
      startActivity(intent);
    } else if ((eventType.equals("CrossRegionDetection")) && (fields.length > 10)) {
      intent = new Intent();
      intent.putExtra("msg", msg);
      intent.putExtra("pushType", pushType);
      intent.putExtra("linkChannelNums", this.linkChannelNums);

      intent.setClass(getActivity(), PerimeterDetailActivity.class);
      startActivity(intent);
    }
    else {
      intent = new Intent();
      intent.putExtra("msg", msg);
      intent.putExtra("pushType", pushType);
      intent.putExtra("linkChannelNums", this.linkChannelNums);

      intent.setClass(getActivity(), PushEventsTabActivity.class);
      startActivity(intent);
    }
  }

  /**
   * Switches between the empty placeholder and the list; call it after any change to messages.
   */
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

  /**
   * Handles a launch with source 8. Only a 9-field message whose field 1 is "alarmPIR" and field 8
   * is "true" opens anything. Field 3 holds the account device id with the 1000000 offset added.
   */
  private void handleDoorPush()
  {
    Bundle arguments = getArguments();
    if ((arguments != null) && (arguments.getInt("source") == 8))
    {
      String[] fields = arguments.getString("msg").split("::");

      if ((fields.length == 9) && (fields[1].equals("alarmPIR")) && (fields[8].equals("true")))
      {
        DeviceInfo device = DeviceDao.getInstance(getActivity(), AppSession.getInstance().getUsername(3)).getDeviceById(Integer.parseInt(fields[3]) - 1000000).toDevice();

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // Rebuilds a short record in the form name::deviceId::0::alarmPIR::field6 for the door
        // events screen.
        bundle.putString("msg", device.getName() + "::" + fields[3] + "::0" + "::" + fields[1] + "::" + fields[6]);
        intent.putExtras(bundle);
        intent.setClass(getActivity(), DoorPushEventsTabActivity.class);
        startActivity(intent);
      }
    }
  }

  /**
   * Handles a launch with source 10. Field 5 is the message id, field 1 the device address, field
   * 2 the channel, field 0 the serial number and field 4 the alarm time.
   */
  private void handleVideoEventPush()
  {
    Bundle arguments = getArguments();
    if ((arguments != null) && (arguments.getInt("source") == 10)) {
      String[] fields = arguments.getString("msg").split("::");

      // The message is marked checked before the device lookup, so it reads as seen even when
      // nothing opens.
      AlarmMessage alarmMessage = MessageDao.getInstance().getMessageById(Integer.valueOf(fields[5]).intValue());
      alarmMessage.setChecked(true);
      MessageDao.getInstance().updateChecked(alarmMessage);

      DeviceInfo alarmDevice = DeviceDao2.getInstance().getDeviceByIp(fields[1]);
      if (alarmDevice == null) {
        return;
      }

      AlarmPart part = AlarmPartDao.getInstance().findPart(alarmDevice.getSn(), Integer.valueOf(fields[2]).intValue());
      DeviceInfo linkedDevice = DeviceDao2.getInstance().getDeviceByChannelId(part.getLinkChannelId());
      if (linkedDevice != null) {
        // A linked device of type 0 opens by channel, with a new message that carries only the
        // serial number and time. Other types open by device id.
        if (linkedDevice.getDeviceType() == 0) {
          PartStatus channel = ChannelDao2.getInstance().getChannelById(part.getLinkChannelId());
          if (channel != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            AlarmMessage eventMessage = new AlarmMessage();

            eventMessage.setDeviceSN(fields[0]);
            eventMessage.setAlarmTime(fields[4]);

            bundle.putSerializable("Message", eventMessage);
            bundle.putInt("ChannelID", channel.getId());

            intent.putExtras(bundle);
            intent.setClass(getActivity(), EventsTabActivity.class);
            startActivity(intent);
          }
        }
        else {
          PushDeviceInfo pushDevice = (PushDeviceInfo)linkedDevice;
          Intent intent = new Intent();
          Bundle bundle = new Bundle();
          bundle.putInt("DeviceType", 1);
          bundle.putInt("DeviceID", pushDevice.getId());
          intent.putExtras(bundle);
          intent.setClass(getActivity(), EventsTabActivity.class);
          startActivity(intent);
        }
      }
    }
  }

  /**
   * Handles launches from any other source. Each handler checks "source", so at most one of the
   * three acts on a given launch.
   */
  private void handleIntentPush()
  {
    Bundle arguments = getArguments();
    if ((arguments == null) || (arguments.getInt("source") == 10) || (arguments.getInt("source") == 8))
    {
      return;
    }
    // A record whose channel has gone opens nothing.
    if (!hasValidChannel(arguments))
      return;
    boolean isPushEvent = arguments.getBoolean("isPushEvent", false);
    boolean isGoToPushTab = arguments.getBoolean("isGoToPushTab", false);
    // Battery records have no detail screen.
    if ((arguments.getString("msg") != null) && ("BatteryLowPower".equals(arguments.getString("msg").split("::")[3])))
    {
      return;
    }
    // The detail opens only when both launch flags are set.
    if ((isPushEvent) && (isGoToPushTab)) {
      openDetail(arguments.getString("msg"), arguments.getInt("pushType"));
    }
  }

  /**
   * Free space is available blocks times block size. blockSize is a long, so the product does not
   * overflow int. With 4096-byte blocks, more than 7680 free blocks are needed to pass 31457280
   * bytes.
   */
  private boolean hasEnoughStorage()
  {
    StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
    long blockSize = statFs.getBlockSize();
    return statFs.getAvailableBlocks() * blockSize > 31457280L;
  }

  /**
   * Does nothing when no dialog is showing, so onDestroy can call it without checking.
   */
  private void dismissDeleteProgress()
  {
    if ((this.deleteProgressDialog != null) && (this.deleteProgressDialog.isShowing()))
    {
      this.deleteProgressDialog.dismiss();
      this.deleteProgressDialog = null;
    }
  }

  /**
   * Empties messages in place, reloads the sources that mode selects and sets the mode label.
   * Camera records pass through the alarm-type filter; door and alarm-box entries do not.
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

    // Puts entries from different sources into one newest-first order.
    sortMessages();
  }

  /**
   * Appends messages from type-2 devices, then from type-3 devices. Only the type-2 pass rebuilds
   * alarmDeviceIds and sets the cancel button's visibility.
   */
  private void loadAlarmBoxMessages()
  {
    List<DeviceInfo> devices = DeviceDao2.getInstance().getDevicesByType(2);
    if (devices.size() > 0) {
      List<Object> alarmItems = new ArrayList<>();
      // Rebuilt only when type-2 devices exist; otherwise it keeps its earlier value.
      this.alarmDeviceIds = new ArrayList<>();
      for (DeviceInfo device : devices) {
        List<AlarmMessage> deviceMessages = MessageDao.getInstance().getMessagesBySn(device.getSn());
        if (!deviceMessages.isEmpty()) {
          this.alarmDeviceIds.add(device.getSn());
        }

        for (int i = 0; i < deviceMessages.size(); i++) {
          AlarmMessage alarmMessage = deviceMessages.get(i);

          AlarmPart part = AlarmPartDao.getInstance().findPart(alarmMessage.getDeviceSN(), alarmMessage.getChannelNum());

          AlarmEventItem eventItem = new AlarmEventItem();
          eventItem.setMessage(alarmMessage);
          // The part name can be null, and the adapter builds a different device label in that
          // case.
          eventItem.setPartName(part.getName());
          alarmItems.add(eventItem);
        }
      }
      if (alarmItems.size() > 0)
        this.alarmCancelButton.setVisibility(View.VISIBLE);
      else {
        this.alarmCancelButton.setVisibility(View.GONE);
      }
      this.messages.addAll(alarmItems);
    } else {
      this.alarmCancelButton.setVisibility(View.GONE);
    }

    if (devices == null)
      devices = new ArrayList<>();
    // The type-2 list is emptied and refilled with type-3 devices for the second pass.
    devices.clear();
    List<DeviceInfo> boxDevices = DeviceDao2.getInstance().getDevicesByType(3);
    for (int i = 0; i < boxDevices.size(); i++) {
      devices.add(boxDevices.get(i));
    }
    if (devices.size() > 0) {
      List<Object> boxItems = new ArrayList<>();
      for (DeviceInfo boxDevice : devices) {
        List<AlarmMessage> deviceMessages = MessageDao.getInstance().getMessagesBySn(boxDevice.getSn());

        for (int i = 0; i < deviceMessages.size(); i++) {
          AlarmMessage alarmMessage = deviceMessages.get(i);

          AlarmPart part = AlarmPartDao.getInstance().findPart(alarmMessage.getDeviceSN(), alarmMessage.getChannelNum());

          AlarmEventItem eventItem = new AlarmEventItem();
          eventItem.setMessage(alarmMessage);

          eventItem.setPartName(part.getName());
          boxItems.add(eventItem);
        }
      }

      this.messages.addAll(boxItems);
    }
  }

  /**
   * Door events are added unfiltered, in the order the manager returns them.
   */
  private void loadDoorMessages() {
    List<DoorEvent> doorEvents = PushMessageManager.getInstance().loadMessages(getActivity());
    this.messages.addAll(doorEvents);
  }

  private void sortMessages() {
    if (this.messages == null) return;
    if (this.messages.size() == 0) return;
    Collections.sort(this.messages, new MessageTimeComparator());
  }

  /**
   * Skips the reload when the fragment has no context, because loading strings and stores needs
   * one.
   */
  private void refreshList() {
    if (getContext() == null) {
      return;
    }
    reloadMessages();
    this.adapter.notifyDataSetChanged();
  }

  /**
   * Builds the bottom popup listing type-2 devices. Tapping a device starts ClearAlarmTask, and
   * its outcome arrives in onResult.
   */
  private void initAlarmCancelPopup()
  {
    View view = View.inflate(this.activity, R.layout.menu_alarm_cancle, null);
    // The list is fixed at three rows of 48dp each.
    int size = CommonUtils3.dip2px(this.activity, 48.0F) * 3;
    ListView cancelList = (ListView)view.findViewById(R.id.favorite_list);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size);
    cancelList.setLayoutParams(layoutParams);

    cancelList.setHeaderDividersEnabled(false);
    // An empty header takes position 0, which is why the tap handler reads getItem(position - 1).
    cancelList.addHeaderView(new View(getActivity()));

    List<DeviceInfo> devices = DeviceDao2.getInstance().getDecryptedDevicesByType(2);
    // When devices with messages are known, the list keeps only those; otherwise every type-2
    // device is shown.
    if ((this.alarmDeviceIds != null) && (this.alarmDeviceIds.size() > 0))
    {
      List<DeviceInfo> devicesWithoutMessages = new ArrayList<>();
      for (DeviceInfo device : devices)
      {
        if (this.alarmDeviceIds.contains(device.getSn())) continue;
        devicesWithoutMessages.add(device);
      }

      devices.removeAll(devicesWithoutMessages);
    }

    final AlarmCancelAdapter cancelAdapter = new AlarmCancelAdapter(this.activity, devices);
    cancelList.setAdapter(cancelAdapter);
    cancelList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
      {
        PushFragment.this.showProgress(R.string.common_msg_wait, false);
        // The progress dialog is shown before the task starts; onResult dismisses it.
        DeviceInfo device = (DeviceInfo)cancelAdapter.getItem(position - 1);
        if (device != null)
          new ClearAlarmTask(device, PushFragment.this).execute(new String[0]);
      }
    });
    // The popup width is the smaller of the display's width and height, so it is never wider than
    // the short side.
    Display display = this.activity.getWindowManager().getDefaultDisplay();
    int width = display.getWidth();
    size = display.getHeight();
    if (width <= size)
      size = width;
    this.cancelPopup = new PopupWindow(view, size, ViewGroup.LayoutParams.WRAP_CONTENT);
    // Gives the popup a background so that touches outside it can dismiss it.
    this.cancelPopup.setBackgroundDrawable(new BitmapDrawable());
    this.cancelPopup.setOutsideTouchable(true);
    this.cancelPopup.setFocusable(true);
  }

  /**
   * Looks up the camera channel saved for one zone of a wired alarm device. Returns -1 when the
   * fragment is detached or no mapping is stored.
   */
  public int getWiredAlarmChannelId(String deviceSn, int zone)
  {
    if (getActivity() == null) {
      return -1;
    }

    SharedPreferences zonePreferences = getActivity().getSharedPreferences("WIRED_ALARM_DEVICE_ZONE_" + deviceSn, Context.MODE_PRIVATE);

    if (zonePreferences == null)
    {
      return -1;
    }
    return zonePreferences.getInt("WIRED_ALARM_DEVICE_ZONE_IPC_CHANNELID_" + zone, -1);
  }

  /**
   * After confirmation, deletes every alarm-box message in MessageDao, from devices of every type.
   */
  public void clearAlarmBoxMessages()
  {
    new CommonAlertDialog.Builder(getActivity()).setMessage(R.string.common_msg_del_allpush_confirm).setCancelable(false).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener()
    {
      @Override
      public void onClick(CommonAlertDialog dialog, int which)
      {
        MessageDao.getInstance().deleteAll();
        PushFragment.this.refreshList();
        PushFragment.this.updateEmptyView();
      }
    }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener()
    {
      @Override
      public void onClick(CommonAlertDialog dialog, int which)
      {
        dialog.cancel();
      }
    }).show();
  }

  /**
   * ClearAlarmTask callback: error 0 means the alarm was cleared; any other value shows the
   * failure toast.
   */
  @Override
  public void onResult(int error)
  {
    dismissProgress();
    if (error == 0)
      showToastResource(R.string.alarmbox_message_cancel_alarm_success);
    else
      showToastResource(R.string.alarmbox_message_cancel_alarm_failed);
  }

  @Override
  public void handleHostMessage(Message message)
  {
  }

  /**
   * After confirmation, removes every door event and rebuilds the list.
   */
  public void clearDoorMessages() {
    new CommonAlertDialog.Builder(getActivity()).setMessage(R.string.common_msg_del_allpush_confirm).setCancelable(false).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener()
    {
      @Override
      public void onClick(CommonAlertDialog dialog, int which)
      {
        PushMessageManager.getInstance().clearMessages(PushFragment.this.getActivity());
        PushFragment.this.refreshList();
        PushFragment.this.updateEmptyView();
      }
    }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener()
    {
      @Override
      public void onClick(CommonAlertDialog dialog, int which)
      {
        dialog.cancel();
      }
    }).show();
  }

  /**
   * Setting the current mode again does nothing; a new mode rebuilds the list at once.
   */
  public void setMode(int mode)
  {
    if (this.mode == mode) {
      return;
    }
    this.mode = mode;
    refreshList();
    updateEmptyView();
  }

  /**
   * Called by the push handlers when a push arrives. The rebuild is posted to the UI thread
   * because it touches views, and any exception during it is ignored.
   */
  @Override
  public void onPushReceived() {
    LogHelper.i("info", "onReceive", null);

    if ((this.adapter == null) || (getActivity() == null)) {
      return;
    }
    getActivity().runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        try {
          PushFragment.this.refreshList();
          PushFragment.this.updateEmptyView();
        } catch (Exception e) {
        }
      }
    });
  }

  /**
   * Mode-0 clear: camera records of the current alarm type and their image folders, then every
   * door event and every alarm-box message. The list is rebuilt on the UI thread afterwards.
   */
  public void confirmDeleteAllPush()
  {
    new CommonAlertDialog.Builder(getActivity()).setMessage(R.string.common_msg_del_allpush_confirm).setCancelable(false).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener()
    {
      @Override
      public void onClick(CommonAlertDialog dialog, int which)
      {
        PushFragment.this.deleteProgressDialog =
          ProgressDialog.show(PushFragment.this.getActivity(), PushFragment.this.getString(R.string.common_msg_wait), PushFragment.this.getString(R.string.common_msg_wait));
        PushFragment.this.deleteProgressDialog.setCancelable(false);
        new Thread()
        {
          @Override
          public void run()
          {
            PushImageManager.getInstance(PushFragment.this.getActivity()).clearMessages(PushFragment.this.alarmType);
            String packageName = PushFragment.this.getActivity().getPackageName();
            packageName = packageName.substring(packageName.lastIndexOf("."));
            CommonUtils3.deleteDir("sdcard/" + packageName + "/pushImage/");
            if ((PushFragment.this.alarmType.equals("FaceDetection")) || (PushFragment.this.alarmType.equals("all")))
              CommonUtils3.deleteDir(PushFragment.this.pushImageDir);
            PushFragment.this.dismissDeleteProgress();
            PushFragment.this.getActivity().setResult(Activity.RESULT_CANCELED, null);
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
      public void onClick(CommonAlertDialog dialog, int which)
      {
        dialog.cancel();
      }
    }).show();
  }

  /**
   * Mode-1 clear: only camera records of the current alarm type and their image folders; door and
   * alarm-box stores are untouched.
   */
  public void confirmDeleteAllPushKeepCache() {
    new CommonAlertDialog.Builder(getActivity()).setMessage(R.string.common_msg_del_allpush_confirm).setCancelable(false).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener()
    {
      @Override
      public void onClick(CommonAlertDialog dialog, int which)
      {
        PushFragment.this.deleteProgressDialog =
          ProgressDialog.show(PushFragment.this.getActivity(), PushFragment.this.getString(R.string.common_msg_wait), PushFragment.this.getString(R.string.common_msg_wait));
        PushFragment.this.deleteProgressDialog.setCancelable(false);
        new Thread()
        {
          @Override
          public void run()
          {
            PushImageManager.getInstance(PushFragment.this.getActivity()).clearMessages(PushFragment.this.alarmType);
            String packageName = PushFragment.this.getActivity().getPackageName();
            packageName = packageName.substring(packageName.lastIndexOf("."));
            CommonUtils3.deleteDir("sdcard/" + packageName + "/pushImage/");
            if ((PushFragment.this.alarmType.equals("FaceDetection")) || (PushFragment.this.alarmType.equals("all")))
              CommonUtils3.deleteDir(PushFragment.this.pushImageDir);
            PushFragment.this.dismissDeleteProgress();
            PushFragment.this.getActivity().setResult(Activity.RESULT_CANCELED, null);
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
      public void onClick(CommonAlertDialog dialog, int which)
      {
        dialog.cancel();
      }
    }).show();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    super.setLandscape(false);
    this.activity = getActivity();
    // Clearing FLAG_KEEP_SCREEN_ON lets the screen turn off while this list is shown.
    this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // Restores the mode saved in settings, so the list opens on the same filter as before.
    this.mode = PlaybackSettings.getInstance(getContext()).getPushMode();
  }

  /**
   * Inflates the layout, then sets up views, registers with the three push handlers, acts on any
   * launch arguments and builds the cancel popup. Views come first because the handlers and launch
   * paths use them.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.push_fragment_layout, container, false);
    this.alarmType = "all";
    this.decodeOptions = new BitmapFactory.Options();
    // Full-size decoding, with no downsampling.
    this.decodeOptions.inSampleSize = 1;

    // pushImageDir stays null when there is no main activity instance.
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
    // Launch handling follows initViews because a launch can open screens that depend on fields
    // set there.
    handleIntentPush();
    handleDoorPush();
    handleVideoEventPush();
    initAlarmCancelPopup();
    return view;
  }

  @Override
  public void onDestroyView()
  {
    // The push handlers let go of this screen with its view; onCreateView sets it again for a new
    // view.
    PushManager.getInstance().removeListener(this);
    DoorPushHandler.getInstance().removeListener(this);
    AlarmMessageHandler.getInstance().removeListener(this);
    super.onDestroyView();
  }

  @Override
  public void onDestroy()
  {
    // Closes a delete dialog that is still open, then frees the last thumbnail bitmap.
    dismissDeleteProgress();
    if (this.cachedBitmap != null) {
      this.cachedBitmap.recycle();
      this.cachedBitmap = null;
    }
    super.onDestroy();
  }

  /**
   * The list is rebuilt from the stores each time the screen resumes, picking up read flags and
   * deletions made elsewhere.
   */
  @Override
  public void onResume()
  {
    refreshList();
    updateEmptyView();
    super.onResume();
  }

  /**
   * Row model for one camera record; every field is a string taken from the record or derived from
   * it.
   */
  class PushMessage
  {
    /**
     * Numeric string, also the record's preferences key; sortByTime parses it as an int.
     */
    String sortKey;
    String description;
    String type;
    String title;
    /**
     * One-based channel number as shown; the adapter subtracts one again for downloads.
     */
    String channelNumber;
    String deviceId;
    String time;
    /**
     * Full record, kept so a tap can rewrite it and open its detail.
     */
    String rawMessage;
    String pushType;
    String alarmId;
    /**
     * "1" means read; any other value is drawn as unread.
     */
    String read;
    String flag;
    String area;
    String zone;
    String rule;
    /**
     * Measured value for coaxial sensor events; null for all other types.
     */
    String alarmValue;

    PushMessage()
    {
    }
  }

  /**
   * Orders entries newest first by comparing their time strings in reverse. For times of the fixed
   * "yyyy-MM-dd HH:mm:ss" form, string order matches time order. An object of any other class gets
   * the empty string.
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
      String time1 = "";
      String time2 = "";
      if ((a1 instanceof AlarmEventItem)) {
        time1 = ((AlarmEventItem)a1).getMessage().getAlarmTime();
      }
      else if ((a1 instanceof DoorEvent)) {
        time1 = ((DoorEvent)a1).time;
      } else if ((a1 instanceof PushFragment.PushMessage)) {
        time1 = ((PushFragment.PushMessage)a1).time.toString();
      }
      if ((a2 instanceof AlarmEventItem)) {
        time2 = ((AlarmEventItem)a2).getMessage().getAlarmTime();
      } else if ((a2 instanceof DoorEvent)) {
        time2 = ((DoorEvent)a2).time;
      } else if ((a2 instanceof PushFragment.PushMessage)) {
        time2 = ((PushFragment.PushMessage)a2).time.toString();
      }

      // Reversing the operands gives descending order; the empty string sorts last.
      return time2.compareTo(time1);
    }
  }

  /**
   * Draws every entry of messages, choosing the layout by its class. Face rows also load or
   * download a thumbnail.
   */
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
     * Download callback that only logs: 0 means downloaded, -1 means the file already existed, and
     * anything else is logged as a failure code.
     */
    @Override
    public void onFacePictureDownloaded(int result, String filePath, String thumbPath)
    {
      String logText;
      if (result == 0)
        logText = "下载图片成功";
      else if (result == -1)
        logText = "图片已存在，不重复下载";
      else {
        LogHelper.d("DownFacePictureTask", "下载图片失败：" + result, null);
        return;
      }

      LogHelper.d("DownFacePictureTask", logText, null);
    }

    /**
     * Counts messages directly, so the count always matches the list getView reads.
     */
    @Override
    public int getCount() {
      return PushFragment.this.messages.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      PushMessageViewHolder holder;
      View rowView;
      // Reuses row views through a tag holder, so every branch below must reset each view it
      // changes.
      if (convertView == null) {
        holder = new PushMessageViewHolder();
        rowView = this.inflater.inflate(this.layoutRes, null);
        holder.idText = ((TextView)rowView.findViewById(R.id.push_id));
        holder.deviceText = ((TextView)rowView.findViewById(R.id.push_device));
        holder.timeText = ((TextView)rowView.findViewById(R.id.push_time));
        holder.typeText = ((TextView)rowView.findViewById(R.id.push_type_name));
        holder.typeIcon = ((ImageView)rowView.findViewById(R.id.push_type));
        holder.thumbnail = ((ImageView)rowView.findViewById(R.id.push_img));
        holder.readTag = ((ImageView)rowView.findViewById(R.id.read_tag));

        holder.divider = rowView.findViewById(R.id.line);

        rowView.setTag(holder);
      } else {
        holder = (PushMessageViewHolder)convertView.getTag();
        rowView = convertView;
      }
      holder.divider.setVisibility(View.GONE);

      Object item = PushFragment.this.messages.get(position);

      // Alarm-box rows are dimmed to half opacity once checked and show the unread tag otherwise.
      if ((item instanceof AlarmEventItem)) {
        AlarmEventItem alarmItem = (AlarmEventItem)item;

        String eventType = alarmItem.getMessage().getAlarmType();

        String alarmTime = alarmItem.getMessage().getAlarmTime();

        int channelNum = alarmItem.getMessage().getChannelNum();
        boolean checked = alarmItem.getMessage().isChecked();

        String partName = alarmItem.getPartName();
        if (checked) {
          holder.readTag.setVisibility(View.INVISIBLE);
          holder.typeIcon.setImageResource(R.drawable.common_list_alrambox_d);
          holder.deviceText.setAlpha(0.5F);
          holder.timeText.setAlpha(0.5F);
          holder.typeText.setAlpha(0.5F);
        } else {
          holder.readTag.setVisibility(View.VISIBLE);

          holder.readTag.setImageResource(R.drawable.message_list_unread_n);
          holder.typeIcon.setImageResource(R.drawable.common_list_alrambox_n);
          holder.deviceText.setAlpha(1.0F);
          holder.timeText.setAlpha(1.0F);
          holder.typeText.setAlpha(1.0F);
        }

        // Local alarms get a fixed intrusion label; other types use the shared type text.
        if ("AlarmLocal".equals(eventType))
        {
          holder.typeText.setText(getContext().getResources().getString(R.string.push_type_alarmbox_invade));
        }
        else
        {
          holder.typeText.setText(CommonUtils2.getPushTypeText(getContext(), eventType));
        }

        // Without a part name, area and zone-module-lost messages on channel 0 show content, area
        // (status) and zone (level). Tamper, AC loss and other types on channel 0 show the device
        // name, and a non-zero channel shows a one-based channel number.
        if (partName == null)
        {
          if (channelNum == 0) {
            if (("AreaAlarm".equals(eventType)) || ("SystemTamper".equals(eventType)) || ("ZoneModuleLost".equals(eventType)) || ("ACLoss".equals(eventType)))
            {
              if ((alarmItem.getMessage() != null) && (!"SystemTamper".equals(eventType)) && (!"ACLoss".equals(eventType)))
              {
                holder.deviceText.setText(alarmItem.getMessage().getDeviceName() + " " + alarmItem.getMessage().getContent() + " " + "Area" + alarmItem.getMessage().getStatus() + " " + "Zone" + alarmItem.getMessage().getLevel());
              }
              else
              {
                holder.deviceText.setText(alarmItem.getMessage().getDeviceName());
              }
            }
            else
            {
              holder.deviceText.setText(alarmItem.getMessage().getDeviceName());
            }
          }
          else {
            holder.deviceText.setText(alarmItem.getMessage().getDeviceName() + "_" + getContext().getResources().getString(R.string.remote_chn_num) + (channelNum + 1));
          }
        }
        else if ((channelNum == 0) && (eventType.equals("RCEmergencyCall")))
        {
          holder.deviceText.setText(alarmItem.getMessage().getDeviceName());
        }
        else
        {
          holder.deviceText.setText(alarmItem.getMessage().getDeviceName() + "_" + partName);
        }

        holder.timeText.setText(alarmTime);
      }

      else if ((item instanceof DoorEvent)) {
        DoorEvent doorEvent = (DoorEvent)item;
        // Call entries always show a tag, an answered or unanswered icon, instead of hiding it
        // when read.
        if ("call".equals(doorEvent.type)) {
          if (doorEvent.read) {
            holder.readTag.setVisibility(View.VISIBLE);
            holder.readTag.setImageResource(R.drawable.message_list_answering_d);
            holder.typeIcon.setImageResource(R.drawable.common_list_vto_d);
            holder.deviceText.setAlpha(0.5F);
            holder.timeText.setAlpha(0.5F);
            holder.typeText.setAlpha(0.5F);
          } else {
            holder.readTag.setVisibility(View.VISIBLE);
            holder.readTag.setImageResource(R.drawable.message_list_no_answering_n);
            holder.typeIcon.setImageResource(R.drawable.common_list_vto_n);
            holder.deviceText.setAlpha(1.0F);
            holder.timeText.setAlpha(1.0F);
            holder.typeText.setAlpha(1.0F);
          }
          holder.typeText.setText(R.string.push_door_call);
        } else {
          if (doorEvent.read) {
            holder.readTag.setVisibility(View.INVISIBLE);
            holder.typeIcon.setImageResource(R.drawable.common_list_vto_d);
            holder.deviceText.setAlpha(0.5F);
            holder.timeText.setAlpha(0.5F);
            holder.typeText.setAlpha(0.5F);
          } else {
            holder.readTag.setVisibility(View.VISIBLE);
            holder.readTag.setImageResource(R.drawable.message_list_unread_n);
            holder.typeIcon.setImageResource(R.drawable.common_list_vto_n);
            holder.deviceText.setAlpha(1.0F);
            holder.timeText.setAlpha(1.0F);
            holder.typeText.setAlpha(1.0F);
          }
          // Non-call door events show their raw type string as the label.
          holder.typeText.setText(doorEvent.type);
        }
        holder.deviceText.setText(doorEvent.deviceName);
        holder.timeText.setText(doorEvent.time);
      }

      else if ((item instanceof PushFragment.PushMessage)) {
        PushFragment.PushMessage message = (PushFragment.PushMessage)item;
        String withRedness;
        String deviceIdText = message.deviceId.toString();
        String channelNumber = message.channelNumber.toString();
        String alarmId = message.alarmId.toString();
        String title = message.title.toString();
        String time = message.time.toString();
        String description = message.description.toString();
        String type = message.type.toString();

        String read = message.read.toString();
        // An empty alarm value becomes an empty string for the red part below.
        if (StringUtils.isEmpty(message.alarmValue)) withRedness = ""; else
          withRedness = message.alarmValue.toString();

        // Read camera records are dimmed to half opacity, and unread ones show the tag.
        if (read.equals("1"))
        {
          holder.readTag.setVisibility(View.INVISIBLE);

          holder.typeIcon.setImageResource(R.drawable.common_list_livepreview_d);

          holder.deviceText.setAlpha(0.5F);
          holder.timeText.setAlpha(0.5F);
          holder.typeText.setAlpha(0.5F);
        }
        else
        {
          holder.readTag.setVisibility(View.VISIBLE);
          holder.readTag.setImageResource(R.drawable.message_list_unread_n);
          holder.typeIcon.setImageResource(R.drawable.common_list_livepreview_n);
          holder.deviceText.setAlpha(1.0F);
          holder.timeText.setAlpha(1.0F);
          holder.typeText.setAlpha(1.0F);
        }

        String rawMessage = message.rawMessage.toString();

        time.substring(time.indexOf("-") + 1);

        String pushType = message.pushType.toString();

        // onItemClick reads these two values back from the tapped row.
        holder.idText.setHint(rawMessage);
        holder.idText.setText(pushType);
        holder.deviceText.setText(title);
        holder.timeText.setText(time);

        // Without a measured value, the label is the description plus the area text; with one, the
        // value is appended in red through HTML.
        if (StringUtils.isEmpty(message.alarmValue))
          holder.typeText.setText(description + (message.area != null && !message.area.equals("") ? CommonUtils2.getAlarmObjectText(getContext(), message.area) : ""));
        else {
          holder.typeText.setText(Html.fromHtml(description + " <font color=\"#FF0000\">" + withRedness + "</font>"));
        }

        holder.thumbnail.setVisibility(View.GONE);

        // Only face detection and overheating rows show a thumbnail; the other rows return here.
        if ((!type.equals("FaceDetection")) && (!type.equals("FaceOverHeating"))) {
          holder.thumbnail.setVisibility(View.GONE);
          return rowView;
        }
        holder.thumbnail.setVisibility(View.VISIBLE);

        holder.thumbnail.setImageResource(R.drawable.eventlist_face);
        String positionTag = String.valueOf(position);

        // The row position is set as the image's tag and is also passed to the download task.
        holder.thumbnail.setTag(positionTag);

        Date alarmDate = null;
        try {
          alarmDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
        } catch (ParseException e) {
          e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        // If the time cannot be parsed, the calendar keeps the current time.
        if (alarmDate != null) {
          calendar.setTime(alarmDate);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // Calendar months start at 0, so one is added.
        month++;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // Builds a 14-digit name: a four-digit year, then two digits each for month, day, hour,
        // minute and second.
        String timeName = String.format("%04d%02d%02d%02d%02d%02d", new Object[] { Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day), Integer.valueOf(hour), Integer.valueOf(minute), Integer.valueOf(second) });

        String imageDir = PushFragment.this.pushImageDir + alarmId + "/";
        String filePath = imageDir + timeName + ".jpg";
        String thumbPath = imageDir + timeName + "thumb.jpg";

        // A saved thumbnail is decoded and scaled to 64 by 64 instead of being downloaded again.
        if (new File(thumbPath).exists()) {
          PushFragment.this.cachedBitmap = BitmapFactory.decodeFile(thumbPath, null);
          if (PushFragment.this.cachedBitmap != null) {
            LogHelper.d("DownFacePictureTask", "alarmId：" + alarmId + ",本地缩略图已存在，直接显示" + PushFragment.this.cachedBitmap.getWidth() + "," + PushFragment.this.cachedBitmap.getHeight(), null);

            PushFragment.this.cachedBitmap = Bitmap.createScaledBitmap(PushFragment.this.cachedBitmap, 64, 64, false);

            holder.thumbnail.setImageBitmap(PushFragment.this.cachedBitmap);
          }
          return rowView;
        }
        Integer deviceId = Integer.parseInt(deviceIdText);
        DeviceInfo device = DeviceDao2.getInstance().getDeviceById(deviceId);

        // Downloads the picture into the alarm's folder, converting the one-based channel number
        // back to an index.
        new FacePictureDownloadTask(10, holder.thumbnail, device, Integer.parseInt(channelNumber) - 1, positionTag, imageDir, filePath, thumbPath, time, this).execute(new String[0]);
        return rowView;
      }
      else {
        return rowView;
      }

      holder.thumbnail.setVisibility(View.GONE);
      return rowView;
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
   * Lists devices by name for the alarm-cancel popup; positions index straight into items.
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

    public AlarmCancelAdapter(Context context, List<DeviceInfo> items)
    {
      this.context = context;
      this.items = items;
      this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount()
    {
      return this.items.size();
    }

    @Override
    public Object getItem(int position)
    {
      // Callers offset the position by one for the popup's header row.
      return this.items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      PushFragment.AlarmCancelAdapter.ViewHolder holder;
      View rowView = convertView;

      if (rowView == null) {
        rowView = this.inflater.inflate(R.layout.alarm_cancle_item, null);
        holder = new PushFragment.AlarmCancelAdapter.ViewHolder();
        holder.deviceName = ((TextView)rowView.findViewById(R.id.device_name));
        rowView.setTag(holder);
      }
      else {
        holder = (PushFragment.AlarmCancelAdapter.ViewHolder)rowView.getTag();
      }

      // Shows the device name only.
      DeviceInfo device = this.items.get(position);

      holder.deviceName.setText(device.getName());
      return rowView;
    }
  }
}
