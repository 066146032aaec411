/*
 * Shows a device's alarm outputs as one list and sends the user's changes back to the device.
 * initData reads the device id, the mode strings and the channel lists from the launching Intent
 * and fills items in a fixed order: an optional local header with the local channels, then an
 * optional alarm-box header with box rows, then an optional horn header with light rows.
 * OutputAdapter draws those rows and routes taps to toggleAlarmState, setTriggerMode,
 * updateBoxOutput or setLightOutput. Local changes go through DeviceAlarmManager, whose set
 * callbacks rebuild the list through applyAlarmControls or applyTriggerModeControls, while box and
 * light changes run as tasks whose listeners report back here. Each local control array has a Copy
 * twin that carries the request, while the plain array keeps the last confirmed state.
 */
package com.mm.android.direct.cctv.remoteconfig.alarmout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.module.manager.alarmout.BoxChannel;
import com.mm.module.manager.alarmout.DeviceAlarmManager;
import com.mm.core.config.alarm.SetBoxOutputTask;
import com.mm.core.config.light.SetLightOutputTask;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.commonmodule.utility.SerializationUtils;
import com.mm.android.direct.gdmssphone.baseclass.BaseListActivity;
import com.mm.android.direct.gdmssphone.view.DialogActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.light.LightChannel;
import com.mm.device.AlarmChannel;
import com.mm.device.AlarmChannelDao;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the manager callback and both task listeners, so every result for this screen arrives
 * in one class.
 */
