package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.nosaas.oem.OEMMoudle;
import com.mm.android.session.AppSession;
import com.mm.android.direct.cctv.callback.PlaybackCallback;
import com.mm.android.direct.cctv.callback.PlaybackTimeCallback;
import com.mm.android.direct.cctv.callback.PlaybackTimeSetCallback;
import com.mm.android.direct.cctv.datetimepicker.CalendarPopupWindow;
import com.mm.android.direct.cctv.datetimepicker.TimePopupWindow;
import com.mm.android.direct.cctv.devicemanager.view.DeviceTypeActivity;
import com.mm.android.direct.cctv.playback2.PlaybackTimeModel;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.widget.CustomListView;
import com.mm.android.direct.gdmssphone.ListElement.SelectState;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.common.util.DateUtils;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceDatabase;
import com.mm.device.DeviceGroup;
import com.mm.device.DeviceInfo;
import com.mm.device.GroupDao;
import com.mm.device.PartStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeviceListPlaybackActivity extends BaseActivity
  implements View.OnClickListener, PlaybackCallback, PlaybackTimeCallback, PlaybackTimeSetCallback, CalendarPopupWindow.OnDateConfirmListener, TimePopupWindow.OnTimeConfirmListener
{
  private DeviceAdapter adapter;
  /**
   * Holds the listener most recently made in getView. Each row's checkbox image keeps its own
   * listener, so this field only points at the one for the last row bound.
   */
  private View.OnClickListener arrowListener;
  private ImageView cameraTypeImg;
  private TextView cameraTypeText;
  /**
   * Rows currently shown, in screen order: headers and top-level rows after a load, plus the
   * children of whichever top-level row is expanded. The adapter reads only this list.
   */
  private ArrayList<ListElement> displayList = new ArrayList<ListElement>();
  private TextView doorTypeText;
  private ImageView doorTypeImg;
  private TextView endTimeText;
  private ImageView normalCheckbox;
  private ImageView alarmCheckbox;
  private ImageView motionCheckbox;
  private ImageView allCheckbox;
  private ImageView smartCheckbox;
  /**
   * Headers, device rows and group rows, in load order. findParent looks parents up here by id and
   * favorite flag, and onItemClick scans it for the row that is already expanded.
   */
  private ArrayList<ListElement> parentList = new ArrayList<ListElement>();
  /**
   * Holds the start and end of the playback window. It is created in onCreate before initViews
   * writes the default window into it.
   */
  private PlaybackTimeModel playbackTimeModel;
  private CalendarPopupWindow calendarPopup;
  private TimePopupWindow timePopup;
  private View selectText;
  private View selectTextLine;
  /**
   * Every row built by loadElements, collapsed children included. Selection state is kept on these
   * objects, and displayList holds the same instances, so a change made here shows once the
   * adapter is notified.
   */
  private ArrayList<ListElement> allList = new ArrayList<ListElement>();
  /**
   * Channel ids passed in by the caller. Rows whose id is in this list start selected, and in
   * single-pick mode a tap on one of them shows the already-open dialog instead of returning it.
   */
  private ArrayList<Integer> openChannels;
  private CustomListView listView;
  private LinearLayout startParent;
  /**
   * Last row tapped in the list. onActivityResult reads its channel details when a screen started
   * from here returns data.
   */
  private ListElement selectedElement;
  private TextView startPreviewText;
  private TextView startTimeText;
  /**
   * Mode string from the intent: "multiopen" shows checkboxes and the start button, "singleopen"
   * hides the start button, and "emap" changes the already-open message.
   */
  private String type;
  /**
   * Caller string from the intent, compared with "live", "playback", "playpitcure" and "emap" to
   * decide which rows load, which controls show and what a tap returns.
   */
  private String source;
  private View playbackTypeMainLayout;
  private ImageView playbackTypeTitleArrow;
  private View playbackTypeLayout;
  /**
   * "sourcemoduledoor" loads door devices; any other value, null included, loads favorite groups
   * and camera devices. The two tabs in onClick overwrite it.
   */
  private String sourceModule;
  
  public DeviceListPlaybackActivity()
  {
  }
  
  /**
   * Returns the children of parent parentId under favorite flag favorite, leaving out those
   * bound to a preview screen (previewNum not -1). Because both values must match, a group's rows
   * and a device's rows are kept apart even when the parent ids coincide.
   */
  private ArrayList<ListElement> getChildren(int parentId, int favorite)
  {
    ArrayList<ListElement> children = new ArrayList();
    Iterator iterator = this.allList.iterator();
    
    for (;;)
    {
      ListElement element;
      if (!iterator.hasNext())
        return children;
      else
      {
        element = (ListElement)iterator.next();
        if (parentId == element.getParent()
        		&& favorite == element.getFavorite()
        		&& element.previewNum == -1)
          children.add(element);
      }
    }
  }
    
  /**
   * Turns a group's channel map into cloud channel entities. Keys at or above 1000000 are cloud
   * ids, so the offset is removed before the lookup in the current user's ChannelDao, and ids it
   * cannot find are dropped. For example key 1000042 looks up channel 42. Keys below the offset
   * are not used here; loadElements gets a group's local channels from GroupDao.
   */
  private List<ChannelEntity> getChannelEntities(DeviceGroup partStatus){
	 List<ChannelEntity> list = new ArrayList<ChannelEntity>();
	 Integer key ;
	 for(Map.Entry<Integer, String> entry : partStatus.getChannelMap().entrySet()){
		 key = entry.getKey();
		 // cloud channel ids are offset by 1000000
		 if(key >= 1000000){
			 ChannelEntity chnEntity = ChannelDao.getInstance(this, AppSession.getUserInfo().getUsername(3)).getChannelEntityById(key-1000000);
			 if(chnEntity != null){
				 list.add(chnEntity);
			 }
		 }
	 }
	 return list;
  }
  /**
   * Flips one view's selected flag. The playback-type handlers in onClick rely on the target being
   * unselected beforehand, so the flip turns it on.
   */
  private void toggleSelected(View view)
  {
   boolean flag = view.isSelected();
    CommonUtils3.setViewsSelected(!flag, new View[] { view });
  }
  
  /**
   * Handles a checkbox tap on a row. A top-level row flips between all and none and pushes that to
   * its children; a channel row flips itself, then its parent's tri-state is recomputed and every
   * other copy of the same channel is set to match. The selection may hold at most 256 channels; a
   * tap that would pass that shows a message and leaves the states as they were. The start button
   * label and the list are refreshed at the end in every case.
   */
  private void toggleElement(ListElement element)
  {
    if (!element.isHasParent()) {
        if (isAllSelected(element)) {
        // 不带父节点，取消全选
        element.setSelectState(ListElement.SelectState.NO_SELECTED);
        
        updateChildrenSelect(element);
      } else {
        // 全选监控点
        int j = getSelectedChannelIds().size();
        // The check adds every eligible child, selected or not, to the current count. With 250
        // channels selected and a device with 8 unbound channels, 258 is over 256 and nothing
        // changes.
        int k = countOpenChildren(element) + j;
        
        if (k > 256) {
            onSpeedChanged(R.string.preview_atmost_open_max_camera);
        }else {
          // A half-selected row is not ALL_SELECTED, so a tap on it goes down this path and
          // selects all of its children.
          element.setSelectState(ListElement.SelectState.ALL_SELECTED);
          
          updateChildrenSelect(element);
        }
      }
    }else {
      if(isAllSelected(element)){
        element.setSelectState(ListElement.SelectState.NO_SELECTED);
        
      }else {
        // A channel bound to a preview screen first has its device's preview channels deselected
        // by clearChannelSelection, which lowers the count before the limit check below.
        if (element.previewNum != -1) {
          clearChannelSelection(element.getId());
        }
        int j = getSelectedChannelIds().size();
        // Only one channel is added, so the check uses the current count plus one: with 256
        // already selected this gives 257 and the tap is refused.
        int k = j + 1;
        if (k > 256) {
        	onSpeedChanged(R.string.preview_atmost_open_max_camera);
        }else {
          element.setSelectState(ListElement.SelectState.ALL_SELECTED);
        }
      }
      
      // Runs for both outcomes, so the parent and every other copy of this channel match the row
      // even when the limit refused the change.
      updateParentState(element);
      syncSameChannel(element);
    }
    
    updateStartButton();
    this.adapter.notifyDataSetChanged();
  }
  
  /**
   * Copies a parent's state, reduced to ALL or NO by toSelectState, to its children with the same
   * favorite flag, then mirrors each changed child to its other copies. When the parent is being
   * selected, children bound to a preview screen are left unchanged; when it is cleared, they are
   * cleared too.
   */
  private void updateChildrenSelect(ListElement element)
  {
    Iterator iterator = this.allList.iterator();
    Object changed = new ArrayList();
    while (true) {
    	ListElement child;
      if (iterator.hasNext()) {
         child = (ListElement)iterator.next();
        int i = element.getFavorite();
        if (element.getId() == child.getParent()) {
          // previewNum -1 means unbound. A bound child only passes when the parent is not
          // ALL_SELECTED, that is, when the parent has just been cleared.
          if (child.getFavorite() == i
        		  && (child.previewNum == -1 || !isAllSelected(element)))
            {
              ListElement.SelectState state = toSelectState(element);
              child.setSelectState(state);
              ((List<ListElement>)changed).add(child);
            }
        }
      } else {
         // Each changed child's state is now copied to rows with the same id elsewhere, such as
         // the same channel under a favorite group, and those rows' parents are recomputed.
         Iterator changedIterator = ((List<ListElement>)changed).iterator();

        while (true) {
          if (changedIterator.hasNext()) {
            ListElement changedChild = (ListElement)changedIterator.next();
            syncSameChannel(changedChild);
          } else {
            return;
          }
        }
      }
    }
  }
  
  /**
   * Linear search of openChannels for id, stopping at the first match. Cloud rows are checked with
   * their offset ids, for example 1000042 for cloud channel 42.
   */
  private boolean containsOpenChannel(int id)
  {
    boolean isExit = false;
    Iterator iterator = this.openChannels.iterator();
    while (iterator.hasNext()) {
      Integer openChannel = (Integer) iterator.next();
      int channelId = openChannel.intValue();
      if (channelId == id) {
      	isExit = true;
      	break;
      }
    }
    
    return isExit;
  }
  
  /**
   * Derives the tri-state of the row with id parentId and favorite flag favorite from its leaf
   * children, ignoring children bound to a preview screen. No selected child gives NO_SELECTED,
   * some give HALF_SELECTED and all give ALL_SELECTED. For example, 3 of 5 gives HALF_SELECTED. A
   * row with no eligible children gets NO_SELECTED.
   */
  private SelectState getSelectStateOf(int parentId, int favorite)
  {
    ArrayList<ListElement> listElements = getChildren(parentId, favorite);
    int i = 0;
    Object iterator = listElements.iterator();
    ListElement.SelectState state;
    while (true) {
    	ListElement child;
    	 if( !((Iterator)iterator).hasNext())
    		 break;
    		 child = (ListElement)((Iterator)iterator).next();
    		 // The parent, favorite and preview tests repeat those in getChildren; the isHasChild
    		 // test is the one that can still drop a row at this point.
    		 if (parentId == child.getParent()) {
    			 if ( favorite != child.getFavorite() 
    					 || child.isHasChild() 
    					 || child.previewNum != -1)
    			 continue;
     				 if (isAllSelected(child)) { i++;}
    		 }
    		 
    	 }
    		  
    // No selected eligible child gives NO_SELECTED, which also covers a device whose channels are
    // all bound to preview screens, since getChildren leaves those out.
    if (i == 0) {
      state = ListElement.SelectState.NO_SELECTED;
    }else {
      int j = 0;
      if (i > j) {
        int k = listElements.size();
        if (i < k) {
          state = ListElement.SelectState.HALF_SELECTED;
        }else {
          state = ListElement.SelectState.ALL_SELECTED;
        }
      }else {
        state = ListElement.SelectState.ALL_SELECTED;
      }
    }
    return state;
  }
  
  /**
   * Empties and drops the three row lists and the tapped row before the screen closes. Each list
   * is null-checked, so a second call, as onDestroy makes after the start button or a pick, does
   * nothing more. The adapter is told after displayList is null, and getCount then reports 0 rows.
   * System.gc is only a request to the runtime.
   */
  private void releaseResources()
  {
    if (this.displayList != null) {
      this.displayList.clear();
      this.displayList = null;
      if (this.adapter != null) {
        this.adapter.notifyDataSetChanged();
      }
    }
    
    if (this.allList != null) {
      this.allList.clear();
      this.allList = null;
    }
    
    if (this.parentList != null) {
      this.parentList.clear();
      this.parentList = null;
    }
    
    this.selectedElement = null;
    System.gc();
  }
  
  /**
   * Looks up the device that owns channel id and deselects every leaf row whose id matches one of
   * that device's preview channels, mirroring each change to the row's other copies. When
   * DeviceDao2 finds no owning device, nothing changes.
   */
  private void clearChannelSelection(int id)
  {
    DeviceInfo device = DeviceDao2.getInstance().getDeviceByChannelId(id);
    if (device == null) {
    	return;
    }
    
    List<PartStatus> previewChannels = ChannelDao2.getInstance().getPreviewChannels(device.getId());
    Iterator iterator = this.allList.iterator();
    while (true) {
    	ListElement element;
      if (!iterator.hasNext()) {
        return;
      }
      element = (ListElement)iterator.next();
      Iterator channelIterator = previewChannels.iterator();

      while (true) {
        if (channelIterator.hasNext()) {
          PartStatus previewChannel = (PartStatus)channelIterator.next();
          // The preview channel's part type is compared with the row id, because loadElements uses
          // a local channel's part type as that row's id.
          if (previewChannel.getPartType() == element.getId()) {
            if (!element.isHasChild()) {
              element.setSelectState(ListElement.SelectState.NO_SELECTED);
              syncSameChannel(element);
            }
          }
        } else{
        	break;
        }
      }
    }
  }
  
  /**
   * Gives every other leaf row with the same id the state of element and recomputes that row's
   * parent. A channel can be listed under a favorite group and under its device, so toggling it in
   * one place must update the other: toggling channel 12 under group 7 also sets channel 12 under
   * device 3 and recomputes device 3. Rows that have children are skipped, so a group or device
   * whose id equals a channel id keeps its state.
   */
  private void syncSameChannel(ListElement element)
  {
    Iterator iterator = this.allList.iterator();
    
    while (true) {
    	ListElement other;
    	 int i;
    	 int j;
      if (!iterator.hasNext()) {
        return;
      }
      other = (ListElement)iterator.next();
      // The row itself is skipped by identity, not by id, since its copies share the id.
      if (element == other) {
    	  continue;
      }
      i = element.getId();
      j = other.getId();
      if ( i != j || other.isHasChild() ) {
    	  continue;
      }
	      ListElement.SelectState state = element.getSelectState();
	      other.setSelectState(state);
	      updateParentState(other);
    	  
    }
  }
  
  /**
   * Rebuilds the three row lists from the databases. Each device or group row goes into
   * displayList, allList and parentList, while its channels go only into allList, so the tree
   * starts collapsed and expanding copies children into view. Channel rows start selected only
   * when their id is in openChannels, so a reload drops choices made on this screen. Each parent's
   * tri-state is computed right after its children are added, because getSelectStateOf reads them
   * from allList.
   */
  private void loadElements()
  {
    // The cloud token decides whether cloud devices and cloud group channels are listed;
    // TextUtils.isEmpty is true for null as well as empty, so then only local rows load.
    String token = AppSession.getCloudInfo().getToken();
    
    // Clearing first lets the tab switches in onClick and onActivityResult call this again without
    // duplicating rows.
    this.displayList.clear();
    this.allList.clear();
    this.parentList.clear();
    if (this.sourceModule != null && "sourcemoduledoor".equals(this.sourceModule)) {
    	if (OEMMoudle.instance().isNeedCloudAccount()) {
            // Section headers are built with id -4, which getView draws as a plain label and
            // onItemClick ignores.
            ListElement cloudHeader = new ListElement(-4, -1, getString(R.string.cloud_device), false, true, -2, null, 0, false, 1, 0, -1);
            this.displayList.add(cloudHeader);
            this.allList.add(cloudHeader);
            this.parentList.add(cloudHeader);
          }
    	  if(!TextUtils.isEmpty(token)){
    		  DeviceDao deviceDao = DeviceDao.getInstance(this, AppSession.getUserInfo().getUsername(3));
    	      List<DeviceEntity> doorDevices = deviceDao.getDoorDeviceList();
    	      Iterator deviceIterator = doorDevices.iterator();
    	      
    	      while (true) {
    	    	  DeviceEntity deviceEntity;
    	      if (!deviceIterator.hasNext())
    	        break;
    	      deviceEntity = (DeviceEntity)deviceIterator.next();
    	      int type = deviceEntity.getDeviceType();
    	      // Cloud door devices of type 6 are left out of the tree.
    	      if (type == 6) {
    	    	  continue;
    	      }
    	        
    	        // Cloud rows are built with 1000000 added to their database ids; getView tells
    	        // them from local rows by that offset and removes it again for lookups. Cloud
    	        // device rows are built with -5 where local device rows use -2, and getView shows
    	        // the account icon for top-level rows whose parent is -5.
    	        ListElement deviceElement = new ListElement(1000000 + deviceEntity.getId(), -1, deviceEntity.getDeviceName(), false, true, -5, null, 0, false, 1, 0, -1);
    	        this.displayList.add(deviceElement);
    	        this.allList.add(deviceElement);
    	        this.parentList.add(deviceElement);
    	        ChannelDao channelDao = ChannelDao.getInstance(this, AppSession.getUserInfo().getUsername(3));
    	        List<ChannelEntity> channelList = channelDao.getChannelListBySN(deviceEntity.getSN());
    	        ArrayList<ListElement> channelElements = new ArrayList<ListElement>();
    	        Iterator<ChannelEntity> channelIterator = channelList.iterator();
    	        
    	        ListElement channelElement;
    	        
    	        while(true){
    	          if(!channelIterator.hasNext())
    	        	  break;
    	        		  ChannelEntity channelEntity = channelIterator.next();
    	        		  channelElement = new ListElement(1000000 + channelEntity.getId(), channelEntity.getNum(), channelEntity.getName(), true, false, 1000000 + deviceEntity.getId(), deviceEntity.getDeviceName(), 1, false, 1, 0, -1);
    		          if (containsOpenChannel(1000000 + channelEntity.getId()) ) {
    		        	  channelElement.setSelectState(ListElement.SelectState.ALL_SELECTED);
    		          }else {
    		        	  channelElement.setSelectState(ListElement.SelectState.NO_SELECTED);
    		          }
    		          channelElements.add(channelElement);
    		          
    	          }
    	        // The channel rows are added as one block after the device row, and only then is
    	        // the device's tri-state derived from them.
    	        this.allList.addAll(channelElements);
                SelectState selectedState = getSelectStateOf(1000000 + deviceEntity.getId(), 0);
                deviceElement.setSelectState(selectedState);
  
    	      }
    	  }
    	  ListElement localHeader;
    	  if (OEMMoudle.instance().isNeedCloudAccount()) {
    		  localHeader = new ListElement(-4, -1, getString(R.string.local_device), false, true, -2, null, 0, false, 1, 0, -1);
    	  }else {
    		  localHeader = new ListElement(-4, -1, getString(R.string.fun_device), false, true, -2, null, 0, false, 1, 0, -1);	  
    	  }
          
          this.displayList.add(localHeader);
          this.allList.add(localHeader);
          this.parentList.add(localHeader);
          // Local door devices are the ones DeviceDao2 returns for type 1; the camera branch asks
          // for type 0.
          List<DeviceInfo> doorDevices = DeviceDao2.getInstance().getDevicesByType(1);
          Iterator<DeviceInfo> deviceIterator = doorDevices.iterator();
	      while (true) {
	    	  DeviceInfo deviceInfo;
	    	  ListElement deviceElement;
	          if (!deviceIterator.hasNext())
	            break;
	          deviceInfo = deviceIterator.next();
	          deviceElement = new ListElement(deviceInfo.getId(), -1, deviceInfo.getDeviceName(), false, true, -2, null, 0, false, 1, 0, -1);
	          this.displayList.add(deviceElement);
	          this.allList.add(deviceElement);
	          this.parentList.add(deviceElement);
	          
	          ListElement channelElement = null;
	          
	          List<PartStatus> channels = ChannelDao2.getInstance().getChannels(deviceInfo.getId());
	          // A door device with no stored channels gets one channel named "Channel 01" written
	          // to the database, and its channels are read again so the new one is listed.
	          if (channels.size() <= 0) {
	              String[] zoneName = {"Channel 01"};
	        	  ChannelDao2.getInstance().syncChannelNames(deviceInfo.getId(), zoneName);
	        	  channels = ChannelDao2.getInstance().getChannels(deviceInfo.getId());
	          }
	          
	          // Bound channels are appended to allList at once while unbound ones wait here, so
	          // within a device the bound rows come before the unbound ones.
	          ArrayList<ListElement> unboundElements = new ArrayList<ListElement>();
	          
	          Iterator<PartStatus> channelIterator = channels.iterator();
	          while (true){
	        	  if (!channelIterator.hasNext())
	        		  break;
	        	  PartStatus chnEntity = channelIterator.next();
	        	  channelElement = new ListElement(chnEntity.getPartType(), chnEntity.getZone(), chnEntity.getSn(), true, false, deviceInfo.getId(), 
	        			  deviceInfo.getDeviceName(), 1, false, 1, 0, -1);
	        	  if (containsOpenChannel(chnEntity.getPartType()) ) {
		                
		                channelElement.setSelectState(ListElement.SelectState.ALL_SELECTED);
	        	  }else {
		                 channelElement.setSelectState(ListElement.SelectState.NO_SELECTED);
	        	  }
	        	  // A bind state other than -1 is a preview screen number. It is kept as
	        	  // previewNum, which getChildren, countOpenChildren, updateChildrenSelect and the
	        	  // tap handler all check.
	        	  int screenId = chnEntity.getBindState();
	        	  if (screenId != -1) {
	        		  // channels bound to a screen are only listed for live view
	        		  if ("live".equals(this.source)) {
	        			  channelElement.setPreviewNum(screenId);
	        			  this.allList.add(channelElement);
	        		  }
	        	  }else {
	        		  unboundElements.add(channelElement);
	        	  }
	          }
	          this.allList.addAll(unboundElements);
	          SelectState selectedState = getSelectStateOf(deviceInfo.getId(), 0);
  			  deviceElement.setSelectState(selectedState);
        	  
	      }
    	  
    	  
    	
    }else {
    	 // The camera branch lists favorite groups first, then cloud devices, then local devices,
    	 // each under its own header.
    	 ListElement favoriteHeader = new ListElement(-4, -1, getString(R.string.fun_favorite), false, true, -2, null, 0, false, 1, 0, -1);
         this.displayList.add(favoriteHeader);
         this.allList.add(favoriteHeader);
         this.parentList.add(favoriteHeader);
         ArrayList<DeviceGroup> groups = new ArrayList<DeviceGroup>(GroupDao.getInstance().getAllGroups(this, AppSession.getUserInfo().getUsername(3)));
         Iterator<DeviceGroup> groupIterator = groups.iterator();
         while(true){
        	 DeviceGroup group;
             List<ChannelEntity> cloudChannels;
             List<PartStatus> localChannels;
        	 if(!groupIterator.hasNext()){
        		 break;
        	 }
        	  group = groupIterator.next();
        	  cloudChannels = getChannelEntities(group);
        	  localChannels = GroupDao.getInstance().getGroupChannels(group);
	          // Groups with neither local nor cloud channels get no row at all.
	          if(localChannels.size() <= 0 && cloudChannels.size() <= 0){
	        	  continue;
	          }
	          // Set once any channel row is added for this group; if none is, the group row is
	          // taken out of all three lists again below.
	          boolean hasDoorChn = false;
	          
	        	  // Group rows and their channel rows carry favorite flag 1 and the group id,
	        	  // which is how findParent and getChildren keep them apart from a device row with
	        	  // the same id.
	        	  ListElement groupElement = new ListElement(group.getId(), -1, group.getName(), false, true, -3, null, 0, false, 1, 1, group.getId());
	              this.displayList.add(groupElement);
	              this.allList.add(groupElement);
	              this.parentList.add(groupElement);
	        	  
	        	  ChannelEntity cloudChannel;
	        	  ListElement doorListElement;
	        	  if(!TextUtils.isEmpty(token)){
	        		  Iterator<ChannelEntity> cloudChannelIterator = cloudChannels.iterator();
	        		  while(true){
	        			  if(!cloudChannelIterator.hasNext())
			        		  break;
				        	  cloudChannel = cloudChannelIterator.next();
				        	  // Every cloud channel of the group is listed whether or not it is
				        	  // open, so any one of them is enough to keep the group row.
				        	  doorListElement = new ListElement(cloudChannel.getId() + 1000000, cloudChannel.getNum(), cloudChannel.getName(), true, false, group.getId(), group.getName(), 1, false, 1, 1, group.getId());
					          if (containsOpenChannel(doorListElement.getId())) {
					        	  doorListElement.setSelectState(ListElement.SelectState.ALL_SELECTED);
					        	  hasDoorChn = true;
					          }else {
					        	  doorListElement.setSelectState(ListElement.SelectState.NO_SELECTED);
					        	  hasDoorChn = true;
					          }
					          this.allList.add(doorListElement);
	        			  
	        			  
	        		 }
	        	  }
	        	  
	        	  Iterator<PartStatus> localChannelIterator = localChannels.iterator();
	        	  while (true){
	        		  PartStatus channelStatus = null;
	        		  int bindState;
		        	  if (!localChannelIterator.hasNext())
		        		  break;
		        	  else{
		        		  channelStatus = localChannelIterator.next();
		        		  doorListElement = new ListElement(channelStatus.getPartType(), channelStatus.getZone(), 
		        				  channelStatus.getSn(), true, false, group.getId(), group.getName(), 1, false, 1, 1, group.getId());
				          if (containsOpenChannel(channelStatus.getPartType()) ) {
			                  doorListElement.setSelectState(ListElement.SelectState.ALL_SELECTED);
				          }else {
				        	          doorListElement.setSelectState(ListElement.SelectState.NO_SELECTED);
				          }
				          // Outside live mode a bound channel is skipped by the continue, before
				          // it can count as a channel of the group.
				          bindState = channelStatus.getBindState();
				          if (bindState != -1) {
				        	  if (!"live".equals(this.source)) {
				        		  continue;
				        	  }else {
				        		  doorListElement.setPreviewNum(bindState);
				        		  
				        	  }
				          }
				          this.allList.add(doorListElement);
				          hasDoorChn = true;
		        	  }
	        	  }
	        	  if(hasDoorChn == false){
	        		  displayList.remove(groupElement);
	        		  allList.remove(groupElement);
	        		  parentList.remove(groupElement);
	        	  }
	        	  
	        	  // Computed with favorite flag 1, so only this group's rows are counted and not a
	        	  // device's rows that share the parent id.
	        	  SelectState selectedState = getSelectStateOf(group.getId(), 1);
	        	  groupElement.setSelectState(selectedState);
        	 
         }
         
         if(OEMMoudle.instance().isNeedCloudAccount()){
        	 ListElement cloudHeader = new ListElement(-4, -1, getString(R.string.cloud_device), false, true, -2, null, 0, false, 1, 0, -1);
        	 this.displayList.add(cloudHeader);
             this.allList.add(cloudHeader);
             this.parentList.add(cloudHeader);
         }
             
         if(!TextUtils.isEmpty(token)){
        	 // Unlike the door branch, every cloud device is listed here, with no type filter.
        	 List<DeviceEntity> cloudDevices = DeviceDao.getInstance(this, AppSession.getUserInfo().getUsername(3)).getDeviceList();
        	
        	 Iterator<DeviceEntity> deviceIterator = cloudDevices.iterator();
        	 while (true){
        		 DeviceEntity deviceEntity;
	        	  ListElement deviceElement;
        		 if (!deviceIterator.hasNext())
        			 break;
	        	  deviceEntity = deviceIterator.next();
		          deviceElement = new ListElement(1000000 + deviceEntity.getId(), -1, deviceEntity.getDeviceName(), false, true, -5, null, 0, false, 1, 0, -1);
		          this.displayList.add(deviceElement);
		          this.allList.add(deviceElement);
		          this.parentList.add(deviceElement);
		          List<ChannelEntity> channelEntities = ChannelDao.getInstance(this, AppSession.getUserInfo().getUsername(3)).getChannelListBySN(deviceEntity.getSN());
		          ArrayList<ListElement> channelElements = new ArrayList<ListElement>();
		          Iterator<ChannelEntity> channelIterator = channelEntities.iterator();
		          while (true){
		        	  ChannelEntity channel;
		        	  ListElement channelElement;
		        	  if(!channelIterator.hasNext())
		        		  break;
			        	  channel = channelIterator.next();
			        	  channelElement = new ListElement(1000000 + channel.getId(), channel.getNum(), channel.getName(), true, false, 1000000 + deviceEntity.getId(), deviceEntity.getDeviceName(), 1, false, 1, 0, -1);
				          if (containsOpenChannel(1000000 + channel.getId()) ) {
				        	  channelElement.setSelectState(ListElement.SelectState.ALL_SELECTED);
				          }else {
				        	  channelElement.setSelectState(ListElement.SelectState.NO_SELECTED);
				          }
				          channelElements.add(channelElement);
				          
		          }
    	          
    	          this.allList.addAll(channelElements);
    	          SelectState selectedState = getSelectStateOf(1000000 + deviceEntity.getId(), 0);
    	          deviceElement.setSelectState(selectedState);
        	 }
         }
          
         ListElement localHeader ;
         if (OEMMoudle.instance().isNeedCloudAccount()) {
        	  localHeader = new ListElement(-4, -1, getString(R.string.local_device), false, true, -2, null, 0, false, 1, 0, -1);
          }else {
        	  localHeader = new ListElement(-4, -1, getString(R.string.fun_device), false, true, -2, null, 0, false, 1, 0, -1);
          }
          
          
          this.displayList.add(localHeader);
          this.allList.add(localHeader);
          this.parentList.add(localHeader);
          // Local camera devices are those of type 0. Unlike the door branch, a device without
          // channels gets no default channel here.
          List<DeviceInfo> devices = DeviceDao2.getInstance().getDevicesByType(0);
          Iterator<DeviceInfo> deviceIterator = devices.iterator();
          while (true){
        	  if (!deviceIterator.hasNext())
        		  break;
	          DeviceInfo deviceInfo = deviceIterator.next();
	          ListElement deviceElement = new ListElement(deviceInfo.getId(), -1, deviceInfo.getDeviceName(), false, true, -2, null, 0, false, 1, 0, -1);
			  this.displayList.add(deviceElement);
	          this.allList.add(deviceElement);
	          this.parentList.add(deviceElement);
	          List<PartStatus> channels = ChannelDao2.getInstance().getChannels(deviceInfo.getId());
	          Iterator<PartStatus> channelIterator = channels.iterator();
	          ArrayList<ListElement> unboundElements = new ArrayList<ListElement>();
	          
	          PartStatus partStatus = null;
      	       
	          while(true){
	        	  ListElement channelElement;
	        	  if(!channelIterator.hasNext())
	        		  break;
	        	  partStatus = channelIterator.next();
	                  
	        	  channelElement = new ListElement(partStatus.getPartType(), partStatus.getZone(), partStatus.getSn(), true, false, deviceInfo.getId(), deviceInfo.getDeviceName(), 1, false, 1, 0, -1);
	        	  if (containsOpenChannel(partStatus.getPartType())) {
			          channelElement.setSelectState(ListElement.SelectState.ALL_SELECTED);
	        	  }else {
	        		  channelElement.setSelectState(ListElement.SelectState.NO_SELECTED);
	        	  }
	        	  // Same handling as the door branch: bound channels appear only in live mode,
	        	  // carry their screen number and come before the unbound ones.
	        	  int screenId = partStatus.getBindState();
	        	  if (screenId != -1) {
	        		  if ("live".equals(this.source)) {
	        			  channelElement.setPreviewNum(screenId);
	        			  this.allList.add(channelElement);
	        		  }
	        	  }else{
	        		  unboundElements.add(channelElement);
	        	 } 
	          }
	          this.allList.addAll(unboundElements);
	          SelectState selectedState = getSelectStateOf(deviceInfo.getId(), 0);
			  deviceElement.setSelectState(selectedState);
        	  
          }    	 
      }
  }
  
  /**
   * Recomputes the tri-state of element's parent row. The parent is matched by id and favorite
   * flag, so a channel under a group updates the group and the same channel under a device updates
   * the device. If parentList holds no matching row, nothing changes.
   */
  private void updateParentState(ListElement element)
  {
    int parentId = element.getParent();
    ListElement parent = findParent(element);
    if (parent == null) {
    	return;
    }else {
    	 int favorite = element.getFavorite();
         SelectState selectState = getSelectStateOf(parentId, favorite);
         parent.setSelectState(selectState);
    }
  }
  
  /**
   * Counts the children of element that toggleElement would select: same parent id, same favorite
   * flag and no preview binding, whatever their current state. Only the 256 limit check uses it.
   */
  private int countOpenChildren(ListElement element)
  {
    int count = 0;
    Iterator iterator = this.allList.iterator();
    while (iterator.hasNext()) {
      ListElement child = (ListElement)iterator.next();
      if (element.getId() == child.getParent()) {
        if (element.getFavorite() == child.getFavorite()) {
          if (child.previewNum == -1) {
            count++;
          }
        }
      }
    }
    
    return count;
  }
  
  /**
   * Returns the first row in parentList whose id equals element's parent and whose favorite flag
   * matches, or null when no row matches.
   */
  private ListElement findParent(ListElement element)
  {
    Iterator iterator = this.parentList.iterator();
    ListElement parent;
    do {
      if (iterator.hasNext()) {
         parent = (ListElement)iterator.next();
         if (parent.getId() != element.getParent())
             continue;
         if (parent.getFavorite() == element.getFavorite())
            return parent;
      } else {return null;}
    }while (true);
  }
  
  /**
   * Maps a parent's state to the one its children take: ALL_SELECTED stays, anything else becomes
   * NO_SELECTED. toggleElement sets the parent to ALL or NO before calling updateChildrenSelect,
   * so HALF_SELECTED is not passed on this way.
   */
  private ListElement.SelectState toSelectState(ListElement element)
  {
    ListElement.SelectState state;
    if (element.getSelectState() == ListElement.SelectState.ALL_SELECTED) {
      state = ListElement.SelectState.ALL_SELECTED;
    }else {
    	state = ListElement.SelectState.NO_SELECTED;
    }
    return state;
  }
  
  /**
   * Wires the views once loadElements has filled the rows: tabs, time fields and popups, the
   * default window, the playback-type checkboxes, the title bar, the list and the start button. It
   * needs playbackTimeModel and the loaded rows, because it writes the default times into the
   * model and shows the current selection count.
   */
  private void initViews()
  {
    this.cameraTypeText = ((TextView)findViewById(R.id.device_playback_type_camera_text));
    this.cameraTypeImg = ((ImageView)findViewById(R.id.device_playback_type_camera_img));
    this.doorTypeText = ((TextView)findViewById(R.id.device_playback_type_door_text));
    this.doorTypeImg = ((ImageView)findViewById(R.id.device_playback_type_door_img));
    // The camera tab starts marked; onClick moves the marker when the door tab is tapped.
    this.cameraTypeImg.setVisibility(View.VISIBLE);
    this.doorTypeImg.setVisibility(View.INVISIBLE);
    this.cameraTypeText.setSelected(true);
    this.doorTypeText.setSelected(false);
    View cameraTypeLayout = findViewById(R.id.device_playback_type_camera_layout);
    cameraTypeLayout.setOnClickListener(this);
    View doorTypeLayout = findViewById(R.id.device_playback_type_door_layout);
    doorTypeLayout.setOnClickListener(this);
    this.selectText = findViewById(R.id.device_playback_select_text);
    this.selectTextLine = findViewById(R.id.device_playback_select_text_line);
    this.startTimeText = ((TextView)findViewById(R.id.start_time_text));
    this.startTimeText.setOnClickListener(this);
    this.endTimeText = ((TextView)findViewById(R.id.end_time_text));
    this.endTimeText.setOnClickListener(this);
    // The popups span the full width and wrap their height.
    this.calendarPopup = new CalendarPopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.calendarPopup.setOnDateConfirmListener(this);
    this.calendarPopup.setFocusable(true);
    this.calendarPopup.setOutsideTouchable(true);
    this.calendarPopup.setBackgroundDrawable(new BitmapDrawable());
    this.timePopup = new TimePopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.timePopup.setOnTimeConfirmListener(this);
    this.timePopup.setFocusable(true);
    this.timePopup.setOutsideTouchable(true);
    this.timePopup.setBackgroundDrawable(new BitmapDrawable());
    // The window ends now with seconds zeroed. The start is one hour before that, one minute for
    // playpitcure, and its seconds are zeroed too.
    Date defaultEnd = new Date();
    defaultEnd.setSeconds(0);
    Date defaultStart = new Date();
    int field = Calendar.HOUR_OF_DAY;
    if (!"playpitcure".equals(this.source)) {
        defaultStart = DateUtils.add(defaultEnd, field, -1);
        this.selectText.setVisibility(View.VISIBLE);
    }else {
    	field = Calendar.MINUTE;
        defaultStart = DateUtils.add(defaultEnd, field, -1);
        this.selectText.setVisibility(View.GONE);
    }
    // Without a cloud account the select text and its divider are hidden whatever the source is.
    if (!OEMMoudle.instance().isNeedCloudAccount()) {
      this.selectText.setVisibility(View.GONE);
      this.selectTextLine.setVisibility(View.GONE);
    }
    
    defaultStart.setSeconds(0);
    this.playbackTimeModel.setStartTime(defaultStart);
    this.playbackTimeModel.setEndTime(defaultEnd);
    // The fields show only minutes, so the zeroed seconds match what is displayed.
    this.startTimeText.setText(DateUtils.format(defaultStart, "yyyy-MM-dd HH:mm"));
    this.endTimeText.setText(DateUtils.format(defaultEnd, "yyyy-MM-dd HH:mm"));
    View typeTitle = findViewById(R.id.playback_type_title);
    typeTitle.setOnClickListener(this);
    this.playbackTypeMainLayout = findViewById(R.id.playback_type_main_layout);
    this.playbackTypeTitleArrow = ((ImageView)findViewById(R.id.playback_type_title_arrow));
    this.smartCheckbox = ((ImageView)findViewById(R.id.smart_checkbox));
    this.normalCheckbox = ((ImageView)findViewById(R.id.normal_checkbox));
    this.alarmCheckbox = ((ImageView)findViewById(R.id.alarm_checkbox));
    this.motionCheckbox = ((ImageView)findViewById(R.id.motion_checkbox));
    this.allCheckbox = ((ImageView)findViewById(R.id.all_checkbox));
    this.smartCheckbox.setOnClickListener(this);
    this.normalCheckbox.setOnClickListener(this);
    this.alarmCheckbox.setOnClickListener(this);
    this.motionCheckbox.setOnClickListener(this);
    this.allCheckbox.setOnClickListener(this);
    // "all" starts selected, which sets up from the start the one-checkbox-selected rule that
    // onClick relies on.
    this.allCheckbox.setSelected(true);
    this.playbackTypeLayout = findViewById(R.id.playback_type_layout);
    // The type filter is hidden for picture playback and for door devices; the door tab in onClick
    // hides it as well.
    if ("playpitcure".equals(this.source) || "sourcemoduledoor".equals(this.sourceModule)) {
    	this.playbackTypeLayout.setVisibility(View.GONE);
    }else{
    	this.playbackTypeLayout.setVisibility(View.VISIBLE);
    }
      
    // The same title view is set INVISIBLE, then GONE, then VISIBLE further down, so the back
    // button ends up shown; the add button ends up shown only when source is "live".
    ImageView backButton = (ImageView)findViewById(R.id.title_left_image);
    backButton.setBackgroundResource(R.drawable.title_btn_back);
    backButton.setVisibility(View.INVISIBLE);
    View title_left_image = findViewById(R.id.title_left_image);
    title_left_image.setVisibility(View.GONE);
    TextView center = (TextView)findViewById(R.id.title_center);
    center.setText(R.string.common_dev_list);
    ImageView add = (ImageView)findViewById(R.id.title_right_image);
    add.setBackgroundResource(R.drawable.title_add_btn);
    View title_right_image = findViewById(R.id.title_right_image);
    title_right_image.setVisibility(View.GONE);
    findViewById(R.id.device_playback_select_text).bringToFront();
    this.listView = ((CustomListView)findViewById(R.id.list_tree));
    this.listView.setFocusable(false);
    this.adapter = new DeviceAdapter(this);
    this.listView.setAdapter(this.adapter);
    this.listView.setOnItemClickListener(new ItemClickListener());
    backButton.setVisibility(View.VISIBLE);
    backButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        DeviceListPlaybackActivity.this.finish();
      }
    });
    
    add.setVisibility(View.VISIBLE);
    add.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(DeviceListPlaybackActivity.this, DeviceTypeActivity.class);
        // Request code 100 is the one onActivityResult handles for this screen.
        DeviceListPlaybackActivity.this.startActivityForResult(intent, 100);
        DeviceListPlaybackActivity.this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
      }
    });
    
    if (!"live".equals(this.source)) {
      add.setVisibility(View.INVISIBLE);
    }
    this.startParent = ((LinearLayout)findViewById(R.id.start_parent));
    this.startPreviewText = ((TextView)findViewById(R.id.start_preview));
    
    // Number of distinct selected channels, shown in the button label, such as "(3)" after the
    // title.
    int selectedCount = getSelectedChannelIds().size();
    String startText;
    StringBuilder builder;
    if ("playback".equals(this.source)) {
        builder = new StringBuilder();
        String strTitle = getString(R.string.pb_start_play);
        startText = builder.append(strTitle).append("(").append(selectedCount).append(")").toString();
    }else {
    	builder  = new StringBuilder();
    	String strTitle = getString(R.string.dev_start_preview);
        startText = builder.append(strTitle).append("(").append(selectedCount).append(")").toString();
    }
    this.startPreviewText.setText(startText);
    // In multi-pick mode the button is shown but disabled and faded while nothing is selected, and
    // updateStartButton changes this as the selection changes. In single-pick mode it is hidden,
    // since a tap on a channel returns at once.
    if (this.type != null && this.type.equals("multiopen")) {
      this.startParent.setVisibility(View.VISIBLE);
      if (selectedCount == 0) {
        this.startParent.setEnabled(false);
        Animation fadeAnim1 = CommonUtils3.createFadeAnimation();
        this.startParent.setAnimation(fadeAnim1);
      }
    }
    
    if (this.type != null && this.type.equals("singleopen")) {
      this.startParent.setVisibility(View.GONE);
    }
    
    this.startParent.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // The time window is checked first; an invalid window leaves the screen as it is.
        if (!DeviceListPlaybackActivity.this.playbackTimeModel.validate(DeviceListPlaybackActivity.this.source)){
        	return;
        }else{
        	ArrayList<Integer> gIds = DeviceListPlaybackActivity.this.getSelectedChannelIds();
            // At most 4 channels can be started together; with 5 selected the message is shown and
            // the screen stays open.
            if (gIds.size() > 4) {
          	  DeviceListPlaybackActivity.this.onSpeedChanged(R.string.playback_channel_maxnum);
            }else{
          	  Intent intent = new Intent();
                intent.putIntegerArrayListExtra("gIds", gIds);
                intent.putExtra("playbackType", DeviceListPlaybackActivity.this.getPlaybackType());
                Date startTime = DeviceListPlaybackActivity.this.playbackTimeModel.getStartTime();
                intent.putExtra("startTime", startTime);
                Date endTime = DeviceListPlaybackActivity.this.playbackTimeModel.getEndTime();
                intent.putExtra("endTime", endTime);
                intent.putExtra("sourceModule", DeviceListPlaybackActivity.this.sourceModule);
                // The result code is 1, the same code onActivityResult forwards for request 100,
                // with the selection, type and window in the extras.
                DeviceListPlaybackActivity.this.setResult(1, intent);
                DeviceListPlaybackActivity.this.releaseResources();
                DeviceListPlaybackActivity.this.finish();
            }
        	  
          
        }
      }
    });
  }
  
  private boolean isAllSelected(ListElement element)
  {
    boolean i = false;
    if (element.getSelectState() == ListElement.SelectState.ALL_SELECTED) {
    	i = true;
    }
    return i;
  }
  
  /**
   * Enables the start button only while at least one channel is selected and fades it while none
   * is, then relabels it with the count; the label title depends on whether source is "playback".
   */
  private void updateStartButton()
  {
    ArrayList<Integer> gIds = getSelectedChannelIds();
    int j = gIds.size();
    StringBuilder builder;
    String title;
    String startText;
    if (j == 0) {
       this.startParent.setEnabled(false);
       Animation fadeAnim1 = CommonUtils3.createFadeAnimation();
      this.startParent.setAnimation(fadeAnim1);
    }else {
      this.startParent.setEnabled(true);
      this.startParent.clearAnimation();
    }
    
    if ("playback".equals(this.source)) {
    	builder = new StringBuilder();
    	title = getString(R.string.pb_start_play);
    	startText = builder.append(title).append("(").append(j).append(")").toString();
    }else {
    	builder = new StringBuilder();
    	title = getString(R.string.dev_start_preview);
    	startText = builder.append(title).append("(").append(j).append(")").toString();
    }
    
    this.startPreviewText.setText(startText);
  }
  
  /**
   * Collects the ids of selected leaf rows, skipping rows with favorite flag 1 and repeated ids. A
   * channel under a favorite group is kept equal to its device copy by syncSameChannel, so reading
   * the device copies counts each channel once: channel 12 selected under group 7 and device 3
   * gives one id.
   */
  private ArrayList<Integer> getSelectedChannelIds()
  {
    ArrayList<Integer> ids = new ArrayList<Integer>();
    Iterator<ListElement> iterator = this.allList.iterator();
    while (true) {
    	ListElement element;
      if (!iterator.hasNext())
        break;
        element = iterator.next();
        if (!element.isHasChild() 
        		&& isAllSelected(element) 
        		&& element.getFavorite() != 1
        		&& !ids.contains(element.getId()))
          ids.add(element.getId());
    }
    
    return ids;
  }
  
  /**
   * Returns the code of the selected playback-type checkbox: -1 for all, 0 normal, 1 alarm, 2
   * motion, 3 smart, checked in that order. If none is selected, "all" is selected again and -1 is
   * returned, so a caller always gets a code.
   */
  private int getPlaybackType()
  {
    int i;
    if (this.allCheckbox.isSelected()) {
      i = -1;
    }else if (this.normalCheckbox.isSelected()) {
      i = 0;
    } else if (this.alarmCheckbox.isSelected()) {
      i = 1;
    } else if (this.motionCheckbox.isSelected()) {
       i = 2;
    } else if (this.smartCheckbox.isSelected()) {
       i = 3;
    }else{
    	i = -1;
    	this.allCheckbox.setSelected(true);
    }
   
    return i;
  }
  
  /**
   * Closes the calendar popup only when it exists and is showing, so a call with the popup closed
   * does nothing.
   */
  public void dismissCalendar()
  {
    if (this.calendarPopup != null)
    {
      boolean bool = this.calendarPopup.isShowing();
      if (bool)
      {
        this.calendarPopup.dismiss();
      }
    }
  }
  
	/**
	 * Closes the time popup only when it exists and is showing, so a call with the popup closed
	 * does nothing.
	 */
	public void dismissTimePicker() {
		if (this.timePopup != null) {
			boolean bool = this.timePopup.isShowing();
			if (bool) {
				this.timePopup.dismiss();
			}
		}
	}
  
  /**
   * Passes the resource id to onSpeedChanged, the same call this screen uses for its own limit
   * messages.
   */
  public void showError(int resId)
  {
	onSpeedChanged(resId);
  }
  
  /**
   * Shows the calendar at the bottom of the content view. Its content view
   * is tagged 1 so onDateConfirmed knows the date is for the start; the end variant uses 2.
   */
  public void showCalendarForStart(Date date)
  {
	Object tag = Integer.valueOf(1);
  	  this.calendarPopup.showAtLocation(CommonUtils3.getContentView(this), Gravity.BOTTOM, 0, 0);
      this.calendarPopup.getContentView().setTag(tag);
      this.calendarPopup.setSelectedDate(date);
  }
  
  /**
   * Same as showCalendarForStart but tags the content view with 2, so onDateConfirmed updates the
   * end of the window.
   */
  public void showCalendarForEnd(Date date)
  {
	      Object tag = Integer.valueOf(2);
	  	  this.calendarPopup.showAtLocation(CommonUtils3.getContentView(this), Gravity.BOTTOM, 0, 0);
	      this.calendarPopup.getContentView().setTag(tag);
	      this.calendarPopup.setSelectedDate(date);
  }
  
  /**
   * Shows the time picker at the bottom of the content view with tag 1, so onTimeConfirmed applies
   * the chosen time to the start.
   */
  public void showTimePickerForStart(Date date)
  {
	  	  Object tag = Integer.valueOf(1);
    	  this.timePopup.showAtLocation(CommonUtils3.getContentView(this), Gravity.BOTTOM, 0, 0);
          this.timePopup.getContentView().setTag(tag);
          this.timePopup.setSelectedTime(date);
  }
  
  /**
   * Shows the time picker with tag 2, so onTimeConfirmed applies the chosen time to the end.
   */
  public void showTimePickerForEnd(Date date)
  {
	  	  Object tag = Integer.valueOf(2);
    	  this.timePopup.showAtLocation(CommonUtils3.getContentView(this), Gravity.BOTTOM, 0, 0);
          this.timePopup.getContentView().setTag(tag);
          this.timePopup.setSelectedTime(date);
  }
  
  /**
   * Uses the same "yyyy-MM-dd HH:mm" pattern as the default times written in initViews.
   */
  public void updateEndTimeText(Date date)
  {
    this.endTimeText.setText(DateUtils.format(date, "yyyy-MM-dd HH:mm"));
  }
  
  public void updateStartTimeText(Date date)
  {
    this.startTimeText.setText(DateUtils.format(date, "yyyy-MM-dd HH:mm"));
  }
  
  /**
   * Routes a confirmed date by the calendar's tag: 1 updates the start time, any other value the
   * end time. Nothing happens when there is no popup or no content view.
   */
  public void onDateConfirmed(Date date)
  {
    PopupWindow popup;
	if (this.calendarPopup != null){
       popup = this.calendarPopup;
      if (popup.getContentView() == null) {
    	  return;
      }else{
    	  popup = this.calendarPopup;
    	    View contentView = popup.getContentView();
    	    Object tag = contentView.getTag();
    	    Integer localInteger = (Integer)tag;
    	    int which = localInteger.intValue();
    	    if (which == 1) {
    	      this.playbackTimeModel.updateStartTime(date);
    	    }else {
    	      this.playbackTimeModel.updateEndTime(date);
    	    }
      } 
    }
    
  }
  
  /**
   * Works like onDateConfirmed but for the time picker, and the time goes to applyStartTime or
   * applyEndTime together with source.
   */
  public void onTimeConfirmed(Date date)
  {
    PopupWindow popup;
	  if (this.timePopup != null){
    	popup = this.timePopup;
    }else {
    	return;
    }
    	if (popup.getContentView() == null) {
    		return;
    	}else{
    		View contentView = popup.getContentView();
    		Object tag = contentView.getTag();
    		Integer localInteger = (Integer)tag;
    		int which = localInteger.intValue();
    	    String source = this.source;
    	    if (which == 1) {
    	      this.playbackTimeModel.applyStartTime(date, source);
    	    }else {
    	      this.playbackTimeModel.applyEndTime(date, source);
    	    }
    	
      }
    
  }
  
  /**
   * Any RESULT_OK with data is treated as a pick from the started screen. The last tapped
   * row's channel details are added, the data is passed back, and this screen closes. For request
   * 100, code 101 forwards result code 1 and closes. RESULT_OK without data reloads the tree and
   * stays, and any other result stays.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK && data != null) {
      // selectedElement must have been set by a row tap beforehand; its id is looked up as a
      // channel id.
      DeviceInfo device = DeviceDao2.getInstance().getDeviceByChannelId(this.selectedElement.getId());
      // subType stays 1 when DeviceDao2 does not find a device for the channel.
      int subType = 1;
      if (device != null) {
        subType = device.getType();
      }
      
      data.putExtra("subType", subType);
      data.putExtra("channelId", this.selectedElement.getId());
      data.putExtra("channelNum", this.selectedElement.getNum());
      data.putExtra("channelName", this.selectedElement.getName());
      data.putExtra("deviceName", this.selectedElement.getParentName());
      setResult(RESULT_OK, data);
    } else {
      // Results for any other request are ignored and the screen stays open.
      if (requestCode != 100) {
        return;
      }
      if (resultCode != 101) {
        if (resultCode == RESULT_OK) {
          loadElements();
          this.adapter.notifyDataSetChanged();
        }
        return;
      }
      setResult(1, data);
    }
    releaseResources();
    finish();
  }
  
  /**
   * Handles the two tabs, the time fields, the playback-type panel and its checkboxes; any other
   * id is ignored.
   */
  public void onClick(View view)
  {
    switch (view.getId())
    {
    default: 
      return;
    case R.id.device_playback_type_camera_layout: {
      this.cameraTypeImg.setVisibility(View.VISIBLE);
      this.doorTypeImg.setVisibility(View.INVISIBLE);
      this.cameraTypeText.setSelected(true);
      this.doorTypeText.setSelected(false);
      this.playbackTypeLayout.setVisibility(View.VISIBLE);
      // Switching the tab sets sourceModule and rebuilds the rows, which also resets any selection
      // made here to the ids in openChannels.
      this.sourceModule = "sourcemodulecctv";
      loadElements();
      this.adapter.notifyDataSetChanged();
      return;
    }
    case R.id.device_playback_type_door_layout: {
      this.cameraTypeImg.setVisibility(View.INVISIBLE);
      this.doorTypeImg.setVisibility(View.VISIBLE);
      this.cameraTypeText.setSelected(false);
      this.doorTypeText.setSelected(true);
      this.playbackTypeLayout.setVisibility(View.GONE);
      this.sourceModule = "sourcemoduledoor";
      loadElements();
      this.adapter.notifyDataSetChanged();
      return;
    }
    case R.id.start_time_text: 
      // 1 names the start field and 2 the end field; the model decides what to show for each.
      this.playbackTimeModel.dispatchTime(1);
      return;
    case R.id.end_time_text: 
      this.playbackTimeModel.dispatchTime(2);
      return;
    case R.id.playback_type_title: {
      // The panel toggles between visible and gone, and the arrow icon follows.
      if (this.playbackTypeMainLayout.getVisibility() == View.VISIBLE)
      {
        this.playbackTypeMainLayout.setVisibility(View.GONE);
        this.playbackTypeTitleArrow.setBackgroundResource(R.drawable.common_body_next_n);
        return;
      }
      this.playbackTypeMainLayout.setVisibility(View.VISIBLE);
      this.playbackTypeTitleArrow.setBackgroundResource(R.drawable.common_body_down_n);
      return;
    }
    // The five type checkboxes keep exactly one selected: tapping the selected one clears it and
    // turns another on, and tapping any other clears the rest and turns it on. Tapping "all" while
    // it is on switches to "normal", and tapping any specific type while it is on switches back to
    // "all". toggleSelected can turn the target on because this rule means it was off.
    case R.id.all_checkbox: {
      if (this.allCheckbox.isSelected())
      {
        CommonUtils3.setViewsSelected(false, this.allCheckbox, this.alarmCheckbox, this.motionCheckbox, this.smartCheckbox);
        toggleSelected(this.normalCheckbox);
        return;
      }
      CommonUtils3.setViewsSelected(false, this.normalCheckbox, this.alarmCheckbox, this.motionCheckbox, this.smartCheckbox);
      toggleSelected(this.allCheckbox);
      return;
    }
    case R.id.normal_checkbox: {
      if (this.normalCheckbox.isSelected())
      {
        CommonUtils3.setViewsSelected(false, this.normalCheckbox, this.alarmCheckbox, this.motionCheckbox, this.smartCheckbox);
        toggleSelected(this.allCheckbox);
        return;
      }
      CommonUtils3.setViewsSelected(false, this.allCheckbox, this.alarmCheckbox, this.motionCheckbox, this.smartCheckbox);
      toggleSelected(this.normalCheckbox);
      return;
    }
    case R.id.alarm_checkbox: 
    	if (this.alarmCheckbox.isSelected()) {
        CommonUtils3.setViewsSelected(false, this.normalCheckbox, this.alarmCheckbox, this.motionCheckbox, this.smartCheckbox);
        toggleSelected(this.allCheckbox);
      }else {
        CommonUtils3.setViewsSelected(false, this.allCheckbox, this.normalCheckbox, this.motionCheckbox, this.smartCheckbox);
        toggleSelected(this.alarmCheckbox);
      }
      
      return;
    case R.id.motion_checkbox: 
    if (this.motionCheckbox.isSelected()) {
        CommonUtils3.setViewsSelected(false, this.normalCheckbox, this.alarmCheckbox, this.motionCheckbox, this.smartCheckbox);
        toggleSelected(this.allCheckbox);
      }else {
        CommonUtils3.setViewsSelected(false, this.allCheckbox, this.normalCheckbox, this.alarmCheckbox, this.smartCheckbox);
        toggleSelected(this.motionCheckbox);
      }
      return;
    case R.id.smart_checkbox: 
    if (this.smartCheckbox.isSelected()) {
        CommonUtils3.setViewsSelected(false, this.normalCheckbox, this.alarmCheckbox, this.motionCheckbox, this.smartCheckbox);
        toggleSelected(this.allCheckbox);
      }else {
        CommonUtils3.setViewsSelected(false, this.allCheckbox, this.normalCheckbox, this.alarmCheckbox, this.motionCheckbox);
        toggleSelected(this.smartCheckbox);
      }
      return;
    }
  }
  
  /**
   * Reads the caller's options, creates the time model and registers this screen for its three
   * callbacks, then loads the rows before initViews, which needs both.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The no-title feature must be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.device_channel_list_playback);
    getWindow().setBackgroundDrawable(null);
    // openChannels is read before loadElements because containsOpenChannel searches it while rows
    // are built.
    this.openChannels = getIntent().getIntegerArrayListExtra("openChannels");
    this.type = getIntent().getStringExtra("type");
    this.source = getIntent().getStringExtra("source");
    this.sourceModule = getIntent().getStringExtra("sourceModule");
    this.playbackTimeModel = new PlaybackTimeModel();
    this.playbackTimeModel.setWindowListener(this);
    this.playbackTimeModel.setSegmentListener(this);
    this.playbackTimeModel.setPlayerListener(this);
    loadElements();
    initViews();
  }
  
  /**
   * Closes the shared device database and drops the row lists before the base class tears the
   * screen down.
   */
  protected void onDestroy()
  {
    DeviceDatabase.getInstance().close();
    releaseResources();
    super.onDestroy();
    System.gc();
  }
  
  protected void onResume()
  {
    super.onResume();
  }
  
  /**
   * Draws displayList rows with recycled views. Headers, top-level rows and channel rows each set
   * their own icons, and channel rows in multi-pick mode show a checkbox image that follows the
   * row's select state.
   */
  private class DeviceAdapter
    extends BaseAdapter
  {
    private int rightOpenIcon = R.drawable.cameralist_rightopen_select;
    private int downOpenIcon = R.drawable.cameralist_downopen_select;
    private int channelIcon = R.drawable.common_list_channel_n;
    private int checkedIcon = R.drawable.common_body_check_h;
    private int halfCheckedIcon = R.drawable.cameralist_body_checkhalf_n;
    private int uncheckedIcon = R.drawable.common_body_check_n;
    private LayoutInflater inflater;
    
    public DeviceAdapter(Context context)
    {
      this.inflater = LayoutInflater.from(context);
    }
    
    /**
     * Returns 0 once releaseResources has dropped displayList, so a redraw after that finds no
     * rows.
     */
    public int getCount()
    {
    	int i = 0;
    	if(DeviceListPlaybackActivity.this.displayList != null){
    		i = DeviceListPlaybackActivity.this.displayList.size();
    	}
    	return  i;
    }
    
    /**
     * No item or id is exposed; the click listener reads displayList directly by position.
     */
    public Object getItem(int position)
    {
      return null;
    }
    
    public long getItemId(int position)
    {
      return 0;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
      View rowView;
      DeviceListPlaybackActivity.ViewHolder holder;
      // A new row view is inflated and its child views cached in a ViewHolder; a recycled one
      // brings its holder along as the tag.
      if (convertView == null)
      {
        rowView = this.inflater.inflate(R.layout.device_item, null);
        holder = new DeviceListPlaybackActivity.ViewHolder();
        holder.marginImage = ((ImageView)rowView.findViewById(R.id.device_magin));
        holder.iconImage = (ImageView)rowView.findViewById(R.id.device_icon);
        holder.descText = (TextView)rowView.findViewById(R.id.device_item_desc);
        holder.arrowImage = (ImageView)rowView.findViewById(R.id.device_arrow);
        holder.extraDescText = (TextView)rowView.findViewById(R.id.device_item_desc_ex);
        holder.lineView = rowView.findViewById(R.id.line);
        holder.rootView = rowView.findViewById(R.id.root);
        rowView.setTag(holder);
      }else{
    	  rowView = convertView;
          holder = (DeviceListPlaybackActivity.ViewHolder)convertView.getTag();
      } 
      
       ListElement element = DeviceListPlaybackActivity.this.displayList.get(position);
      
       holder.descText.setText(element.getName());
      // A fresh listener is made on every bind because a recycled row can now show a different
      // element; the field keeps only the last one.
      DeviceListPlaybackActivity.this.arrowListener = new ArrowClickListener(element);
      
      holder.arrowImage.setOnClickListener(DeviceListPlaybackActivity.this.arrowListener);
      // Visibility, padding, text color and extra text are reset first, because a recycled view
      // may still carry a header's or another row's settings.
      holder.iconImage.setVisibility(View.VISIBLE);
      
      holder.iconImage.setPadding(0, holder.iconImage.getPaddingTop(), 0, holder.iconImage.getPaddingBottom());
      holder.arrowImage.setVisibility(View.VISIBLE);
      holder.descText.setTextColor(DeviceListPlaybackActivity.this.getResources().getColorStateList(R.color.camerlist_text_selector));
      holder.extraDescText.setVisibility(View.GONE);
      DeviceListPlaybackActivity.this.getResources().getDimensionPixelOffset(R.dimen.device_item_top_padding);
      DeviceListPlaybackActivity.this.getResources().getDimensionPixelOffset(R.dimen.device_item_left_padding);
      // Header rows return here, before the select-state image is set.
      if (element.getId() == -4)
      {
        holder.iconImage.setVisibility(View.GONE);
        holder.marginImage.setVisibility(View.GONE);
        holder.descText.setText(element.getName());
        holder.descText.setTextColor(DeviceListPlaybackActivity.this.getResources().getColor(R.color.qsee_common_text_color));
        holder.descText.setTextSize(14.0F);
        holder.arrowImage.setVisibility(View.GONE);
        holder.rootView.setBackgroundResource(R.drawable.cameralist_list_transparent_selector);
        
        return rowView;
      }else{ 
        holder.descText.setTextSize(18.0F);
        holder.rootView.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
        
        // Top-level rows hide the checkbox image and show an open or closed marker from
        // isExpanded.
        if (!element.isHasParent())
        {
          holder.arrowImage.setVisibility(View.GONE);
          holder.marginImage.setVisibility(View.VISIBLE);
          
          if (element.isExpanded()) {
	          holder.marginImage.setBackgroundResource(this.downOpenIcon);
          }else{
      	     holder.marginImage.setBackgroundResource(this.rightOpenIcon);
          }
          
          if (element.getParent() == -5) {
	          holder.iconImage.setVisibility(View.VISIBLE);
	          holder.iconImage.setBackgroundResource(R.drawable.common_body_list_account_n);
          }else{
	          holder.iconImage.setVisibility(View.GONE);
          }
          
        }else{
	          // Channel rows show the checkbox image only in multi-pick mode; in other modes a tap
	          // on the row picks it at once.
	          if ((DeviceListPlaybackActivity.this.type != null) && (DeviceListPlaybackActivity.this.type.equals("multiopen")))
	          {
	            holder.arrowImage.setVisibility(View.VISIBLE);
	          }
	          else
	          {
	            holder.arrowImage.setVisibility(View.GONE);
	          }
           
          holder.marginImage.setVisibility(View.GONE);
          
          holder.iconImage.setBackgroundResource(this.channelIcon);
        	// Rows under a favorite group also show their device's name. Ids below 1000000 are
        	// local and found through DeviceDao2; higher ids are cloud, so the offset is removed
        	// to find the channel and then its device by serial number, and the account icon is
        	// shown.
        	if(element.getFavorite() == 1){
        	if(element.getId() < 1000000){
	        		DeviceInfo device = DeviceDao2.getInstance().getDeviceByChannelId(element.getId());
	        		if (device != null) {
		                holder.extraDescText.setVisibility(View.VISIBLE);
		                holder.extraDescText.setText(device.getDeviceName());
	        		}
	                holder.iconImage.setVisibility(View.GONE);
        	}else {
        		int channelId = element.getId();
	            ChannelEntity channelEntity = ChannelDao.getInstance(DeviceListPlaybackActivity.this, AppSession.getUserInfo().getUsername(3)).getChannelEntityById(channelId - 1000000);
	            if (channelEntity != null) {
	              DeviceEntity deviceEntity = DeviceDao.getInstance(DeviceListPlaybackActivity.this, AppSession.getUserInfo().getUsername(3)).getDeviceBySN(channelEntity.getDeviceSN());
	              if (deviceEntity != null) {
	                holder.extraDescText.setVisibility(View.VISIBLE);
	                holder.extraDescText.setText(deviceEntity.getDeviceName());
	              }
	            }
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.iconImage.setBackgroundResource(R.drawable.common_body_list_account_n);
	         }
        	}
            
        }
      }
       // The image is set for every non-header row, even where it is hidden, so it is current
       // whenever the row shows it.
       switch (element.getSelectState())
       {
       case ALL_SELECTED: 
         holder.arrowImage.setBackgroundResource(this.checkedIcon);
         break;
       case HALF_SELECTED: 
           holder.arrowImage.setBackgroundResource(this.halfCheckedIcon);
           break;
       case NO_SELECTED: 
           holder.arrowImage.setBackgroundResource(this.uncheckedIcon);
           break;
        default:
        holder.arrowImage.setBackgroundResource(this.uncheckedIcon);
        break;

        }
      
      return rowView;
      
    }
  }
      
  /**
   * Binds one row's element to its checkbox image so a tap toggles that element's selection.
   */
  private class ArrowClickListener
    implements View.OnClickListener
  {
    private ListElement element;
    
    public ArrowClickListener(ListElement element)
    {
      this.element = element;
    }
    
    public void onClick(View view)
    {
      DeviceListPlaybackActivity.this.toggleElement(this.element);
    }
  }
  
  /**
   * Handles a tap on a row: headers are ignored, a row with children expands or collapses, and a
   * channel row is toggled in multi-pick mode or returned to the caller.
   */
  class ItemClickListener
    implements AdapterView.OnItemClickListener
  {
    ItemClickListener() {}
    
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
    {
      // Taps that come too soon after the previous one are dropped.
      if(CommonUtils3.isFastTap()){
    	  return;
      }else {
    	     // Stored in the field so onActivityResult can read it later.
    	     selectedElement = displayList.get(position);
            int id = selectedElement.getId();
            if (id == -4) {
            	return;
            }else {
            	
            	ListElement expandedParent = null;
                // Finds the row that is expanded before this tap. Opening a top-level row closes
                // the other one further below, so at most one is expected and the first found is
                // used.
                Iterator<ListElement> iterator = parentList.iterator();
                
                while (true) {
                	ListElement candidate;
                   if (iterator.hasNext()) {
                     candidate = iterator.next();
                     boolean parentNew = candidate.isExpanded();
                     if (parentNew) {
                    	expandedParent = candidate;
                       break;
                     }
                   }else{
                	   expandedParent = null;
                	   break;
                   }
                }
                boolean ischild = selectedElement.isHasChild();
                if (ischild) {
                  		boolean isExpand = selectedElement.isExpanded();
                  		if (isExpand) {
                  				selectedElement.setExpanded(false);
                  				// Collapse: rows after the tapped one with a higher level are its
                  				// children, and removal stops at the first row that is not deeper.
                  				// For a tapped row of level 0 at position 3, children at 4 to 6
                  				// and a level 0 row at 7, rows 4 to 6 are removed.
                  				ArrayList<ListElement> arrayList = new ArrayList<ListElement>();
                  				ListElement selectednew;
                  				int j = position + 1;
                  				int size = displayList.size();
                  				// size is read once before the loop; that holds because rows are
                  				// only collected here and removed after the loop ends.
                  				while (j < size) {
                  					int selectedLevel = selectedElement.getLevel();
                  					selectednew = displayList.get(j);
                  					int selectednewlevel = selectednew.getLevel();
                  					boolean levbool = selectedLevel < selectednewlevel;
                  					if (levbool) {
                  						selectednew = displayList.get(j);
                  						arrayList.add(selectednew);
                  						j++;
                  					}else {
                  						break;
                  					}
                  				}
                  				displayList.removeAll(arrayList);
                  				adapter.notifyDataSetChanged();
                  		}else{
                                     // Expand: matching children get the tapped row's level plus
                                     // one and are reset to collapsed before they are inserted
                                     // into view.
                                     selectedElement.setExpanded(true);
                                     int size = selectedElement.getLevel();
                                     int level = size + 1;
                                     size = allList.size() - 1;
                                     // Walking allList from the end and always inserting at
                                     // position + 1 keeps the children in their allList order
                                     // right under the tapped row. For children A, B and C the
                                     // inserts happen as C, then B, then A. Index 0 is never
                                     // visited, but in both load branches it holds a top-level
                                     // row, so no child is missed.
                                     while (size > 0) {
                                     	   ListElement selected = null;
                                    	 int selectedFav = selectedElement.getFavorite();
                                         int selectedId = selectedElement.getId();
                                         selected = allList.get(size);
                                         int parentId = selected.getParent();
                                         boolean selbool = selectedId == parentId;
                                         if (selbool) {
                                              int favoriteindex = selected.getFavorite();
                                              boolean favoriteboolindex = (selectedFav == favoriteindex);
                                              if (favoriteboolindex) {
                                                 ListElement allListElement = allList.get(size);
                                                 allListElement.setLevel(level);
                                                 allListElement = allList.get(size);
                                                 allListElement.setExpanded(false);
                                                 ListElement allListElementNew = allList.get(size);
                                                 displayList.add(position + 1, allListElementNew);
                                              }
                                         }
                                     	 size--;
                                     }
                                    
                  		}
                  		
                  		// collapse the previously expanded top-level group when another one is opened
                  		if (expandedParent != null && expandedParent.isExpanded() && !expandedParent.isHasParent()
                  				&& !selectedElement.isHasParent() && expandedParent != selectedElement) {
                            expandedParent.setExpanded(false);
                            // The old row's children are found by level, the same way as in the
                            // collapse branch above.
                            int parentIndex = displayList.indexOf(expandedParent);
                            ArrayList<ListElement> collapsed = new ArrayList<ListElement>();
                            int index = parentIndex + 1;
                            while (index < displayList.size()
                            		&& expandedParent.getLevel() < displayList.get(index).getLevel()) {
                                collapsed.add(displayList.get(index));
                                index++;
                            }
                            displayList.removeAll(collapsed);
                  		}
                 
                  		// Scrolls the list to the tapped row at its new index after the inserts
                  		// and removals.
                  		Iterator<ListElement> it = displayList.iterator();
                  		while(it.hasNext()){
                  			ListElement shown = it.next();
                  			boolean isSelected = selectedElement == shown;
                  			if(isSelected){
                  				int selectedIndex = displayList.indexOf(shown);
                  				listView.setSelection(selectedIndex);
                  				break;
                  			}
                  		}
                  		adapter.notifyDataSetInvalidated();
                  
                }else{
                	// Channel taps are ignored while the time window is not valid.
                	boolean isEnableClick = playbackTimeModel.validate(source);
                	if (isEnableClick == false) {
                		return;
              	  }

                	// In multi-pick mode a tap on the row only toggles it, like a tap on its
                	// checkbox.
                	if (type != null && type.equals("multiopen")) {
                  		toggleElement(selectedElement);
                  		return;
                	}
                	
                	int resId;
                	// A channel the caller already has open is refused with a dialog; emap mode
                	// gets its own message.
                	Iterator<Integer> opIndex = openChannels.iterator();
                    
                    while (opIndex.hasNext()) {
                    	int openId = opIndex.next().intValue();
                        int selectedId = selectedElement.getId();
                        boolean boolSelect = openId == selectedId ? true : false;
                        if(boolSelect){
                        	    boolean boolType = type != null && type.equals("emap") ? true : false;
                        	    if (boolType == false) {
                        	        resId = R.string.preview_chn_already_open;
                        	    }else{
                        	       resId = R.string.emap_chn_already_bind;
                        	    }
                        	    new CommonAlertDialog.Builder(DeviceListPlaybackActivity.this)
                                .setMessage(resId)
                                .setCancelable(false)
                                .setConfirmButton(R.string.common_confirm, null).show();
                        	    return;
                        }                                	
                    }
                        
                    int previewId = selectedElement.previewNum;
                    // For a channel bound to a preview screen, the row's id is passed to
                    // getPreviewChannelsByDeviceId, and the tap is ignored without a message if
                    // any returned channel is already open.
                    if (previewId != -1) {
                         int deviceId = selectedElement.getId();
                         List<PartStatus> list = ChannelDao2.getInstance().getPreviewChannelsByDeviceId(deviceId);
                         Iterator<PartStatus> go = list.iterator();
                         while (go.hasNext()) {
                        	 PartStatus  part = go.next();
                        	 int partType = part.getPartType();
                         	 boolean partSelectBool= openChannels.contains(partType);
                         	 if (partSelectBool) {
                         		 return;
                         	 }
                         }
                    }
                    
                    // Live and emap return the channel's id, number, name and device name.
                    // Playback and picture playback return the id, the playback type and the
                    // window, with "picture" true only for "playpitcure". Any other source returns
                    // here with no result and the screen stays open.
                    if (!"live".equals(source) && !"emap".equals(source)){
                    	if (!"playback".equals(source) && !"playpitcure".equals(source)) {
                    		return;
                    	}
                    	boolean isPicture = "playpitcure".equals(source);
                        Intent intent = new Intent();
                        intent.putExtra("picture", isPicture);
                        intent.putExtra("channelId", selectedElement.getId());
                        intent.putExtra("playbackType", getPlaybackType());
                        Date startTime = playbackTimeModel.getStartTime();
                        intent.putExtra("startTime", startTime);
                        Date endTime = playbackTimeModel.getEndTime();
                        intent.putExtra("endTime", endTime);
                        DeviceListPlaybackActivity.this.setResult(RESULT_OK, intent);
                    }else{
                        Intent intent = new Intent();
                        intent.putExtra("channelId", selectedElement.getId());
                        intent.putExtra("channelNum", selectedElement.getNum());
                        intent.putExtra("channelName", selectedElement.getName());
                        intent.putExtra("deviceName", selectedElement.getParentName());
                        DeviceListPlaybackActivity.this.setResult(RESULT_OK, intent);
                    }
                    
                    // Only reached after one of the two results above was set.
                    releaseResources();
                    finish();
                }
                
            }
      }
      
    }
  }

  /**
   * Holds the child views of one row so a recycled row skips the findViewById lookups.
   */
  class ViewHolder
  {
    ImageView arrowImage;
    View lineView;
    ImageView marginImage;
    TextView descText;
    ImageView iconImage;
    TextView extraDescText;
    View rootView;
    
    ViewHolder() {}
  }
}
