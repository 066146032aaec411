/*
 * Lets the user switch push notifications on or off for one device and choose which alarm events
 * and channels are pushed. onCreate loads the device, the push token and the capability list, then
 * wires the views. loadChannelsAndItems logs in on a worker thread, builds a tree of
 * ChannelAlarmItem rows in topItems, restores earlier choices from PushStateManager and refreshes
 * the list. Row taps open CommonSpinnerActivity or PushSelectActivity, and selectionState tells
 * onActivityResult which row the answer belongs to. Saving sends the selections through
 * PushManager.setPushConfig, rewrites the stored PushRecords and finishes with a result.
 */
package com.mm.android.direct.cctv.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.commonmodule.commonSpinner.SpinnerItem;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.core.business.task.DeviceLoader;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.PartStatus;
import com.mm.device.PushRecord;
import com.mm.device.PushStateManager;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Also acts as DeviceLoader.SelectionListener, so alarm-box data loaded for the sensor row arrives
 * in onSelectionResult.
 */
public class PushConfigActivity extends BaseActivity
  implements DeviceLoader.SelectionListener
{
  /**
   * Indexed by position: initStorageItems pairs entry i with string i of
   * R.array.push_storage_type, so that resource must not have more than three entries, and
   * restoreState maps a stored event back to storageItems at the same position.
   */
  private static final String[] STORAGE_EVENTS = { "StorageNotExist", "StorageLowSpace", "StorageFailure" };
  /**
   * Set in initData; for cloud ids the password is later decrypted in place when the sensor row is
   * first opened.
   */
  private DeviceInfo device;
  /**
   * Read from the intent with -1 as the default; it stays 0 when the intent has no extras at all.
   */
  private int deviceId;
  /**
   * Holds the preview label at index 0 followed by the push_display_type entries;
   * selectedDisplayIndex points into it.
   */
  private String[] displayNames;
  private PushItemAdapter adapter = null;
  private String packageName;
  private ImageView saveImage;
  /**
   * May be null when initData runs; the save thread asks Firebase again before giving up.
   */
  private String registrationId = null;
  /**
   * Index into displayNames and pushTypeOptions; toPushMode converts it into the mode stored with
   * each PushRecord.
   */
  private int selectedDisplayIndex;
  private TextView deviceNameText;
  private ImageView enableImage;
  private View pushTypeLayout;
  private TextView pushTypeText;
  /**
   * When true the activity shows no channel rows; enabling only shows the save button, and saving
   * sends PushManager's VTO event map instead of the user's selections.
   */
  private boolean directVto;
  private ListView listView;
  /**
   * Mode 0 means the push-type picker is open; mode 1 means a list row is open, with getPosition
   * giving the row. onActivityResult reads both to route the returned selection.
   */
  private SelectionState selectionState;
  /**
   * Root of the selection tree: each entry is one list row whose children are channel leaves, or
   * groups holding leaves, or groups holding further groups.
   */
  private ArrayList<ChannelAlarmItem> topItems;
  private View switchOpenLayout;
  /**
   * One SpinnerItem per display name, with ids starting at 1 while the list position is used as
   * the index.
   */
  private ArrayList<SpinnerItem> pushTypeOptions;
  /**
   * Names from R.array.push_type; buildTopItems and initLocalAlarmItems read positions 0, 1, 3, 4,
   * 8 and 9, so the array needs at least ten entries.
   */
  private String[] pushTypes;
  private ArrayList<ChannelAlarmItem> basicItems;
  private ArrayList<ChannelAlarmItem> videoBlindItems;
  private ArrayList<ChannelAlarmItem> faceItems;
  private ArrayList<ChannelAlarmItem> noAnswerItems;
  private ArrayList<ChannelAlarmItem> localAlarmItems;
  private ArrayList<ChannelAlarmItem> networkItems;
  private ArrayList<ChannelAlarmItem> sensorItems;
  private ArrayList<ChannelAlarmItem> lowPowerItems;
  private ArrayList<ChannelAlarmItem> storageItems;
  private ArrayList<ChannelAlarmItem> thermalItems;
  private ArrayList<ChannelAlarmItem> fireWarningItems;
  private ArrayList<ChannelAlarmItem> thermalTemperItems;
  private ArrayList<ChannelAlarmItem> ivsItems;
  private ArrayList<ChannelAlarmItem> voltageItems;
  private ArrayList<ChannelAlarmItem> defocusItems;
  private ArrayList<ChannelAlarmItem> audioItems;
  /**
   * Stored records for this device; read by restoreState and applySavedSelection to mark earlier
   * choices.
   */
  private ArrayList<PushRecord> pushRecords;
  /**
   * Number of local alarm inputs passed by the caller, 0 when the key is missing; it sizes the
   * local and network alarm lists.
   */
  private Integer alarmInCount;
  /**
   * Filled on the loading thread; every init*Items method reads it, so they must run after it is
   * assigned.
   */
  private List<PartStatus> channels;
  /**
   * Alarm-box channel numbers and their per-channel counts, filled by onSelectionResult in the
   * same order and handed to PushSelectActivity.
   */
  private ArrayList<Integer> alarmBoxChannels;
  private ArrayList<Integer> alarmBoxChannelCounts;
  /**
   * Feature list read once in initData; each optional category is shown only when this string
   * contains its keyword.
   */
  private String capabilities;
  /**
   * Kept so onDestroy can wait for a running save to finish.
   */
  private Thread pushThread;
  /**
   * Taken from device.isFavorite(); it decides whether buildTopItems adds the no-answer row.
   */
  private boolean noAnswerSupported = false;
  /**
   * Per-box counts loaded lazily from preferences the first time collectSelections meets a
   * selected alarm box.
   */
  private ArrayList<Integer> alarmBoxCounts;
  /**
   * Guards the in-place password decryption so it runs only once per activity instance; a second
   * run would decrypt an already decrypted value.
   */
  private boolean passwordDecrypted = false;
  
  /**
   * Shows one row per top item, with the names of its selected direct children as the summary
   * text.
   */
  private class PushItemAdapter
    extends BaseAdapter
  {
    private LayoutInflater inflater;
    
    public PushItemAdapter(Context context) {
      inflater = LayoutInflater.from(context);
    }
    
    public ChannelAlarmItem getItemAt(int position) {
      return topItems.get(position);
    }
    
    @Override
    public int getCount()
    {
      // topItems can be null, so a null list counts as an empty list.
      if (topItems == null)
        return 0;
      return topItems.size();
    }
    
    @Override
    public Object getItem(int position)
    {
      return getItemAt(position);
    }
    
    @Override
    public long getItemId(int position)
    {
      return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      ViewHolder holder;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.device_item, null);
        holder = new ViewHolder();
        holder.iconView = ((ImageView)convertView.findViewById(R.id.device_icon));
        holder.descView = ((TextView)convertView.findViewById(R.id.device_item_desc));
        holder.stateView = ((TextView)convertView.findViewById(R.id.device_state));
        holder.arrowView = ((ImageView)convertView.findViewById(R.id.device_arrow));
        holder.lineView = convertView.findViewById(R.id.line);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder)convertView.getTag();
      }
      
      ChannelAlarmItem item = topItems.get(position);
      
      // Rows are recycled, so every view state is set again here; the empty text clears a summary
      // left by the previous row.
      holder.lineView.setVisibility(View.GONE);
  
      holder.iconView.setVisibility(View.GONE);
      holder.stateView.setVisibility(View.VISIBLE);
      holder.stateView.setText("");
      holder.arrowView.setVisibility(View.VISIBLE);
      holder.arrowView.setImageResource(R.drawable.devicemanager_arrow_select);
      holder.descView.setText(item.getName());

      // Only direct children are checked, so for grouped rows the summary names only groups that
      // are themselves marked selected.
      ArrayList<String> selectedItem = new ArrayList();
      for (ChannelAlarmItem childItem : item.getChildren()) {
        if (childItem.isSelected()) {
          selectedItem.add(childItem.getName());
        }
      }
      
      // Joins names with two spaces and stops before the last separator; for Ch1, Ch2 and Ch3 the
      // text is "Ch1  Ch2  Ch3".
      if (selectedItem.size() > 0) {
        StringBuffer buffer = new StringBuffer();
        for (int index = 0; index < selectedItem.size(); index++) {
          buffer.append(selectedItem.get(index));
          if (index == selectedItem.size() - 1)
            break;
          buffer.append("  ");
        }
        
        holder.stateView.setText(buffer.toString());
      }
      
      return convertView;
    }
    
    class ViewHolder
    {
      TextView descView;
      ImageView iconView;
      ImageView arrowView;
      View lineView;
      TextView stateView;
    }
  }
  
  /**
   * Turns the tree into the event-type to channel-index map that setPushConfig takes. Only
   * selected leaves contribute, and an event type is added only when its list is non-empty, except
   * for the storage and low-power rows whose keys carry a null list.
   */
  private HashMap<String, ArrayList<Integer>> collectSelections()
  {
    HashMap<String, ArrayList<Integer>> selectionMap = new HashMap();
    for (ChannelAlarmItem RecIt : topItems) {
      ArrayList<ChannelAlarmItem> items = RecIt.getChildren();
      // Row id 5 is the storage row: each selected child adds its own event type as a key with no
      // index list.
      if (RecIt.getId() == 5) {
        for (ChannelAlarmItem secRecItem : items) {
          if (secRecItem.isSelected()) {
            selectionMap.put(secRecItem.getAlarmType(), null);
          }
        }
      } else if (RecIt.getId() == 17) {
        // Row id 17 is the low-power row and is handled the same way as the storage row.
        for (ChannelAlarmItem secRecItem : items) {
          if (secRecItem.isSelected()) {
            selectionMap.put(secRecItem.getAlarmType(), null);
          }
        }
      } else {
        // Flat rows: the selected children's indices go under the row's own event type.
        if (!RecIt.hasSubGroups())
        {
          ArrayList<Integer> selection = new ArrayList();
          for (ChannelAlarmItem secRecItem : items) {
            if (secRecItem.isSelected()) {
              selection.add(Integer.valueOf(secRecItem.getIndex()));
            }
          }
          if (selection.size() > 0) {
            selectionMap.put(RecIt.getAlarmType(), selection);
          }
        }
        else
        {
          for (ChannelAlarmItem secRecItem : items) {
            ArrayList<Integer> selection = new ArrayList();
            ArrayList<ChannelAlarmItem> secItems = secRecItem.getChildren();
            // A second-level item without an event type is a container; its groups are read one
            // level deeper, each under its own type. Without sub-groups it adds nothing.
            if (secRecItem.getAlarmType() == null) {
              if (secRecItem.hasSubGroups())
                for (ChannelAlarmItem tdRecItem : secItems) {
                  ArrayList<Integer> alartSelection = new ArrayList();
                  ArrayList<ChannelAlarmItem> tdsecItems = tdRecItem.getChildren();
                  for (ChannelAlarmItem ite : tdsecItems)
                    if (ite.isSelected()) {
                      alartSelection.add(Integer.valueOf(ite.getIndex()));
                    }
                  if (alartSelection.size() > 0)
                    selectionMap.put(tdRecItem.getAlarmType(), alartSelection);
                }
            } else if (secRecItem.getAlarmType().equals("AlarmBoxAlarm")) {
              for (ChannelAlarmItem ite : secItems) {
                if (ite.isSelected()) {
                  // Loaded from preferences keyed by the device name, and only once, since the
                  // field stays set afterwards.
                  if (alarmBoxCounts == null)
                    alarmBoxCounts = PreferenceHelper.getAlarmConfig(device.getName(), PushConfigActivity.this);
                  // A box whose index has no stored count is skipped, so it adds no alarm numbers.
                  if ((alarmBoxCounts != null) && 
                    (ite.getIndex() < alarmBoxCounts.size()))
                  {
                    // The box's own count is used as both stride and width: with counts [4, 8] and
                    // box index 1 the range runs from 8*1=8 up to 8*2=16, adding 8 through 15.
                    for (int alart = alarmBoxCounts.get(ite.getIndex()).intValue() * ite.getIndex(); alart < alarmBoxCounts.get(ite.getIndex()).intValue() * (ite.getIndex() + 1); alart++)
                      selection.add(Integer.valueOf(alart));
                  }
                }
              }
              if (selection.size() > 0)
                selectionMap.put(secRecItem.getAlarmType(), selection);
            } else {
              for (ChannelAlarmItem ite : secItems) {
                if (ite.isSelected()) {
                  selection.add(Integer.valueOf(ite.getIndex()));
                }
              }
              if (selection.size() > 0)
                selectionMap.put(secRecItem.getAlarmType(), selection);
            }
          }
        }
      }
    }
    return selectionMap;
  }
  
  /**
   * Packs the options for CommonSpinnerActivity; eventId carries the caller's code while the
   * activity result always comes back as 118.
   */
  private Bundle buildSpinnerBundle(ArrayList<SpinnerItem> items, String title, boolean isMutSelect, int requestCode)
  {
    Bundle bundle = new Bundle();
    bundle.putSerializable("items", items);
    bundle.putBoolean("isMutSelect", isMutSelect);
    bundle.putInt("eventId", requestCode);
    // Every request code except 9, the push-type picker, also gets "from" set to 0.
    if (requestCode != 9) {
      bundle.putInt("from", 0);
    }
    bundle.putString("title", title);
    
    return bundle;
  }
  
  /**
   * Copies each item's name, id and selected flag into a SpinnerItem for the spinner screen.
   */
  private ArrayList<SpinnerItem> toSpinnerOptions(ArrayList<ChannelAlarmItem> Item)
  {
    ArrayList<SpinnerItem> sitems = new ArrayList();
    for (ChannelAlarmItem item : Item) {
      SpinnerItem ret = new SpinnerItem(item.getName(), item.getId());
      ret.selected = item.isSelected();
      sitems.add(ret);
    }
    return sitems;
  }
  
  /**
   * Reads the intent, loads the device and the data that initViews needs, so it must run first.
   */
  private void initData() {
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      deviceId = bundle.getInt("deviceId", -1);
      directVto = bundle.getBoolean("isDirectVTO", false);
      alarmInCount = Integer.valueOf(bundle.getInt("alarmInCount", 0));
    }
    
    // A missing id leaves device unset, and the next statement reads it.
    if (deviceId != -1)
    {
      // ids from 1000000 on refer to devices kept in the cloud database
      if (deviceId >= 1000000) {
        device = DeviceDao.getInstance(this, AppSession.getAccountService().getUsername(3)).getDeviceById(deviceId - 1000000).toDevice();
      } else
        device = DeviceDao2.getInstance().getDeviceById(deviceId);
    }
    // Decides whether the no-answer row is added later by buildTopItems.
    noAnswerSupported = device.isFavorite();
    
    // Starts in push-type mode at position 0 until a row or the picker is opened.
    selectionState = new SelectionState(0, 0);
    
    pushTypes = getResources().getStringArray(R.array.push_type);
    
    packageName = getPackageName();
    // getToken returns null while Firebase has no token yet; the save path asks again.
    registrationId = FirebaseInstanceId.getInstance().getToken();
    
    // Starts empty, so the list has no rows until loadChannelsAndItems replaces it.
    topItems = new ArrayList();
    initDisplayOptions();
    // Read once; every capability check in this class uses this string.
    capabilities = CommonUtils3.getDoorFeatureList();
  }
  
  /**
   * initTitleBar must run first, because the subscribed branch below shows saveImage, which
   * initTitleBar assigns.
   */
  private void initViews(View mAnimation) {
    initTitleBar(mAnimation);
    switchOpenLayout = mAnimation.findViewById(R.id.switch_open_layout);

    deviceNameText = ((TextView)mAnimation.findViewById(R.id.push_config_device_name));
    deviceNameText.setText(device.getName());
    
    enableImage = ((ImageView)mAnimation.findViewById(R.id.push_config_enable_img));
    // An existing subscription is shown at once: a direct VTO device just turns the switch on,
    // while any other device loads its channels and stored choices.
    if (PushStateManager.getInstance().isSubscribed(deviceId))
    {
      if (directVto) {
        enableImage.setSelected(true);
        saveImage.setVisibility(View.VISIBLE);
      }
      else {
        loadChannelsAndItems();
      }
    }
    enableImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Ignores a second tap that comes too soon after the last one.
        if (CommonUtils3.isFastTap()) {
          return;
        }
        // Turning off: if nothing is stored for this device the change is only local, otherwise
        // the user must confirm an unsubscribe on the device.
        if (enableImage.isSelected()) {
          if (!PushStateManager.getInstance().isSubscribed(deviceId)) {
            // Empties every row's children, so the summaries go blank and nothing is collected if
            // the user saves again.
            clearSelections();
            enableImage.setSelected(false);
            switchOpenLayout.setVisibility(View.GONE);
            
            saveImage.setVisibility(View.INVISIBLE);
            adapter.notifyDataSetChanged();
          } else {
            new CommonAlertDialog.Builder(PushConfigActivity.this)
            .setMessage(R.string.push_delete_push).setCancelable(false)
            .setPositiveButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener()
            {
             
              @Override
              public void onClick(CommonAlertDialog dialog, int which)
              {
                // Login and the device call block, so they run on a new thread behind a progress
                // dialog.
                showProgress(getString(R.string.common_msg_connecting), false);
                new Thread(new Runnable()
                {
                  @Override
                  public void run() {
                    LoginHandle handle = login();
                    // login has already posted the error toast, so a failed login only needs to
                    // hide the progress dialog.
                    if (handle.handle == 0L) {
                      PushConfigActivity.this.dismissProgress();
                      return;
                    }
                    
                    // Unsubscribes by sending an empty event map; the VTO and non-VTO calls differ
                    // only in the numeric argument.
                    final boolean succ = (directVto) ? PushManager.getInstance().setPushConfig(handle.handle, registrationId, 
                      packageName, 1000L, new HashMap(), device
                      .getUuid(), device.getName(), 1) : PushManager.getInstance().setPushConfig(handle.handle, registrationId, 
                      packageName, 500654080L, new HashMap(), device.getUuid(), device.getName(), 1);
                    // Views may only be changed on the UI thread, so the outcome is posted there.
                    runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        if (succ) {
                          ArrayList<Integer> deviceIds = new ArrayList();
                          deviceIds.add(Integer.valueOf(deviceId));
                          
                          // Clears the local state in memory, in PushStateManager and in the saved
                          // local-alarm numbers, so reopening the screen shows nothing selected.
                          clearSelections();
                          PushStateManager.getInstance().clearRecords(deviceId);
                          PreferenceHelper.saveAlarmNums(PushConfigActivity.this, device.getName(), new ArrayList());
                          
                          enableImage.setSelected(false);
                          switchOpenLayout.setVisibility(View.GONE);
                          saveImage.setVisibility(View.INVISIBLE);
                          adapter.notifyDataSetChanged();
                          PushConfigActivity.this.onSpeedChanged(R.string.push_cancel_push);
                          Bundle bundle = new Bundle();
                          bundle.putInt("deviceId", deviceId);
                          Intent intent = new Intent();
                          intent.putExtras(bundle);
                          // Returns code 130 with the device id so the calling screen can refresh
                          // that device.
                          setResult(130, intent);
                          finish();
                        } else {
                          PushConfigActivity.this.onSpeedChanged(R.string.push_cancel_push_failed);
                        }
                        PushConfigActivity.this.dismissProgress();
                      }
                    });
                    
                    // Reached only after a successful login, because of the early return above,
                    // and runs whether or not the unsubscribe worked.
                    LoginManager.instance().release(String.valueOf(deviceId));
                  }
                }).start();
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
        } else if (directVto) {
          enableImage.setSelected(true);
          switchOpenLayout.setVisibility(View.GONE);
          
          saveImage.setVisibility(View.VISIBLE);
        }
        else {
          // The loading thread dismisses this progress dialog when it ends.
          showProgress(getString(R.string.common_msg_wait), false);
          loadChannelsAndItems();
        }
      }
    });
    pushTypeLayout = mAnimation.findViewById(R.id.push_config_pushtype_layout);
    pushTypeText = ((TextView)mAnimation.findViewById(R.id.push_config_pushtype_text));
    pushTypeLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Mode 0 tells onActivityResult that the answer is a push type.
        selectionState.set(0, 0);
        // Single choice with code 9, which also keeps "from" out of the bundle.
        startSpinner(pushTypeOptions, false, getResources()
          .getString(R.string.push_type), 9);
      }
    });
    listView = ((ListView)mAnimation.findViewById(R.id.common_list));
    adapter = new PushItemAdapter(this);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Mode 1 with the row position lets onActivityResult update that row's children.
        selectionState.set(1, position);
        if (topItems.get(position).hasSubGroups())
        {
          // The sensor row (id 14) first loads alarm-box data through DeviceLoader;
          // onSelectionResult then opens the selection screen.
          if (topItems.get(position).getId() == 14) {
            showProgress(R.string.common_msg_wait, false);
            DeviceLoader loader;
            if (device.getId() >= 1000000) {
              // Cloud passwords are decrypted with the account access key and written back into
              // device, so later logins use the plain value.
              if (!passwordDecrypted) {
                String password = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getCloudAccount().getAccessKey(), device.getPassword());
                device.setPassword(password);
                passwordDecrypted = true;
              }
              loader = new DeviceLoader(device, PushConfigActivity.this);
            } else {
              loader = new DeviceLoader(device, PushConfigActivity.this);
            }
            loader.execute(new String[0]);
            return;
          }
          // Other nested rows open PushSelectActivity directly, and the edited tree comes back
          // under request code 148.
          startPushSelect(topItems.get(position).getChildren(), topItems.get(position).getName(), 0);
        } else {
          // Flat rows use a multi-select spinner with code 10, built from the row's current
          // children.
          startSpinner(toSpinnerOptions(topItems.get(position).getChildren()), true, topItems.get(position).getName(), 10);
        }
      }
    });
    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
      {
        // Returning false leaves the long press unconsumed.
        return false;
      }
    });
  }
  
  /**
   * Marks items selected when a stored record matches both the item's event type and a channel id;
   * the local-alarm row is restored from preferences instead.
   */
  private void applySavedSelection(ChannelAlarmItem RecIt)
  {
    String item = RecIt.getAlarmType();
    
    if (RecIt.hasSubGroups())
    {
      for (ChannelAlarmItem secRecItem : RecIt.getChildren())
      {
        // Three-level rows: matches are looked up in each third-level group by channel id.
        if (secRecItem.hasSubGroups()) {
          for (ChannelAlarmItem tdRecItem : secRecItem.getChildren()) {
            // Compares every channel with every record, so the cost grows with channels times
            // records.
            for (int i = 0; i < channels.size(); i++) {
              PartStatus status = channels.get(i);
              for (PushRecord record : pushRecords) {
                if ((status.getId() == record.getChannelId()) && 
                  (record.getEventType().equals(tdRecItem.getAlarmType())))
                {
                  ChannelAlarmItem UnRecItem = tdRecItem.findChildById(status.getId());
                  if (UnRecItem != null) {
                    UnRecItem.setSelected(true);
                  }
                }
              }
              
            }
          }
        }
        else {
          // Two-level rows: each second-level group is matched by its own event type.
          for (int i = 0; i < channels.size(); i++) {
            PartStatus status = channels.get(i);
            for (PushRecord record : pushRecords) {
              if ((status.getId() == record.getChannelId()) && 
                (record.getEventType().equals(secRecItem.getAlarmType()))) {
                ChannelAlarmItem thdRecItem = secRecItem.findChildById(status.getId());
                if (thdRecItem != null) {
                  thdRecItem.setSelected(true);
                }
              }
            }
          }
        }
      }
    }
    else if ("AlarmLocal".equals(RecIt.getAlarmType())) {
      // Local alarm inputs have no stored channel, so the indices saved by applySelectedIndices
      // are read back and each parsed number selects the child with that index.
      for (int i = 0; i < alarmInCount.intValue(); i++) {
        HashSet<String> set = PreferenceHelper.getAlarmNums(this, device.getName());
        if (set.size() > 0) {
          for (String t_alarmNumInfo : set) {
            ChannelAlarmItem tmp = RecIt.findChildByIndex(Integer.valueOf(t_alarmNumInfo).intValue());
            if (tmp != null) {
              tmp.setSelected(true);
            }
          }
        }
      }
    } else {
      for (int i = 0; i < channels.size(); i++) {
        PartStatus status = channels.get(i);
        for (PushRecord record : pushRecords) {
          // The face row's combined type is saved as two separate events, so a record of either
          // one restores the combined item for its channel.
          if ((record.getEventType().equals("FaceComparision")) || (record.getEventType().equals("FaceDetection"))) {
            if ((status.getId() == record.getChannelId()) && 
              ("FaceComparision::FaceDetection".equals(item))) {
              ChannelAlarmItem secRecItem = RecIt.findChildById(status.getId());
              if (secRecItem != null) {
                secRecItem.setSelected(true);
              }
            }
          }
          else if ((status.getId() == record.getChannelId()) && 
            (record.getEventType().equals(item))) {
            ChannelAlarmItem secRecItem = RecIt.findChildById(status.getId());
            if (secRecItem != null) {
              secRecItem.setSelected(true);
            }
          }
        }
      }
    }
  }
  
  /**
   * Adds the alarm-box lists to the bundle; the request code passed in only becomes eventId, while
   * the activity result always comes back as 148.
   */
  private void startPushSelect(ArrayList<ChannelAlarmItem> items, String title, int requestCode)
  {
    Bundle bundle = buildPushSelectBundle(items, title, requestCode);
    bundle.putIntegerArrayList("AlarmBoxChannels", alarmBoxChannels);
    bundle.putIntegerArrayList("AlarmBoxChannelCount", alarmBoxChannelCounts);
    Intent intent = new Intent();
    intent.putExtras(bundle);
    intent.setClass(this, PushSelectActivity.class);
    startActivityForResult(intent, 148);
  }
  
  // Maps a stored push mode to the index of the display option
  private int toDisplayMode(int pushMode) {
    // Example: a stored mode of 2 shows option 0, the preview; unknown modes also give 0.
    switch (pushMode) {
    case 0: 
      return 1;
    case 1: 
      return 2;
    case 2: 
      return 0;
    }
    return 0;
  }
  
  // Maps the index of the display option to the push mode that is stored
  private int toPushMode(int displayMode) {
    // Inverse of toDisplayMode for 0 to 2: index 1 stores mode 0. Larger indices, possible when
    // push_display_type has more than two entries, store 0.
    switch (displayMode) {
    case 0: 
      return 2;
    case 1: 
      return 0;
    case 2: 
      return 1;
    }
    return 0;
  }
  
  /**
   * The item tree is put in as a Serializable under "data", and PushSelectActivity returns its
   * result under the same key.
   */
  private Bundle buildPushSelectBundle(ArrayList<ChannelAlarmItem> items, String title, int requestCode) {
    Bundle bundle = new Bundle();
    bundle.putSerializable("data", items);
    bundle.putInt("eventId", requestCode);
    bundle.putString("title", title);
    
    return bundle;
  }
  
  /**
   * Puts the preview label in front of the resource options; with two options displayNames has
   * three entries and the spinner ids are 1, 2 and 3.
   */
  private void initDisplayOptions()
  {
    String[] options = getResources().getStringArray(R.array.push_display_type);
    displayNames = new String[options.length + 1];
    pushTypeOptions = new ArrayList();
    displayNames[0] = getString(R.string.fun_preview);
    for (int i = 0; i < options.length; i++) {
      displayNames[(i + 1)] = options[i];
    }
    for (int j = 0; j < displayNames.length; j++) {
      SpinnerItem item = new SpinnerItem(displayNames[j], j + 1);
      pushTypeOptions.add(item);
    }
  }
  
  /**
   * Sets up the back and save buttons; save stays invisible until items are loaded or the switch
   * is turned on.
   */
  private void initTitleBar(View mAnimation) {
    View titleView = mAnimation.findViewById(R.id.title_layout);
    TextView titleCenter = (TextView)titleView.findViewById(R.id.title_center);
    titleCenter.setText(device.getName());
    
    ImageView leftImage = (ImageView)titleView.findViewById(R.id.title_left_image);
    leftImage.setVisibility(View.VISIBLE);
    leftImage.setBackgroundResource(R.drawable.title_btn_back);
    leftImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
      }
      
    });
    saveImage = ((ImageView)titleView.findViewById(R.id.title_right_image));
    saveImage.setVisibility(View.INVISIBLE);
    saveImage.setBackgroundResource(R.drawable.title_save_btn);
    saveImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (CommonUtils3.isFastTap()) {
          return;
        }
        // Collects the selections and logs each entry before the face key is split.
        final HashMap<String, ArrayList<Integer>> selectionMap = collectSelections();
        boolean isfacedetection = false;
        for (Map.Entry<String, ArrayList<Integer>> newEntry : selectionMap.entrySet()) {
          com.mm.android.dahua.utility.LogHelper.i("info", newEntry.getKey() + "-" + newEntry.getValue(), null);
          if (newEntry.getKey().equals("FaceComparision::FaceDetection")) {
            isfacedetection = true;
            break;
          }
        }
        // The device takes the two face events separately, so the combined key is replaced by both
        // names sharing the same index list.
        if (isfacedetection) {
          selectionMap.put("FaceComparision", selectionMap.get("FaceComparision::FaceDetection"));
          selectionMap.put("FaceDetection", selectionMap.get("FaceComparision::FaceDetection"));
          selectionMap.remove("FaceComparision::FaceDetection");
        }
        // A non-VTO save with nothing selected is refused with a message instead of sending an
        // empty config.
        if ((selectionMap.size() == 0) && (!directVto)) {
          PushConfigActivity.this.onSpeedChanged(R.string.push_no_data);
        }
        else {
          showProgress(getString(R.string.common_msg_wait), false);
          pushThread = new Thread(new Runnable()
          {
            
            @Override
            public void run()
            {
              // The token may have arrived since initData, so Firebase is asked again before the
              // save gives up.
              if ((registrationId == null) || (registrationId.equals(""))) {
                registrationId = FirebaseInstanceId.getInstance().getToken();
                if ((registrationId == null) || (registrationId.equals(""))) {
                  PushConfigActivity.this.onSpeedChanged(R.string.push_subscribe_failed);
                  dismissProgress();
                  return;
                }
              }
              
              LoginHandle handle = login();
              if (handle.handle == 0L) {
                dismissProgress();
                return;
              }
              // A device without a UUID gets a random one, stored through DeviceDao2 so later
              // saves reuse it.
              if ((device.getUuid() == null) || ("".equals(device.getUuid()))) {
                device.setUuid(UUID.randomUUID().toString().trim());
                DeviceDao2.getInstance().updateDevice(device);
              }
              Log.i("info", "REGISITERID=" + registrationId);
              // VTO devices send PushManager's VTO event map; all others send the map collected
              // above.
              boolean succ = (directVto) ? PushManager.getInstance().setPushConfig(handle.handle, registrationId, 
                packageName, 500654080L, 
                PushManager.getInstance().getVtoEventMap(), device
                .getUuid(), device.getName(), 1) : PushManager.getInstance().setPushConfig(handle.handle, registrationId, 
                packageName, 500654080L, selectionMap, device.getUuid(), device.getName(), 1);
              
              if (succ) {
                ArrayList<Integer> deviceIds = new ArrayList();
                deviceIds.add(Integer.valueOf(deviceId));
                
                // Stored records are replaced, not merged: all are cleared, then one is added per
                // selected leaf.
                PushStateManager.getInstance().clearRecords(deviceId);
                if (directVto) {
                  // The record time is the current time plus the same constant passed to
                  // setPushConfig.
                  long time = System.currentTimeMillis();
                  time += 500654080L;
                  // A VTO save stores one "CallNoAnswered" record on the first channel with mode
                  // 2, so the device needs at least one channel.
                  List<PartStatus> mPartStatus = ChannelDao2.getInstance().getChannels(deviceId);
                  int t_channelId = mPartStatus.get(0).getId();
                  PushRecord tmpPushRecord = new PushRecord(t_channelId, deviceId, device.getUuid(), "CallNoAnswered", 2, time);
                  PushStateManager.getInstance().addRecord(tmpPushRecord);
                }
                else {
                  // Walks up to three levels; isGroup separates groups from leaves, and only
                  // selected leaves produce records.
                  for (ChannelAlarmItem RecIt : topItems) {
                    for (ChannelAlarmItem secRecItem : RecIt.getChildren()) {
                      if (secRecItem.isGroup()) {
                        for (ChannelAlarmItem tdRecItem : secRecItem.getChildren()) {
                          if (tdRecItem.isGroup()) {
                            for (ChannelAlarmItem thdRecItem : tdRecItem.getChildren()) {
                              if (thdRecItem.isSelected()) {
                                long time = System.currentTimeMillis();
                                time += 500654080L;
                                PushRecord record;
                                // A combined face leaf produces two records, one for each face
                                // event, with the same channel and time.
                                PushRecord record1; if (thdRecItem.getAlarmType()
                                  .equals("FaceComparision::FaceDetection")) {
                                  // Every record carries the mode from toPushMode; display index 0
                                  // stores mode 2, which restoreState maps back to index 0.
                                  record1 = new PushRecord(thdRecItem.getId(), deviceId, device.getUuid(), "FaceComparision", toPushMode(selectedDisplayIndex), time);
                                  
                                  PushStateManager.getInstance().addRecord(record1);
                                  record = new PushRecord(thdRecItem.getId(), deviceId, device.getUuid(), "FaceDetection", toPushMode(selectedDisplayIndex), time);
                                }
                                else
                                {
                                  record = new PushRecord(thdRecItem.getId(), deviceId, device.getUuid(), thdRecItem.getAlarmType(), toPushMode(selectedDisplayIndex), time);
                                }
                                PushStateManager.getInstance().addRecord(record);
                              }
                            }
                          }
                          else if (tdRecItem.isSelected()) {
                            long time = System.currentTimeMillis();
                            time += 500654080L;
                            PushRecord record;
                            PushRecord record1; if (tdRecItem.getAlarmType()
                              .equals("FaceComparision::FaceDetection")) {
                              record1 = new PushRecord(tdRecItem.getId(), deviceId, device.getUuid(), "FaceComparision", toPushMode(selectedDisplayIndex), time);
                              
                              PushStateManager.getInstance().addRecord(record1);
                              record = new PushRecord(tdRecItem.getId(), deviceId, device.getUuid(), "FaceDetection", toPushMode(selectedDisplayIndex), time);
                            }
                            else
                            {
                              record = new PushRecord(tdRecItem.getId(), deviceId, device.getUuid(), tdRecItem.getAlarmType(), toPushMode(selectedDisplayIndex), time);
                            }
                            PushStateManager.getInstance().addRecord(record);
                          }
                        }
                      }
                      else if (secRecItem.isSelected()) {
                        long time = System.currentTimeMillis();
                        time += 500654080L;
                        PushRecord record;
                        PushRecord record1; if (secRecItem.getAlarmType()
                          .equals("FaceComparision::FaceDetection")) {
                          record1 = new PushRecord(secRecItem.getId(), deviceId, device.getUuid(), "FaceComparision", toPushMode(selectedDisplayIndex), time);
                          
                          PushStateManager.getInstance().addRecord(record1);
                          record = new PushRecord(secRecItem.getId(), deviceId, device.getUuid(), "FaceDetection", toPushMode(selectedDisplayIndex), time);
                        }
                        else
                        {
                          record = new PushRecord(secRecItem.getId(), deviceId, device.getUuid(), secRecItem.getAlarmType(), toPushMode(selectedDisplayIndex), time);
                        }
                        PushStateManager.getInstance().addRecord(record);
                      }
                    }
                  }
                }
                PushConfigActivity.this.onSpeedChanged(R.string.push_push_success);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("deviceId", deviceId);
                intent.putExtras(bundle);
                // Returns code 129 with the device id so the calling screen can refresh that
                // device.
                setResult(129, intent);
                finish();
              } else {
                PushConfigActivity.this.onSpeedChanged(R.string.push_push_failed);
              }
              
              // Runs after both success and failure of setPushConfig, but not after a failed
              // login, which returned earlier.
              LoginManager.instance().release(String.valueOf(deviceId));
              dismissProgress();
            }
          });
          pushThread.start();
        }
      }
    });
  }
  
  /**
   * Two categories with one leaf per channel each; buildItems needs the names and event lists in
   * matching order.
   */
  private void initBasicItems() {
    basicItems = new ArrayList();
    ArrayList<String> signal = new ArrayList();
    ArrayList<String> types = new ArrayList();
    
    signal.add("LeHeadDetection");
    types.add(getString(R.string.push_type_lehead_detection));
    signal.add("VideoMotion");
    types.add(getString(R.string.push_type_vedio_motion));
    
    buildItems(basicItems, types, signal);
  }
  
  private void initNetworkItems() {
    networkItems = new ArrayList();
    ArrayList<String> signal = new ArrayList();
    ArrayList<String> types = new ArrayList();
    
    // The network alarm group exists only when the device has alarm inputs, one leaf per input.
    if (alarmInCount.intValue() > 0) {
      signal.add("AlarmNet");
      types.add(getString(R.string.push_type_net_alarm));
    }
    signal.add("NetMonitorAbort");
    types.add(getString(R.string.push_type_pic_outline));
    
    buildItems(networkItems, types, signal);
  }
  
  private void initLowPowerItems() {
    lowPowerItems = new ArrayList();
    // A single leaf bound to the first channel at index 0, so channels must not be empty;
    // collectSelections sends it as a key with no list.
    ChannelAlarmItem channelAlarmItem = new ChannelAlarmItem();
    channelAlarmItem.setName(getString(R.string.push_type_low_power_alarm_kind));
    channelAlarmItem.setAlarmType("BatteryLowPower");
    channelAlarmItem.setId(channels.get(0).getId());
    channelAlarmItem.setIndex(0);
    lowPowerItems.add(channelAlarmItem);
  }
  
  private void initSensorItems() {
    sensorItems = new ArrayList();
    ArrayList<String> sensorsignal = new ArrayList();
    ArrayList<String> sensortypes = new ArrayList();
    // Alarm-box and IPC groups with one leaf per channel; the alarm-box group may later be removed
    // by onSelectionResult.
    sensorsignal.add("AlarmBoxAlarm");
    sensortypes.add(getString(R.string.push_type_alarm_box));
    sensorsignal.add("AlarmIPC");
    sensortypes.add(getString(R.string.push_type_pic_outside));
    
    buildItems(sensorItems, sensortypes, sensorsignal);
    
    ArrayList<ChannelAlarmItem> items2 = new ArrayList();
    ArrayList<String> signal2 = new ArrayList();
    ArrayList<String> types2 = new ArrayList();
    signal2.add("CoaxialHighTemperatureAlarm");
    types2.add(getString(R.string.push_type_high_temperature));
    signal2.add("CoaxialLowTemperatureAlarm");
    types2.add(getString(R.string.push_type_low_temperature));
    signal2.add("CoaxialHighHumidityAlarm");
    types2.add(getString(R.string.push_type_high_humidity));
    signal2.add("CoaxialLowHumidityAlarm");
    types2.add(getString(R.string.push_type_low_humidity));
    
    buildItems(items2, types2, signal2);
    
    // This group (id 15) has no event type, which makes collectSelections read its four
    // temperature and humidity groups one level deeper.
    ChannelAlarmItem sensorTop = new ChannelAlarmItem();
    sensorTop.setName(getString(R.string.push_type_simulate));
    sensorTop.setId(15);
    sensorTop.setChildren(items2);
    
    sensorItems.add(sensorTop);
  }
  
  private void initVideoBlindItems() {
    videoBlindItems = new ArrayList();
    // One leaf per channel, using the channel number as the index that is sent.
    for (int i = 0; i < channels.size(); i++) {
      PartStatus status = channels.get(i);
      ChannelAlarmItem item = new ChannelAlarmItem(status.getId(), status.getName(), "VideoBlind", status.getNum());
      videoBlindItems.add(item);
    }
  }
  
  /**
   * Leaves carry the combined face type, which the save path splits into two events.
   */
  private void initFaceItems() {
    faceItems = new ArrayList();
    for (int i = 0; i < channels.size(); i++) {
      PartStatus status = channels.get(i);
      ChannelAlarmItem item = new ChannelAlarmItem(status.getId(), status.getName(), "FaceComparision::FaceDetection", status.getNum());
      faceItems.add(item);
    }
  }
  
  /**
   * One leaf per alarm input; its index is the input number, not a channel number.
   */
  private void initLocalAlarmItems() {
    localAlarmItems = new ArrayList();
    for (int i = 0; i < alarmInCount.intValue(); i++) {
      // Inputs beyond the channel count reuse the last channel's id; with 2 channels and 4 inputs,
      // inputs 2 and 3 use the second channel.
      PartStatus status = i >= channels.size() ? 
        channels.get(channels.size() - 1) : 
        channels.get(i);
      // Builds a zero-padded label; input index 2 becomes the pushTypes[3] text followed by " 03".
      String name = pushTypes[3] + " " + String.format(Locale.US, "%02d", new Object[] { Integer.valueOf(i + 1) });
      ChannelAlarmItem item = new ChannelAlarmItem(status.getId(), name, "AlarmLocal", i);
      localAlarmItems.add(item);
    }
  }
  
  /**
   * Only channels that report isVto get a no-answer leaf.
   */
  private void initNoAnswerItems() {
    noAnswerItems = new ArrayList();
    for (int i = 0; i < channels.size(); i++) {
      PartStatus status = channels.get(i);
      if (status.isVto()) {
        ChannelAlarmItem item = new ChannelAlarmItem(status.getId(), status.getName(), "NoAnswerCall", status.getNum());
        noAnswerItems.add(item);
      }
    }
  }
  
  /**
   * Order matters: channels first, then the item lists that read them, then buildTopItems that
   * attaches those lists, then restoreState that reads the tree; the views are only touched
   * afterwards on the UI thread.
   */
  private void loadChannelsAndItems() {
    new Thread(new Runnable()
    {
      @Override
      public void run() {
        LoginHandle handle = login();
        if (handle.handle != 0L) {
          // Cloud devices take their channels from the cloud database by serial number; others
          // from ChannelDao2.
          if (deviceId >= 1000000) {
            String username = AppSession.getAccountService().getUsername(3);
            DeviceEntity deviceById = DeviceDao.getInstance(PushConfigActivity.this, username).getDeviceById(deviceId - 1000000);
            List<ChannelEntity> channelEntitys = ChannelDao.getInstance(PushConfigActivity.this, username).getChannelListBySN(deviceById.getSN());
            channels = new ArrayList();
            for (ChannelEntity channelEntity : channelEntitys) {
              channels.add(channelEntity.toChannel());
            }
          } else {
            channels = ChannelDao2.getInstance().getNormalChannels(deviceId);
          }        
          initBasicItems();
          if (PushConfigActivity.this.capabilities.contains("NetworkAlarm")) {
            initNetworkItems();
          }
          if (PushConfigActivity.this.capabilities.contains("LowPowerAlarm")) {
            initLowPowerItems();
          }
          if (PushConfigActivity.this.capabilities.contains("SensorAlarm")) {
            initSensorItems();
          }
          if (PushConfigActivity.this.capabilities.contains("CamMasking")) {
            initVideoBlindItems();
          }
          if (PushConfigActivity.this.capabilities.contains("FaceDetect")) {
            initFaceItems();
          }
          // Built for every device; buildTopItems adds the row only when alarmInCount is above
          // zero.
          initLocalAlarmItems();
          initNoAnswerItems();
          if (PushConfigActivity.this.capabilities.contains("HddAlarm")) {
            initStorageItems();
          }
          initThermalTemperItems();
          initFireWarningItems();
          if (PushConfigActivity.this.capabilities.contains("Defocus")) {
            initDefocusItems();
          }
          if (PushConfigActivity.this.capabilities.contains("AudioDetect")) {
            initAudioItems();
          }
          if (PushConfigActivity.this.capabilities.contains("VoltageTest")) {
            initVoltageItems();
          }
          if (PushConfigActivity.this.capabilities.contains("IVS")) {
            initIvsItems();
          }
          if (PushConfigActivity.this.capabilities.contains("ThermalImage")) {
            initThermalItems();
          }
          
          buildTopItems();
          restoreState();
          
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // selectedDisplayIndex comes from restoreState, so the picker opens on the stored
              // mode.
              pushTypeText.setText(displayNames[selectedDisplayIndex]);
              pushTypeOptions.get(selectedDisplayIndex).selected = true;
              enableImage.setSelected(true);
              switchOpenLayout.setVisibility(View.VISIBLE);
              
              saveImage.setVisibility(View.VISIBLE);
              adapter.notifyDataSetChanged();
            }
          });
        }
        // The progress is dismissed whether or not the login succeeded.
        dismissProgress();
        
        // Runs even when login failed, since the code above only skips work on a zero handle.
        LoginManager.instance().release(String.valueOf(deviceId));
      }
    }).start();
  }
  
  /**
   * Every storage leaf is bound to the first channel with index 0, so the event name alone tells
   * the entries apart.
   */
  private void initStorageItems() {
    storageItems = new ArrayList();
    String[] types = getResources().getStringArray(R.array.push_storage_type);
    for (int i = 0; i < types.length; i++) {
      ChannelAlarmItem item = new ChannelAlarmItem(channels.get(0).getId(), 
        types[i], STORAGE_EVENTS[i], 0);
      storageItems.add(item);
    }
  }
  
  /**
   * One leaf per channel, indexed by channel number.
   */
  private void initThermalTemperItems() {
    thermalTemperItems = new ArrayList();
    for (int i = 0; i < channels.size(); i++) {
      PartStatus status = channels.get(i);
      ChannelAlarmItem item = new ChannelAlarmItem(status.getId(), status.getName(), "HeatImagingTemper", status.getNum());
      thermalTemperItems.add(item);
    }
  }
  
  /**
   * One leaf per channel, indexed by channel number.
   */
  private void initFireWarningItems() {
    fireWarningItems = new ArrayList();
    for (int i = 0; i < channels.size(); i++) {
      PartStatus status = channels.get(i);
      ChannelAlarmItem item = new ChannelAlarmItem(status.getId(), status.getName(), "FireWarning", status.getNum());
      fireWarningItems.add(item);
    }
  }
  
  /**
   * One leaf per channel with index set to the channel number, as with the other per-channel rows.
   */
  private void initDefocusItems() {
    defocusItems = new ArrayList();
    for (int i = 0; i < channels.size(); i++) {
      PartStatus status = channels.get(i);
      ChannelAlarmItem item = new ChannelAlarmItem(status.getId(), status.getName(), "VideoUnFocus", status.getNum());
      defocusItems.add(item);
    }
  }
  
  /**
   * One leaf per channel with index set to the channel number.
   */
  private void initAudioItems() {
    audioItems = new ArrayList();
    for (int i = 0; i < channels.size(); i++) {
      PartStatus status = channels.get(i);
      ChannelAlarmItem item = new ChannelAlarmItem(status.getId(), status.getName(), "AudioAnomaly", status.getNum());
      audioItems.add(item);
    }
  }
  
  /**
   * Two groups, each with one leaf per channel through buildItems.
   */
  private void initVoltageItems() {
    voltageItems = new ArrayList();
    ArrayList<String> voltagesignal = new ArrayList();
    ArrayList<String> voltagetypes = new ArrayList();
    
    voltagesignal.add("UnderVoltage");
    voltagetypes.add(getString(R.string.push_type_under_voltage));
    voltagesignal.add("OverVoltage");
    voltagetypes.add(getString(R.string.push_type_over_voltage));
    
    buildItems(voltageItems, voltagetypes, voltagesignal);
  }
  
  /**
   * Five event groups, each with one leaf per channel; the event strings are sent to the device
   * exactly as written.
   */
  private void initIvsItems() {
    ivsItems = new ArrayList();
    ArrayList<String> ivssignal = new ArrayList();
    ArrayList<String> ivstypes = new ArrayList();
    
    ivssignal.add("CrossLineDetection");
    ivstypes.add(getString(R.string.push_type_crossLine_detection));
    ivssignal.add("CrossRegionDetection");
    ivstypes.add(getString(R.string.push_type_crossregion_detection));
    ivssignal.add("LeftDetection");
    ivstypes.add(getString(R.string.push_type_left_detection));
    ivssignal.add("TakenAwayDetection");
    ivstypes.add(getString(R.string.push_type_takenaway_detection));
    ivssignal.add("VideoAbnormalDetection&SceneChange");
    ivstypes.add(getString(R.string.push_type_scenechange));
    
    buildItems(ivsItems, ivstypes, ivssignal);
  }
  
  /**
   * Six thermal event groups with per-channel leaves, shown under the thermal imaging row.
   */
  private void initThermalItems() {
    thermalItems = new ArrayList();
    ArrayList<String> thermalsignal = new ArrayList();
    ArrayList<String> thermaltypes = new ArrayList();
    
    thermalsignal.add("HeatImagingTemper");
    thermaltypes.add(getString(R.string.push_type_temperature));
    thermalsignal.add("BetweenRulesTemperDiffAlarm");
    thermaltypes.add(getString(R.string.push_type_difference_in_temperature));
    thermalsignal.add("FireWarning");
    thermaltypes.add(getString(R.string.push_type_firewaring));
    thermalsignal.add("HotSpotWarning");
    thermaltypes.add(getString(R.string.push_type_hotspot_warning));
    thermalsignal.add("ColdSpotWarning");
    thermaltypes.add(getString(R.string.push_type_coldspot_warning));
    thermalsignal.add("FaceOverHeating");
    thermaltypes.add(getString(R.string.push_type_fever_warning));
    
    buildItems(thermalItems, thermaltypes, thermalsignal);
  }
  
  /**
   * The order of adds is the order of the list rows. Row ids are read elsewhere: 5 and 17 in
   * collectSelections and restoreState, 14 in the click handler and onSelectionResult.
   */
  private void buildTopItems() {
    topItems = new ArrayList();
    if (capabilities.contains("IVS")) {
      ChannelAlarmItem intelligentTop = new ChannelAlarmItem();
      intelligentTop.setName(getResources().getString(R.string.push_type_intelligent));
      intelligentTop.setId(10);
      intelligentTop.setChildren(ivsItems);
      topItems.add(intelligentTop);
    }
    if (capabilities.contains("ThermalImage")) {
      ChannelAlarmItem thermalTop = new ChannelAlarmItem();
      thermalTop.setName(getResources().getString(R.string.push_type_thermal_imaging));
      thermalTop.setId(11);
      thermalTop.setChildren(thermalItems);
      topItems.add(thermalTop);
    }
    // The basic row is the only one added for every device.
    ChannelAlarmItem basicTop = new ChannelAlarmItem();
    basicTop.setName(pushTypes[0]);
    basicTop.setId(0);
    basicTop.setChildren(basicItems);
    topItems.add(basicTop);
    if (capabilities.contains("CamMasking")) {
      ChannelAlarmItem videoBlindTop = new ChannelAlarmItem();
      videoBlindTop.setName(pushTypes[1]);
      videoBlindTop.setAlarmType("VideoBlind");
      videoBlindTop.setId(1);
      videoBlindTop.setChildren(videoBlindItems);
      
      topItems.add(videoBlindTop);
    }
    if (capabilities.contains("Defocus")) {
      ChannelAlarmItem videoUnFocusTop = new ChannelAlarmItem();
      videoUnFocusTop.setName(pushTypes[8]);
      videoUnFocusTop.setAlarmType("VideoUnFocus");
      videoUnFocusTop.setId(8);
      videoUnFocusTop.setChildren(defocusItems);
      
      topItems.add(videoUnFocusTop);
    }
    if (capabilities.contains("FaceDetect")) {
      ChannelAlarmItem faceTop = new ChannelAlarmItem();
      faceTop.setName(getResources().getString(R.string.push_type_face_alarm));
      faceTop.setAlarmType("FaceComparision::FaceDetection");
      faceTop.setId(2);
      faceTop.setChildren(faceItems);
      topItems.add(faceTop);
    }
    if (capabilities.contains("AudioDetect")) {
      ChannelAlarmItem voiceTop = new ChannelAlarmItem();
      voiceTop.setName(pushTypes[9]);
      voiceTop.setAlarmType("AudioAnomaly");
      voiceTop.setId(9);
      voiceTop.setChildren(audioItems);
      topItems.add(voiceTop);
    }
    
    // The local alarm row appears only when the device has alarm inputs.
    if (alarmInCount.intValue() > 0) {
      ChannelAlarmItem localAlarmTop = new ChannelAlarmItem();
      localAlarmTop.setName(pushTypes[3]);
      localAlarmTop.setAlarmType("AlarmLocal");
      localAlarmTop.setId(3);
      localAlarmTop.setChildren(localAlarmItems);
      topItems.add(localAlarmTop);
    }
    
    if (noAnswerSupported) {
      ChannelAlarmItem noResponseTop = new ChannelAlarmItem();
      noResponseTop.setName(pushTypes[4]);
      noResponseTop.setAlarmType("NoAnswerCall");
      noResponseTop.setId(4);
      noResponseTop.setChildren(noAnswerItems);
      
      topItems.add(noResponseTop);
    }
    if (capabilities.contains("HddAlarm")) {
      ChannelAlarmItem displayStorageTop = new ChannelAlarmItem();
      displayStorageTop.setName(getResources().getString(R.string.push_type_disk_alarm));
      displayStorageTop.setAlarmType("HDD Alarm");
      displayStorageTop.setId(5);
      displayStorageTop.setChildren(storageItems);
      topItems.add(displayStorageTop);
    }
    if (capabilities.contains("VoltageTest")) {
      ChannelAlarmItem voltageTop = new ChannelAlarmItem();
      voltageTop.setName(getString(R.string.push_type_voltage_detection));
      voltageTop.setId(12);
      voltageTop.setChildren(voltageItems);
      topItems.add(voltageTop);
    }
    if (capabilities.contains("NetworkAlarm")) {
      ChannelAlarmItem netTop = new ChannelAlarmItem();
      netTop.setName(getString(R.string.push_type_net_alarm_kind));
      netTop.setId(13);
      netTop.setChildren(networkItems);
      topItems.add(netTop);
    }
    if (capabilities.contains("LowPowerAlarm")) {
      ChannelAlarmItem lowePowerTop = new ChannelAlarmItem();
      lowePowerTop.setName(getString(R.string.push_type_low_power_alarm_title));
      lowePowerTop.setId(17);
      lowePowerTop.setAlarmType("BatteryLowPower");
      lowePowerTop.setChildren(lowPowerItems);
      topItems.add(lowePowerTop);
    }
    // Added last on purpose: onSelectionResult takes the final top item and treats it as the
    // sensor row.
    if (capabilities.contains("SensorAlarm")) {
      ChannelAlarmItem netSensorTop = new ChannelAlarmItem();
      netSensorTop.setName(getString(R.string.push_type_sensor_alarm_kind));
      netSensorTop.setId(14);
      netSensorTop.setChildren(sensorItems);
      topItems.add(netSensorTop);
    }
  }
  
  /**
   * Marks the stored choices on the fresh tree and picks the display mode from them.
   */
  private void restoreState() {
    pushRecords = new ArrayList();
    pushRecords = (ArrayList)PushStateManager.getInstance().getRecords(deviceId);
    for (int i = 0; i < topItems.size(); i++) {
      ChannelAlarmItem channelAlarmItem = topItems.get(i);
      int type = channelAlarmItem.getId();
      switch (type)
      {
      case 5: 
        // Storage records map to storageItems by their position in STORAGE_EVENTS.
        for (PushRecord record : pushRecords) {
          for (int j = 0; j < STORAGE_EVENTS.length; j++) {
            if (record.getEventType().equals(STORAGE_EVENTS[j]))
            {
              storageItems.get(j).setSelected(true);
            }
          }
        }
        break;
      case 17: 
        // Any low-power record selects the single low-power leaf.
        for (PushRecord record : pushRecords) {
          if (record.getEventType().equals("BatteryLowPower"))
          {
            lowPowerItems.get(0).setSelected(true);
          }
        }
        break;
      case 0: 
      case 1: 
      case 2: 
      case 3: 
      case 4: 
      case 6: 
      case 7: 
      case 8: 
      case 9: 
      case 10: 
      case 11: 
      case 12: 
      case 13: 
      case 14: 
      case 15: 
      case 16: 
      default: 
        // All other row ids share the generic matching in applySavedSelection.
        applySavedSelection(channelAlarmItem);
      }
      
    }
    // All records of one save share a mode, so the first record decides; with no records the
    // preview option is used.
    selectedDisplayIndex = pushRecords.size() == 0 ? 0 : toDisplayMode(pushRecords.get(0).getPushMode());
  }
  
  /**
   * Deselects each row's children and then empties the list, so each row stays but has no
   * children.
   */
  private void clearSelections() {
    for (ChannelAlarmItem RecIt : topItems) {
      for (ChannelAlarmItem secRecItem : RecIt.getChildren()) {
        secRecItem.setSelected(false);
      }
      RecIt.getChildren().clear();
    }
  }
  
  /**
   * Cloud ids log in with the entity and the account access key, others with the device itself. On
   * a zero handle it posts an error toast; every call in this class comes from a worker thread.
   */
  private LoginHandle login() {
    com.mm.android.dahua.utility.LogHelper.d("blue", "Push Device Name:" + device.getName(), null);
    if (device.getId() >= 1000000)
    {
      final LoginHandle cloudHandle = DeviceLoginHelper.getInstance().loginDeviceByEntity(device.getEntity(), AppSession.getCloudAccount().getAccessKey());
      if (cloudHandle.handle == 0L)
      {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            PushConfigActivity.this.showToast(ErrorMessageUtils.getErrorMessage(cloudHandle.errorCode, PushConfigActivity.this));
          }
        });
        
      }
      return cloudHandle;
    }
    // The password is masked in the log.
    com.mm.android.dahua.utility.LogHelper.d("blue", "Push Device Pwd2: ***", null);
    final LoginHandle handle = DeviceLoginHelper.getInstance().loginDevice(device);
    if (handle.handle == 0L)
    {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          PushConfigActivity.this.showToast(ErrorMessageUtils.getErrorMessage(handle.errorCode, PushConfigActivity.this));
        }
      });
    }
    
    return handle;
  }
  
  /**
   * Gets the alarm-box counts keyed by channel, then always opens the selection screen for the
   * last top item, which buildTopItems keeps as the sensor row.
   */
  @Override
  public void onSelectionResult(int requestCode, SparseArray<Integer> results) {
    int index = -1;
    dismissProgress();
    ChannelAlarmItem targetTop = topItems.get(topItems.size() - 1);
    if (requestCode == 0) {
      // SparseArray walks keys in ascending order; results {3 → 8, 5 → 4} give channels [3, 5] and
      // counts [8, 4].
      alarmBoxChannels = new ArrayList();
      alarmBoxChannelCounts = new ArrayList();
      for (int i = 0; i < results.size(); i++) {
        alarmBoxChannels.add(Integer.valueOf(results.keyAt(i)));
        alarmBoxChannelCounts.add(results.valueAt(i));
      }
      
      if (alarmBoxChannels.size() != 0) {
        // Saved under the device name; collectSelections later reads these counts to turn box
        // numbers into alarm ranges.
        PreferenceHelper.saveAlarmConfig(device.getName(), this, alarmBoxChannelCounts);
      } else if (targetTop.getId() == 14) {
        index = -1;
        // Keeps the last matching position, then drops the alarm-box group so a device without
        // boxes shows none.
        for (int i = 0; i < targetTop.getChildren().size(); i++) {
          if ("AlarmBoxAlarm".equals(targetTop.getChildren().get(i).getAlarmType()))
          {
            index = i;
          }
        }
        if (index != -1)
          targetTop.getChildren().remove(index);
      }
    }
    else if (targetTop.getId() == 14) {
      index = -1;
      for (int i = 0; i < targetTop.getChildren().size(); i++) {
        if ("AlarmBoxAlarm".equals(targetTop.getChildren().get(i).getAlarmType())) {
          index = i;
        }
      }
      if (index != -1) {
        targetTop.getChildren().remove(index);
      }
    }
    startPushSelect(targetTop.getChildren(), targetTop.getName(), 0);
  }
  
  /**
   * Every spinner answer comes back under request 118; selectionState, not the request code, tells
   * onActivityResult what was picked.
   */
  private void startSpinner(ArrayList<SpinnerItem> items, boolean isMutSelect, String title, int requestCode)
  {
    Bundle bundle = buildSpinnerBundle(items, title, isMutSelect, requestCode);
    Intent intent = new Intent();
    intent.putExtras(bundle);
    intent.setClass(this, CommonSpinnerActivity.class);
    startActivityForResult(intent, 118);
  }
  
  /**
   * Clears all, then selects by position; indices [0, 2] select the first and third items. It
   * reads items.get(0), so the list must not be empty.
   */
  private void applySelectedIndices(ArrayList<ChannelAlarmItem> items, ArrayList<Integer> indices)
  {
    for (ChannelAlarmItem item : items)
      item.setSelected(false);
    for (Integer index : indices) {
      items.get(index.intValue()).setSelected(true);
    }
    // Local alarm choices are also saved to preferences, where applySavedSelection reads them
    // back.
    if ("AlarmLocal".equals(items.get(0).getAlarmType())) {
      PreferenceHelper.saveAlarmNums(this, device.getName(), indices);
    }
    adapter.notifyDataSetChanged();
  }
  
  /**
   * Adds one group per event name; the network alarm group gets one leaf per alarm input, every
   * other group one leaf per channel. types and signal must be the same length.
   */
  private void buildItems(ArrayList<ChannelAlarmItem> items, ArrayList<String> types, ArrayList<String> signal) {
    int size = types.size();
    for (int j = 0; j < size; j++) {
      ChannelAlarmItem item = new ChannelAlarmItem();
      item.setName(types.get(j));
      item.setAlarmType(signal.get(j));
      ArrayList<ChannelAlarmItem> items1 = new ArrayList();
      if (signal.get(j).equals("AlarmNet")) {
        for (int i = 0; i < alarmInCount.intValue(); i++) {
          // Inputs beyond the channel count reuse the last channel's id, as in
          // initLocalAlarmItems.
          PartStatus status = i >= channels.size() ? 
            channels.get(channels.size() - 1) : 
            channels.get(i);
          String name = getString(R.string.remote_alarm_in) + " " + String.format(Locale.US, "%02d", new Object[] { Integer.valueOf(i + 1) });
          ChannelAlarmItem netAlarm = new ChannelAlarmItem(status.getId(), name, "AlarmNet", i);
          items1.add(netAlarm);
        }
      } else {
        for (int i = 0; i < channels.size(); i++) {
          PartStatus status = channels.get(i);
          ChannelAlarmItem channelAlarmItem = new ChannelAlarmItem(status.getId(), status.getName(), signal.get(j), status.getNum());
          items1.add(channelAlarmItem);
        }
      }
      item.setChildren(items1);
      items.add(item);
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Builds the rows if none exist yet, since the code below reads topItems by position.
    if ((topItems == null) || (topItems.size() == 0)) {
      buildTopItems();
    }
    if ((requestCode == 118) && (resultCode == Activity.RESULT_OK))
    {
      ArrayList<Integer> selectedIds = data.getIntegerArrayListExtra("item_selected_ids");
      // Warns when a previously selected face channel is no longer chosen: old positions [0, 1]
      // and new ids [1] leave 0 out, so the prompt shows.
      if ("FaceComparision::FaceDetection".equals(topItems.get(selectionState.getPosition()).getAlarmType())) {
        ArrayList<ChannelAlarmItem> items = topItems.get(selectionState.getPosition()).getChildren();
        ArrayList<Integer> selectedDuplicateIds = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
          if (items.get(i).isSelected()) {
            selectedDuplicateIds.add(Integer.valueOf(i));
          }
        }
        boolean showPrompt = false;
        for (int i = 0; i < selectedDuplicateIds.size(); i++) {
          if (!selectedIds.contains(selectedDuplicateIds.get(i))) {
            showPrompt = true;
            break;
          }
        }
        if (showPrompt) {
          showDialog(R.string.push_cancel_face_fever_prompt, R.string.common_confirm);
        }
      }
      switch (selectionState.getMode()) {
      case 0: 
        // The first returned id is the chosen option's position; all options are cleared before it
        // is marked.
        int index = selectedIds.get(0).intValue();
        Iterator iterator = pushTypeOptions.iterator();
        while (iterator.hasNext()) { SpinnerItem item = (SpinnerItem)iterator.next();
          item.selected = false;
        }
        pushTypeOptions.get(index).selected = true;
        
        pushTypeText.setText(displayNames[index]);
        selectedDisplayIndex = index;
        break;
      case 1: 
        // Replaces the open row's selection with the returned indices.
        applySelectedIndices(topItems.get(selectionState.getPosition()).getChildren(), selectedIds);
        break;
      default: 
        break; }
      return;
    }
    if ((requestCode == 148) && 
      (resultCode == Activity.RESULT_OK)) {
      // The selection screen sends back the whole edited tree, which replaces the open row's
      // children.
      ArrayList<ChannelAlarmItem> newItems = (ArrayList)data.getSerializableExtra("data");
      topItems.get(selectionState.getPosition()).setChildren(newItems);
      adapter.notifyDataSetChanged();
    }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // The layout must be set before initViews looks up its views, and initData must run before
    // initViews because the views read device.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.push_config_layout);
    initData();
    initViews(CommonUtils3.getContentView(this));
  }
  
  @Override
  protected void onDestroy()
  {
    // Waits for a running save so it completes before the activity is torn down; join blocks the
    // calling thread until then.
    if ((pushThread != null) && (pushThread.isAlive())) {
      try {
        pushThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    dismissProgress();
    super.onDestroy();
  }
}