public class AlarmOutActivity extends BaseListActivity
  implements DeviceAlarmManager.AlarmCallback, SetBoxOutputTask.TaskListener, SetLightOutputTask.LightTaskListener
{
  private OutputAdapter adapter;
  /**
   * Box channels from the Intent, read only when alarmStateAnd is "alarmboxmode"; a chosen mode is
   * written into their configs in place.
   */
  private ArrayList<BoxChannel> boxChannels;
  private String alarmStateAnd;
  /**
   * The code handles "alarmstate" (on/off switches backed by ALARM_CONTROL) and "alarmmode" (three
   * trigger modes backed by TRIGGER_MODE_CONTROL); it decides which control arrays exist and how
   * local rows are drawn.
   */
  private String alarmType;
  /**
   * Request array for setTriggerMode, refilled from triggerModeControls before each request so a
   * failed request leaves the confirmed array as it was.
   */
  private TRIGGER_MODE_CONTROL[] triggerModeControlsCopy;
  /**
   * Request array for setAlarmState, refilled from alarmControls before each request.
   */
  private ALARM_CONTROL[] alarmControlsCopy;
  /**
   * Blocks a second DialogActivity launch until onActivityResult clears it.
   */
  private boolean dialogOpen = false;

  private DeviceInfo device;

  /**
   * Rows behind the list in display order, headers included; header rows have num -1, box rows
   * carry the tag "alarmboxmode" and light rows the tag "alarmlightmode".
   */
  private List<AlarmChannel> items = new ArrayList<>();
  /**
   * Local channels from the Intent; when non-empty and the type is alarmstate or alarmmode, a
   * local header sits at position 0, so each position-to-index conversion subtracts one.
   */
  private List<AlarmChannel> alarmOutChannels;
  private int deviceId;
  /**
   * Last confirmed local switch states, one per local channel in row order.
   */
  private ALARM_CONTROL[] alarmControls;
  private TRIGGER_MODE_CONTROL[] triggerModeControls;
  /**
   * Box index, requested mode and prior mode of the latest box request, kept so onBoxOutputSet can
   * roll it back.
   */
  private int selectedBoxIndex;
  private int outputMode;
  private int previousOutputMode;
  private String lightMode;
  private ArrayList<LightChannel> lightChannels;

  /**
   * Changes one local channel's trigger mode by sending the whole array: the row position becomes
   * a control index past the header, the request array is refilled from the confirmed one, and
   * only the chosen slot gets the new mode. With a header, position 2 maps to index 1.
   */
  private void setTriggerMode(int position, int value)
  {
    int selectedIndex = position;
    if ((this.alarmOutChannels != null) && (this.alarmOutChannels.size() > 0) && (("alarmstate".equals(this.alarmType)) || ("alarmmode".equals(this.alarmType))))
    {
      // skip the local header row
      selectedIndex = position - 1;
    }
    // Deep copies keep the request from changing the confirmed entries, which initData placed as
    // the same objects in both arrays.
    for (int i = 0; i < this.triggerModeControlsCopy.length; i++)
    {
      this.triggerModeControlsCopy[i] = SerializationUtils.deepCopy(this.triggerModeControls[i]);
    }
    this.triggerModeControlsCopy[selectedIndex].mode = ((short)value);
    // The outcome arrives in onSetTriggerMode.
    DeviceAlarmManager.getInstance().setTriggerMode(this.device, this.triggerModeControlsCopy);
  }

  /**
   * Opens the per-channel dialog with request code 102, passing the device id and the given index
   * as channel_id.
   */
  private void openChannelDialog(int index)
  {
    if (this.dialogOpen) {
      return;
    }
    Intent intent = new Intent();
    intent.putExtra("type", 2);
    intent.putExtra("deviceId", this.deviceId);
    intent.putExtra("channel_id", index);
    intent.setClass(getApplicationContext(), DialogActivity.class);
    startActivityForResult(intent, 102);
    // Set once the dialog is launched; further taps are ignored until onActivityResult resets it.
    this.dialogOpen = true;
  }

  /**
   * Turns a row position into a box index by skipping the local header and rows and then the box
   * header, saves the old and new mode for rollback, writes the mode into the config and the
   * matching row, then sends the config with SetBoxOutputTask.
   */
  private void updateBoxOutput(int position, int value)
  {
    int boxOutIndex = 0;
    if ((this.alarmOutChannels != null) && (this.alarmOutChannels.size() > 0) && (("alarmstate".equals(this.alarmType)) || ("alarmmode".equals(this.alarmType))))
    {
      // local header plus local channels
      boxOutIndex = this.alarmOutChannels.size() + 1;
    }
    if ((this.boxChannels != null) && (this.boxChannels.size() > 0)) {
      boxOutIndex++;
    }
    // Example: header at 0, three local rows at 1 to 3, box header at 4; the offset is 3 + 1 + 1 =
    // 5, so position 5 gives box 0 and position 6 gives box 1.
    boxOutIndex = position - boxOutIndex;
    this.selectedBoxIndex = boxOutIndex;
    this.previousOutputMode = this.boxChannels.get(boxOutIndex).getConfig().nOutputMode;
    this.outputMode = value;
    this.boxChannels.get(boxOutIndex).getConfig().nOutputMode = value;
    // Rows are matched by tag and box index rather than by position, so the row shows the mode
    // just requested.
    for (int i = 0; i < this.items.size(); i++)
    {
      if (("alarmboxmode".equals(this.items.get(i).getTag())) && 
        (this.items.get(i).getNum() == this.boxChannels.get(boxOutIndex).getIndex())) {
        this.items.get(i).setState(value);
      }
    }
    // The task result comes back through onBoxOutputSet.
    SetBoxOutputTask task = new SetBoxOutputTask(this.device, this.boxChannels.get(boxOutIndex).getIndex(), this.boxChannels.get(boxOutIndex).getConfig(), this);
    task.execute(new String[0]);
  }

  /**
   * Uses the same offset idea as updateBoxOutput, extended past the box header, every box row and
   * the horn header. Example with a local header, three local rows and two boxes: 4 + 1 + 2 = 7,
   * so position 8, the first light row, gives 8 - 7 - 1 = 0.
   */
  private void setLightOutput(int position, int value)
  {
    int lightOutIndex = 0;
    if ((this.alarmOutChannels != null) && (this.alarmOutChannels.size() > 0) && (("alarmstate".equals(this.alarmType)) || ("alarmmode".equals(this.alarmType))))
    {
      // local header plus local channels
      lightOutIndex = this.alarmOutChannels.size() + 1;
    }
    if ((this.boxChannels != null) && (this.boxChannels.size() > 0))
    {
      lightOutIndex++;
      lightOutIndex += this.boxChannels.size();
    }
    lightOutIndex = position - lightOutIndex - 1;
    LightChannel channel = this.lightChannels.get(lightOutIndex);
    // A channel whose name contains "USB" is left as it is: no row update and no task.
    if (channel.getName().contains("USB")) {
      return;
    }
    for (int i = 0; i < this.items.size(); i++)
    {
      if (("alarmlightmode".equals(this.items.get(i).getTag())) && 
        (this.items.get(i).getNum() == this.lightChannels.get(lightOutIndex).getIndex())) {
        this.items.get(i).setState(value);
      }
    }
    // Sends the requested value; the outcome reaches onLightOutputSet.
    SetLightOutputTask task = new SetLightOutputTask(this.device, channel.getIndex(), value, this);
    task.execute(new String[0]);
  }

  /**
   * Applies a switch-state array reported by the device: hands it to AlarmChannelDao under the
   * alarm-out name, makes it the confirmed array and rebuilds items from the stored channels plus
   * the header and box rows. Light rows are not added back here.
   */
  private void applyAlarmControls(ALARM_CONTROL[] ctrls)
  {
    List<AlarmChannel> channels = new ArrayList<>();
    for (int i = 0; i < ctrls.length; i++)
    {
      AlarmChannel aChannel = new AlarmChannel();
      aChannel.setNum(ctrls[i].index);
      aChannel.setState(ctrls[i].state);
      channels.add(aChannel);
    }
    // The channels go to AlarmChannelDao before queryChannels reads this device's channels back
    // for display.
    AlarmChannelDao.getInstance().syncChannels(this.deviceId, channels, getString(R.string.remote_alarm_out));
    this.alarmControls = ctrls;
    // Clearing drops every row, so all headers and groups must be added again in the same order
    // the offset math in the click handlers expects.
    this.items.clear();
    if ((this.alarmOutChannels != null) && (this.alarmOutChannels.size() > 0) && (("alarmstate".equals(this.alarmType)) || ("alarmmode".equals(this.alarmType))))
    {
      AlarmChannel channel = new AlarmChannel();
      channel.setName(getString(R.string.remote_type_alarm_local));
      channel.setNum(-1);
      this.items.add(channel);
    }
    List<AlarmChannel> cAlarmOutChannels = AlarmChannelDao.getInstance().queryChannels(this.deviceId);
    this.items.addAll(cAlarmOutChannels);
    if ((this.boxChannels != null) && (this.boxChannels.size() > 0))
    {
      AlarmChannel aChannel = new AlarmChannel();
      aChannel.setName(getString(R.string.fun_alarm_box));
      aChannel.setNum(-1);
      this.items.add(aChannel);
      for (BoxChannel channel : this.boxChannels)
      {
        AlarmChannel aBoxChannel = new AlarmChannel();
        aBoxChannel.setName(getString(R.string.remote_alarm_out) + (channel.getIndex() + 1));
        aBoxChannel.setState(channel.getConfig().nOutputMode);
        aBoxChannel.setNum(channel.getIndex());
        aBoxChannel.setTag("alarmboxmode");
        this.items.add(aBoxChannel);
      }
    }
    // Invalidating makes the list redraw every row from the rebuilt items.
    this.adapter.notifyDataSetInvalidated();
    for (int i = 0; i < this.alarmControlsCopy.length; i++)
      this.alarmControls[i] = SerializationUtils.deepCopy(this.alarmControlsCopy[i]);
  }

  /**
   * Trigger-mode counterpart of applyAlarmControls: it stores modes instead of states and also
   * adds back the horn header and light rows.
   */
  private void applyTriggerModeControls(TRIGGER_MODE_CONTROL[] ctrls)
  {
    List<AlarmChannel> channels = new ArrayList<>();
    for (int i = 0; i < ctrls.length; i++)
    {
      AlarmChannel aChannel = new AlarmChannel();
      aChannel.setNum(ctrls[i].index);
      aChannel.setState(ctrls[i].mode);
      channels.add(aChannel);
    }
    AlarmChannelDao.getInstance().syncChannels(this.deviceId, channels, getString(R.string.remote_alarm_out));
    // The reported array becomes the confirmed one.
    this.triggerModeControls = ctrls;
    this.items.clear();
    if ((this.alarmOutChannels != null) && (this.alarmOutChannels.size() > 0) && (("alarmstate".equals(this.alarmType)) || ("alarmmode".equals(this.alarmType))))
    {
      AlarmChannel channel = new AlarmChannel();
      channel.setName(getString(R.string.remote_type_alarm_local));
      channel.setNum(-1);
      this.items.add(channel);
    }
    List<AlarmChannel> cAlarmOutChannels = AlarmChannelDao.getInstance().queryChannels(this.deviceId);
    this.items.addAll(cAlarmOutChannels);
    if ((this.boxChannels != null) && (this.boxChannels.size() > 0))
    {
      AlarmChannel aChannel = new AlarmChannel();
      aChannel.setName(getString(R.string.fun_alarm_box));
      aChannel.setNum(-1);
      this.items.add(aChannel);
      for (BoxChannel channel : this.boxChannels)
      {
        AlarmChannel aBoxChannel = new AlarmChannel();
        aBoxChannel.setName(getString(R.string.remote_alarm_out) + (channel.getIndex() + 1));
        aBoxChannel.setState(channel.getConfig().nOutputMode);
        aBoxChannel.setNum(channel.getIndex());
        aBoxChannel.setTag("alarmboxmode");
        this.items.add(aBoxChannel);
      }
    }
    // Light rows go last, after any box rows, as setLightOutput's offset assumes.
    if ((this.lightChannels != null) && (this.lightChannels.size() > 0))
    {
      AlarmChannel aChannel = new AlarmChannel();
      aChannel.setName(getString(R.string.alarm_out_horn));
      aChannel.setNum(-1);
      this.items.add(aChannel);
      for (LightChannel channel : this.lightChannels)
      {
        AlarmChannel aBoxChannel = new AlarmChannel();
        aBoxChannel.setName(channel.getName());
        aBoxChannel.setState(channel.getMode());
        aBoxChannel.setNum(channel.getIndex());
        aBoxChannel.setTag("alarmlightmode");
        this.items.add(aBoxChannel);
      }
    }
    this.adapter.notifyDataSetInvalidated();
    for (int i = 0; i < this.triggerModeControlsCopy.length; i++)
      this.triggerModeControls[i] = SerializationUtils.deepCopy(this.triggerModeControlsCopy[i]);
  }

  /**
   * Request 102 is the channel dialog; on RESULT_OK the list is rebuilt from the confirmed array
   * of the current type, so rows are read again from AlarmChannelDao.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Cleared for every result, cancel included, so the dialog can be opened again.
    this.dialogOpen = false;
    if ((requestCode == 102) && (resultCode == Activity.RESULT_OK))
    {
      if ("alarmstate".equals(this.alarmType))
        applyAlarmControls(this.alarmControls);
      else
        applyTriggerModeControls(this.triggerModeControls);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    CommonUtils3.initAppConfig(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.alarmout_listtree);
    // initData must run before initView, because the adapter is built over items.
    initData();
    initView();
  }

  private void initData()
  {
    // -1 when the extra is missing; the device lookup then uses that id.
    this.deviceId = getIntent().getIntExtra("deviceId", -1);
    this.device = DeviceDao2.getInstance().getDeviceById(this.deviceId);
    this.alarmType = getIntent().getStringExtra("alarmstate");
    this.alarmStateAnd = getIntent().getStringExtra("alarmstate_and");
    this.lightMode = getIntent().getStringExtra("alarmstate_light");
    this.alarmOutChannels = ((List)getIntent().getExtras().getSerializable("alarmout_channel"));
    if ((this.alarmOutChannels != null) && (this.alarmOutChannels.size() > 0) && (("alarmstate".equals(this.alarmType)) || ("alarmmode".equals(this.alarmType))))
    {
      AlarmChannel channel = new AlarmChannel();
      channel.setName(getString(R.string.remote_type_alarm_local));
      channel.setNum(-1);
      this.items.add(channel);
    }
    int i;
    if ("alarmstate".equals(this.alarmType))
    {
      this.items.addAll(this.alarmOutChannels);
      if ((this.alarmOutChannels != null) && (this.alarmOutChannels.size() > 0) && (("alarmstate".equals(this.alarmType)) || ("alarmmode".equals(this.alarmType))))
      {
        // The header is already at items index 0, so the arrays are one shorter and item i + 1
        // feeds control i. Example: a header plus two channels gives arrays of length 2.
        this.alarmControls = new ALARM_CONTROL[this.items.size() - 1];
        this.alarmControlsCopy = new ALARM_CONTROL[this.items.size() - 1];
        for (i = 0; i < this.items.size() - 1; i++)
        {
          ALARM_CONTROL ctl = new ALARM_CONTROL();
          ctl.index = ((short)this.items.get(i + 1).getNum());
          ctl.state = ((short)this.items.get(i + 1).getState());
          this.alarmControls[i] = ctl;
          // Both arrays start with the same objects; later requests replace the request slots with
          // deep copies before changing them.
          this.alarmControlsCopy[i] = ctl;
        }
      }
      else
      {
        // This branch runs only when alarmOutChannels is empty, so items has no rows yet and the
        // arrays have length zero.
        this.alarmControls = new ALARM_CONTROL[this.items.size()];
        this.alarmControlsCopy = new ALARM_CONTROL[this.items.size()];
        for (i = 0; i < this.items.size(); i++)
        {
          ALARM_CONTROL ctl = new ALARM_CONTROL();
          ctl.index = ((short)this.items.get(i).getNum());
          ctl.state = ((short)this.items.get(i).getState());
          this.alarmControls[i] = ctl;
          this.alarmControlsCopy[i] = ctl;
        }
      }
    }
    else if ("alarmmode".equals(this.alarmType))
    {
      this.items.addAll(this.alarmOutChannels);
      if ((this.alarmOutChannels != null) && (this.alarmOutChannels.size() > 0) && (("alarmstate".equals(this.alarmType)) || ("alarmmode".equals(this.alarmType))))
      {
        this.triggerModeControls = new TRIGGER_MODE_CONTROL[this.items.size() - 1];
        this.triggerModeControlsCopy = new TRIGGER_MODE_CONTROL[this.items.size() - 1];
        for (i = 0; i < this.items.size() - 1; i++)
        {
          TRIGGER_MODE_CONTROL ctl = new TRIGGER_MODE_CONTROL();
          ctl.index = ((short)this.items.get(i + 1).getNum());
          ctl.mode = ((short)this.items.get(i + 1).getState());
          this.triggerModeControls[i] = ctl;
          this.triggerModeControlsCopy[i] = ctl;
        }
      }
      else
      {
        this.triggerModeControls = new TRIGGER_MODE_CONTROL[this.items.size()];
        this.triggerModeControlsCopy = new TRIGGER_MODE_CONTROL[this.items.size()];
        for (i = 0; i < this.items.size(); i++)
        {
          TRIGGER_MODE_CONTROL ctl = new TRIGGER_MODE_CONTROL();
          ctl.index = ((short)this.items.get(i).getNum());
          ctl.mode = ((short)this.items.get(i).getState());
          this.triggerModeControls[i] = ctl;
          this.triggerModeControlsCopy[i] = ctl;
        }
      }
    }
    // Box rows follow the local rows; their header is added only for a non-empty list.
    if ("alarmboxmode".equals(this.alarmStateAnd))
    {
      this.boxChannels = ((ArrayList)getIntent().getExtras().getSerializable("alarmboxalarmout_channel"));
      if ((this.boxChannels != null) && (this.boxChannels.size() > 0))
      {
        AlarmChannel channel = new AlarmChannel();
        channel.setName(getString(R.string.fun_alarm_box));
        channel.setNum(-1);
        this.items.add(channel);
      }
      for (BoxChannel channel : this.boxChannels)
      {
        AlarmChannel aBoxChannel = new AlarmChannel();
        aBoxChannel.setName(getString(R.string.remote_alarm_out) + (channel.getIndex() + 1));
        aBoxChannel.setState(channel.getConfig().nOutputMode);
        aBoxChannel.setNum(channel.getIndex());
        aBoxChannel.setTag("alarmboxmode");
        this.items.add(aBoxChannel);
      }
    }
    // Horn rows come last, after any box rows.
    if ("alarmlightmode".equals(this.lightMode))
    {
      this.lightChannels = ((ArrayList)getIntent().getExtras().getSerializable("alarmlightout_channel"));
      if ((this.lightChannels != null) && (this.lightChannels.size() > 0))
      {
        AlarmChannel channel = new AlarmChannel();
        channel.setName(getString(R.string.alarm_out_horn));
        channel.setNum(-1);
        this.items.add(channel);
      }
      for (LightChannel channel : this.lightChannels)
      {
        AlarmChannel aBoxChannel = new AlarmChannel();
        aBoxChannel.setName(channel.getName());
        aBoxChannel.setState(channel.getMode());
        aBoxChannel.setNum(channel.getIndex());
        aBoxChannel.setTag("alarmlightmode");
        this.items.add(aBoxChannel);
      }
    }
  }

  private void initView()
  {
    ImageView imgBack = (ImageView)findViewById(R.id.title_left_image);
    imgBack.setBackgroundResource(R.drawable.title_btn_back);
    imgBack.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        AlarmOutActivity.this.finish();
      }
    });
    ((TextView)findViewById(R.id.title_center)).setText(R.string.fun_alarm_out);
    // The adapter reads items through the outer instance, so later changes to items show after a
    // notify call.
    this.adapter = new OutputAdapter(this, R.layout.alarm_activity_item, this.items);
    setListAdapter(this.adapter);
  }

  /**
   * Flips one local switch: it maps the position to a control index past the header, refills the
   * request array from the confirmed states, swaps 0 and 1 in the chosen slot and sends the whole
   * array. A state other than 0 or 1 is sent unchanged.
   */
  private void toggleAlarmState(ImageView view, int position)
  {
    int selectedIndex = position;
    if ((this.alarmOutChannels != null) && (this.alarmOutChannels.size() > 0) && (("alarmstate".equals(this.alarmType)) || ("alarmmode".equals(this.alarmType))))
    {
      // skip the local header row
      selectedIndex = position - 1;
    }
    short old = this.alarmControls[selectedIndex].state;
    for (int i = 0; i < this.alarmControlsCopy.length; i++) {
      this.alarmControlsCopy[i] = SerializationUtils.deepCopy(this.alarmControls[i]);
    }
    switch (old)
    {
    case 0:
      this.alarmControlsCopy[selectedIndex].state = 1;
      break;
    case 1:
      this.alarmControlsCopy[selectedIndex].state = 0;
    }

    // The outcome arrives in onSetAlarmState.
    DeviceAlarmManager.getInstance().setAlarmState(this.device, this.alarmControlsCopy);
  }

  /**
   * No action; reported states are not used here.
   */
  @Override
  public void onGetAlarmState(int result, ALARM_CONTROL[] ctls)
  {
  }

  /**
   * Ignored while finishing. On failure a toast is shown and the request array is reset to the
   * confirmed states, so the row keeps its old state; on success the reported array rebuilds the
   * list.
   */
  @Override
  public void onSetAlarmState(int result, ALARM_CONTROL[] ctls)
  {
    if (isFinishing()) {
      return;
    }
    if (result != 0)
    {
      String errorMsg = ErrorMessageUtils.getErrorMessage(20004, this);
      Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
      for (int i = 0; i < this.alarmControls.length; i++) {
        this.alarmControlsCopy[i] = SerializationUtils.deepCopy(this.alarmControls[i]);
      }
      return;
    }
    applyAlarmControls(ctls);
  }

  @Override
  public void onGetTriggerMode(int result, TRIGGER_MODE_CONTROL[] ctls)
  {
  }

  /**
   * Same handling as onSetAlarmState, for the trigger-mode arrays.
   */
  @Override
  public void onSetTriggerMode(int result, TRIGGER_MODE_CONTROL[] ctls)
  {
    if (isFinishing()) {
      return;
    }
    if (result != 0)
    {
      String errorMsg = ErrorMessageUtils.getErrorMessage(20004, this);
      Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
      for (int i = 0; i < this.triggerModeControls.length; i++)
        this.triggerModeControlsCopy[i] = SerializationUtils.deepCopy(this.triggerModeControls[i]);
    }
    else
    {
      applyTriggerModeControls(ctls);
    }
  }

  /**
   * Writes the last requested mode into the selected box config, then appends one row per box to
   * items and redraws.
   */
  private void refreshBoxItems()
  {
    this.boxChannels.get(this.selectedBoxIndex).getConfig().nOutputMode = this.outputMode;
    for (BoxChannel channel : this.boxChannels)
    {
      AlarmChannel aBoxChannel = new AlarmChannel();
      aBoxChannel.setName(getString(R.string.remote_alarm_out) + (channel.getIndex() + 1));
      aBoxChannel.setState(channel.getConfig().nOutputMode);
      aBoxChannel.setNum(channel.getIndex());
      aBoxChannel.setTag("alarmboxmode");
      this.items.add(aBoxChannel);
    }
    this.adapter.notifyDataSetChanged();
  }

  /**
   * Only a failure is handled: a toast, then refreshBoxItems.
   */
  @Override
  public void onGetBoxChannels(int result, ArrayList<BoxChannel> channels)
  {
    if (result != 0)
    {
      showToast(ErrorMessageUtils.getErrorMessage(20004, this));
      refreshBoxItems();
    }
  }

  /**
   * On failure the selected box and its row go back to the mode held before the request.
   */
  @Override
  public void onBoxOutputSet(int result, int index, int outputMode)
  {
    // The values used here were saved by updateBoxOutput, so only the most recent box request can
    // be rolled back.
    if (result != 0) {
      showToast(ErrorMessageUtils.getErrorMessage(20004, this));
      this.outputMode = this.previousOutputMode;
      BoxChannel box = this.boxChannels.get(this.selectedBoxIndex);
      box.getConfig().nOutputMode = this.previousOutputMode;
      for (AlarmChannel item : this.items) {
        if (("alarmboxmode".equals(item.getTag())) && (item.getNum() == box.getIndex())) {
          item.setState(this.previousOutputMode);
        }
      }
      this.adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onGetLightChannels(int result, ArrayList<LightChannel> channels)
  {
  }

  /**
   * On failure only a redraw is requested; items are not changed here.
   */
  @Override
  public void onLightOutputSet(int result)
  {
    if (result != 0) {
      this.adapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Registered on resume and cleared in onPause, so manager results reach this screen only while
    // it is resumed.
    DeviceAlarmManager.getInstance().setCallback(this);
  }

  @Override
  protected void onPause()
  {
    DeviceAlarmManager.getInstance().setCallback(null);
    super.onPause();
  }

  /**
   * Draws items as rows: headers show only a name, local rows show a switch or three trigger
   * buttons depending on alarmType, and box and light rows show three mode buttons.
   */
  private class OutputAdapter extends BaseAdapter
  {
    private int layoutResId;
    private LayoutInflater inflater;

    public OutputAdapter(Context context, int layoutResId, List<?> list)
    {
      this.inflater = LayoutInflater.from(context);
      this.layoutResId = layoutResId;
    }

    @Override
    public int getCount()
    {
      // Counts items directly; getItem returns null and getItemId returns 0, so rows are looked up
      // by position only.
      return AlarmOutActivity.this.items.size();
    }

    @Override
    public Object getItem(int index)
    {
      return null;
    }

    @Override
    public long getItemId(int index)
    {
      return 0L;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
      AlarmOutActivity.OutputAdapter.ViewHolder holder = null;
      View view = convertView;
      // A new view gets a ViewHolder stored as its tag and a recycled view reuses it, so each
      // field below must be set on every call.
      if (view == null)
      {
        holder = new ViewHolder();
        view = this.inflater.inflate(this.layoutResId, null);
        holder.nameText = ((TextView)view.findViewById(R.id.device_alarm_name));
        holder.autoText = ((TextView)view.findViewById(R.id.device_alarm_trigger_auto));
        holder.manualText = ((TextView)view.findViewById(R.id.device_alarm_trigger_manual));
        holder.offText = ((TextView)view.findViewById(R.id.device_alarm_trigger_off));
        holder.switchIcon = ((ImageView)view.findViewById(R.id.device_push_icon));
        holder.modeLayout = view.findViewById(R.id.alarm_out_trigger_mode_layout);
        view.setTag(holder);
      }
      else
      {
        holder = (AlarmOutActivity.OutputAdapter.ViewHolder)view.getTag();
      }
      holder.nameText.setText(AlarmOutActivity.this.items.get(position).getName());
      holder.nameText.setHint(String.valueOf(AlarmOutActivity.this.items.get(position).getNum()));
      // Hidden by default; only the alarmstate branch can show it.
      holder.switchIcon.setVisibility(View.INVISIBLE);
      if ("alarmstate".equals(AlarmOutActivity.this.alarmType)) {
        holder.modeLayout.setVisibility(View.GONE);
        if (AlarmOutActivity.this.items.get(position).getState() == 1)
        {
          holder.switchIcon.setTag("on");
          holder.switchIcon.setImageResource(R.drawable.common_body_switchon_n);
        }
        else
        {
          holder.switchIcon.setTag("off");
          holder.switchIcon.setImageResource(R.drawable.common_body_switchoff_n);
        }
        holder.switchIcon.setVisibility(View.VISIBLE);
        // Box and light rows take their mode from the mode buttons, not the switch.
        String rowTag = AlarmOutActivity.this.items.get(position).getTag();
        boolean modeRow = ("alarmboxmode".equals(rowTag)) || ("alarmlightmode".equals(rowTag));
        // Headers (num -1) and mode rows lose the switch, leaving it only on local channel rows.
        if ((AlarmOutActivity.this.items.get(position).getNum() == -1) || modeRow)
          holder.switchIcon.setVisibility(View.GONE);
        else
          holder.switchIcon.setVisibility(View.VISIBLE);
        if (modeRow)
          holder.modeLayout.setVisibility(View.VISIBLE);
        // The listener is set on every row, but only rows whose switch is visible can receive the
        // tap.
        holder.switchIcon.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            AlarmOutActivity.this.toggleAlarmState((ImageView)view, position);
          }
        });
      }
      else if (AlarmOutActivity.this.items.get(position).getNum() == -1) {
        // In alarmmode, headers hide the mode buttons and all other rows show them.
        holder.modeLayout.setVisibility(View.GONE);
      } else {
        holder.modeLayout.setVisibility(View.VISIBLE);
        holder.autoText.setVisibility(View.VISIBLE);
        holder.manualText.setVisibility(View.VISIBLE);
        holder.offText.setVisibility(View.VISIBLE);
      }

      // Box and light rows map state 0, 1 and 2 to auto, manual and off.
      if ("alarmboxmode".equals(AlarmOutActivity.this.items.get(position).getTag()))
      {
        if (AlarmOutActivity.this.items.get(position).getState() == 0)
        {
          holder.autoText.setSelected(true);
          holder.manualText.setSelected(false);
          holder.offText.setSelected(false);
        }
        else if (AlarmOutActivity.this.items.get(position).getState() == 1)
        {
          holder.autoText.setSelected(false);
          holder.manualText.setSelected(true);
          holder.offText.setSelected(false);
        }
        else if (AlarmOutActivity.this.items.get(position).getState() == 2)
        {
          holder.autoText.setSelected(false);
          holder.manualText.setSelected(false);
          holder.offText.setSelected(true);
        }
      }
      else if ("alarmlightmode".equals(AlarmOutActivity.this.items.get(position).getTag()))
      {
        if (AlarmOutActivity.this.items.get(position).getState() == 0)
        {
          holder.autoText.setSelected(true);
          holder.manualText.setSelected(false);
          holder.offText.setSelected(false);
        }
        else if (AlarmOutActivity.this.items.get(position).getState() == 1)
        {
          holder.autoText.setSelected(false);
          holder.manualText.setSelected(true);
          holder.offText.setSelected(false);
        }
        else if (AlarmOutActivity.this.items.get(position).getState() == 2)
        {
          holder.autoText.setSelected(false);
          holder.manualText.setSelected(false);
          holder.offText.setSelected(true);
        }
      }
      else if (AlarmOutActivity.this.items.get(position).getState() == 2)
      {
        // Trigger rows use the reverse mapping: mode 2 is auto, 1 manual and 0 off, matching the
        // values setTriggerMode is given.
        holder.autoText.setSelected(true);
        holder.manualText.setSelected(false);
        holder.offText.setSelected(false);
      }
      else if (AlarmOutActivity.this.items.get(position).getState() == 1)
      {
        holder.autoText.setSelected(false);
        holder.manualText.setSelected(true);
        holder.offText.setSelected(false);
      }
      else if (AlarmOutActivity.this.items.get(position).getState() == 0)
      {
        holder.autoText.setSelected(false);
        holder.manualText.setSelected(false);
        holder.offText.setSelected(true);
      }
      holder.nameText.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          // Box and light names do nothing; any other non-header name opens the dialog with
          // position - 1, so with a local header the first channel row passes 0.
          if (("alarmboxmode".equals(AlarmOutActivity.this.items.get(position).getTag())) || 
            ("alarmlightmode".equals(AlarmOutActivity.this.items.get(position).getTag())))
          {
            return;
          }if (AlarmOutActivity.this.items.get(position).getNum() != -1)
            AlarmOutActivity.this.openChannelDialog(position - 1);
        }
      });
      // The final holder lets the click listeners mark this row's buttons at once, before any
      // result arrives.
      final AlarmOutActivity.OutputAdapter.ViewHolder finalHolder = holder;
      holder.autoText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          finalHolder.autoText.setSelected(true);
          finalHolder.manualText.setSelected(false);
          finalHolder.offText.setSelected(false);
          // Auto sends 0 for box and light rows but 2 for trigger rows; manual always sends 1, and
          // off sends 2 or 0 in the same pattern.
          if ("alarmboxmode".equals(AlarmOutActivity.this.items.get(position).getTag()))
            AlarmOutActivity.this.updateBoxOutput(position, 0);
          else if ("alarmlightmode".equals(AlarmOutActivity.this.items.get(position).getTag()))
            AlarmOutActivity.this.setLightOutput(position, 0);
          else
            AlarmOutActivity.this.setTriggerMode(position, 2);
        }
      });
      holder.manualText.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          finalHolder.autoText.setSelected(false);
          finalHolder.manualText.setSelected(true);
          finalHolder.offText.setSelected(false);
          if ("alarmboxmode".equals(AlarmOutActivity.this.items.get(position).getTag()))
            AlarmOutActivity.this.updateBoxOutput(position, 1);
          else if ("alarmlightmode".equals(AlarmOutActivity.this.items.get(position).getTag()))
            AlarmOutActivity.this.setLightOutput(position, 1);
          else
            AlarmOutActivity.this.setTriggerMode(position, 1);
        }
      });
      holder.offText.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          finalHolder.autoText.setSelected(false);
          finalHolder.manualText.setSelected(false);
          finalHolder.offText.setSelected(true);
          if ("alarmboxmode".equals(AlarmOutActivity.this.items.get(position).getTag()))
            AlarmOutActivity.this.updateBoxOutput(position, 2);
          else if ("alarmlightmode".equals(AlarmOutActivity.this.items.get(position).getTag()))
            AlarmOutActivity.this.setLightOutput(position, 2);
          else
            AlarmOutActivity.this.setTriggerMode(position, 0);
        }
      });
      return view;
    }

    /**
     * Caches the row's child views, found once when the row is inflated.
     */
    class ViewHolder
    {
      TextView nameText;
      TextView autoText;
      TextView manualText;
      TextView offText;
      ImageView switchIcon;
      View modeLayout;

      ViewHolder()
      {
      }
    }
  }
}
