/*
 * Shows a collapsible tree of favourite groups, cloud devices and local devices with their
 * channels, and hands the user's choice back to the calling activity. reloadItems, filterItems and
 * showSearchTitles rebuild three shared lists: allItems holds every row, parentItems the
 * expandable rows, and visibleItems the rows the adapter draws. The click listener expands or
 * collapses a branch by inserting rows into visibleItems or removing them. In "multiopen" mode
 * leaf rows act as checkboxes, kept in step across duplicate channels and their parents, and the
 * start button returns every selected id; in other modes one tap returns a channel or goes through
 * DateActivity first. Cloud ids are offset by defaultGroupId to keep them apart from local ids,
 * and releaseData nulls the lists before the activity finishes.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.buss.task.DeviceListTask;
import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.nosaas.oem.OEMMoudle;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.devicemanager.view.DeviceTypeActivity;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.ListElement.SelectState;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceDatabase;
import com.mm.device.DeviceGroup;
import com.mm.device.DeviceInfo;
import com.mm.device.GroupDao;
import com.mm.device.PartStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Also serves as the pull-to-refresh listener and as the callback of the DeviceListTask started in
 * onRefresh.
 */
public class DeviceListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, DeviceListTask.DeviceListCallBack{
	private TextView startPreviewView;
	private EditText searchEdit;
	private ListView deviceListView;
	private ItemAdapter adapter;
	private LinearLayout addLayout, startLayout;
	/**
	 * Ids of channels the caller already has open. isChannelOpened iterates this list without a
	 * null check while rows are built, so the caller has to supply it in the intent.
	 */
	private ArrayList<Integer> openChannels;
	/**
	 * "multiopen" turns leaf rows into checkboxes and shows the start button. "emap" only changes
	 * the message shown when a channel is already open.
	 */
	private String type;
	/**
	 * "live" and "emap" return the tapped channel at once, while "playback" and "playpitcure" go
	 * through DateActivity. Only "live" shows the add button and logical preview channels.
	 */
	private String source;
	private View.OnClickListener itemClickListener;
	private View searchBarView, normalSearchView, cancelSearchView;
	private View titleView;
	/**
	 * Last tapped row. onActivityResult reads it when DateActivity returns, to fill in the channel
	 * extras.
	 */
	private ListElement clickedItem;
	private SwipeRefreshLayout refreshLayout;
	
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel. At density 2.0, 12dp gives 24.5,
	 * which truncates to 24.
	 */
	private int dpToPx(float dp) {
		float density = getResources().getDisplayMetrics().density;
		return (int)((dp) * density + 0.5f);
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.device_channel_list);
		getWindow().setBackgroundDrawable(null);
		
		 
        // The extras are read before reloadItems, because building rows consults openChannels for
        // preselection and source for logical channels. reloadItems must also run before
        // initViews, which counts the selected ids in allItems.
        openChannels = getIntent().getIntegerArrayListExtra("openChannels");
		
        type = getIntent().getStringExtra("type");
        source = getIntent().getStringExtra("source");
        reloadItems();
        initViews();
    }
    
    private void resetSearchView() {
		searchBarView.setVisibility(View.GONE);
		normalSearchView.setVisibility(View.VISIBLE);
		cancelSearchView.setVisibility(View.GONE);
		searchEdit.setText("");
		hideKeyboard();
    }

    private void initViews() {
		titleView = this.findViewById(R.id.dev_tree_title);
		ImageView leftView = (ImageView) findViewById(R.id.title_left_image);
		leftView.setBackgroundResource(R.drawable.title_btn_back);
		leftView.setVisibility(View.INVISIBLE);
        this.findViewById(R.id.title_left_image).setVisibility(View.GONE);
		((TextView) this.findViewById(R.id.title_center)).setText(R.string.common_dev_list);
		
		ImageView rightView = (ImageView) findViewById(R.id.title_right_image);
		rightView.setBackgroundResource(R.drawable.title_add_btn);
		
		deviceListView = (ListView) this.findViewById(R.id.list_tree);
        adapter = new ItemAdapter(this);
        deviceListView.setAdapter(adapter);
        deviceListView.setOnItemClickListener(new ItemClickListener());
        
        leftView.setVisibility(View.VISIBLE);
        // Hides the keyboard before finishing so it does not stay open over the previous screen.
        leftView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideKeyboard();
				finish();
				
			}
		});
        rightView.setVisibility(View.VISIBLE);
        // Request code 100 is handled in onActivityResult, which reloads the tree when a device
        // was added.
        rightView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DeviceListActivity.this, DeviceTypeActivity.class);
				DeviceListActivity.this.startActivityForResult(intent, 100);
				DeviceListActivity.this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
			}
		});
        // Adding devices from this screen is offered only when it was opened for live preview.
        if (!"live".equals(source)) {
        	rightView.setVisibility(View.INVISIBLE);
        }
        addLayout = (LinearLayout) this.findViewById(R.id.add_parent);
        startLayout = (LinearLayout) this.findViewById(R.id.start_parent);
        startPreviewView = (TextView) this.findViewById(R.id.start_preview);
        // Taken from the preselected channels, so the start button starts disabled when nothing
        // the caller opened appears in the tree.
        int selectedCount = getSelectedIds().size();
        String selectedText = getString(R.string.dev_start_preview);
        startPreviewView.setText(selectedText);
        
        // In multiopen mode the bottom bar is split, and the 10dp/5dp paddings leave a gap between
        // the add and start halves. Otherwise add spans the bar with 10dp on both sides.
        if (type != null && type.equals("multiopen")) {
        	startLayout.setVisibility(View.VISIBLE);
        	int vPadding = dpToPx(12);
        	addLayout.setPadding(dpToPx(10), vPadding, dpToPx(5), vPadding);
        	startLayout.setPadding(dpToPx(5), vPadding, dpToPx(10), vPadding);
        	
        	if (selectedCount == 0) {
	        	startLayout.setEnabled(false);
	        	startLayout.setAlpha(0.5F);
	        }
        } else {
        	int vPadding = dpToPx(12);
        	addLayout.setPadding(dpToPx(10), vPadding, dpToPx(10), vPadding);
        }
        
        addLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openDeviceTypeActivity();
			}
		});
        startLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The submitting flag stops a second quick tap from sending the result twice. It
				// is cleared when nothing is selected so the user can try again.
				if (submitting) return;
				submitting = true;
				ArrayList<Integer> gIds = getSelectedIds();
				
				if (gIds.size() == 0) {
					submitting = false;
					return;
				}
				Intent intent = new Intent();
				intent.putIntegerArrayListExtra("gIds", gIds);
				
				// Returns result code 1 with the deduplicated leaf ids. releaseData runs before
				// finish, so the adapter sees empty lists during teardown.
				setResult(RESULT_OK_ALL_CHECKED, intent);
				releaseData();
				finish();
			}
		});
        normalSearchView = findViewById(R.id.device_search_normal);
        normalSearchView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening search hides the title and calls filterItems(""), which leaves only the
				// section header rows until text is typed.
				searchBarView.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.GONE);
				normalSearchView.setVisibility(View.GONE);
				cancelSearchView.setVisibility(View.VISIBLE);
				searchEdit.requestFocus();
				showKeyboard();
				filterItems("");
				adapter.notifyDataSetChanged();
				updateStartButton();
			}
		});
        searchBarView = findViewById(R.id.device_search_search);
        cancelSearchView = findViewById(R.id.device_search_cancel);
        cancelSearchView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling restores the full tree from the databases with reloadItems and clears
				// the text. Clearing the text first triggers the watcher, and reloadItems then
				// replaces the rows it built.
				searchBarView.setVisibility(View.GONE);
				titleView.setVisibility(View.VISIBLE);
				normalSearchView.setVisibility(View.VISIBLE);
				cancelSearchView.setVisibility(View.GONE);
				searchEdit.setText("");
				hideKeyboard();
				reloadItems();
				adapter.notifyDataSetChanged();
				updateStartButton();
			}
		});
        searchEdit = (EditText) this.findViewById(R.id.device_search_search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				 // Each keystroke rebuilds all three lists from database queries, so expansion and
				 // selection state not backed by openChannels is lost while typing.
				 filterItems(s.toString());
				 adapter.notifyDataSetChanged();
				 updateStartButton();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.device_channel_list_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.holo_blue_light);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
        		android.R.color.holo_orange_light);
        // Refresh asks the server with the session token, so it is enabled only when the OEM setup
        // needs a cloud account and a token is present.
        refreshLayout.setEnabled(OEMMoudle.instance().isNeedCloudAccount()
        		&& !TextUtils.isEmpty(AppSession.getCloudInfo().getToken()));
	}
    
    
    
    /**
     * Result code for the multi-select return. onActivityResult also passes the device-type
     * screen's data up with result 1.
     */
    private static final int RESULT_OK_ALL_CHECKED = 1;
    
    /**
     * Counts the parent's children that have the same favorite flag and are not logical preview
     * channels, whatever their current state. toggleItem uses this as the number that selecting
     * the whole parent could add; for example, 6 children plus 252 selected gives 258, which is
     * over the limit.
     */
    private int countSelectedOf(ListElement parent) {
    	int result = 0;
    	for(ListElement item: allItems) {
			if (parent.getId() == item.getParent()  
					&& parent.getFavorite() == item.getFavorite() && !(item.previewNum != -1)) {
				result ++;
			}
			
		}
    	return result;
    }
    
    /**
     * Keeps the start button enabled only while at least one leaf id is selected. The label text
     * stays fixed and does not show the count.
     */
    private void updateStartButton() {
    	if (getSelectedIds().size() == 0 ) {
    		startLayout.setEnabled(false);
    		startLayout.setAlpha(0.5f);
    	} else {
    		startLayout.setEnabled(true);
    		startLayout.setAlpha(1f);
    	}
    	String selectedText = getString(R.string.dev_start_preview);
        startPreviewView.setText(selectedText);
    }
    
    /**
     * The arrow view is the row's checkbox, so a tap on it toggles selection instead of expanding
     * or returning the row.
     */
    class ArrowClickListener implements View.OnClickListener {
		private ListElement item;
		public ArrowClickListener(ListElement item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			toggleItem(item);
		}
		
	}
    /**
     * Linear scan over the caller's open ids, with the cost of one pass per channel row built.
     */
    private boolean isChannelOpened(int channelId) {
    	for(Integer id: openChannels) {
    		if (id.intValue() == channelId) {
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Collects the children that getParentState counts. Logical preview channels (previewNum !=
     * -1) are left out, so they never make a parent look half selected.
     */
    private ArrayList<ListElement> findChannelsOf(int parent, int isNoSubType) {
    	ArrayList<ListElement> items = new ArrayList<ListElement>();
    	for(ListElement item: allItems) {
    		if (parent == item.getParent()  
    				&& isNoSubType == item.getFavorite() &&item.previewNum == -1) {
    			items.add(item);
    		}
    	}
    	return items;
    }
    
    private boolean isAllSelected(ListElement item) {
    	return item.getSelectState() == ListElement.SelectState.ALL_SELECTED;
    }
    
    /**
     * For example, 3 regular children with 1 selected gives count 1, which is less than 3, so the
     * result is HALF_SELECTED. With all 3 selected the result is ALL_SELECTED. A parent with no
     * countable children gets NO_SELECTED.
     */
    private SelectState getParentState(int parentId, int isNoSubType) {
    	int count = 0;
    	
    	ArrayList<ListElement> items = findChannelsOf(parentId, isNoSubType);
    	for(ListElement item: items) {
    		
    		if (item.getParent() == parentId  
    				&& isNoSubType == item.getFavorite() && !item.isHasChild() && item.previewNum == -1
    				&& isAllSelected(item)
    				) {
        		count++;
        	}
    	}
    	
    	if (count == 0) {
    		return SelectState.NO_SELECTED;
    	}
    	
    	if (count > 0 && count < items.size()) {
    		return SelectState.HALF_SELECTED;
    	}
    	
        return SelectState.ALL_SELECTED;
    }
    
    /**
     * Recomputes the parent's checkbox from its children after one of them changes. Header rows
     * and rows without a matching parent are left alone.
     */
    private void updateParentState(ListElement item) {
    	int parentId = item.getParent();
    	ListElement parent = findParentItem(item);
		if (parent == null) {
			return ;
		}
		parent.setSelectState(getParentState(parentId, item.getFavorite()));
    }
    
    /**
     * Matches on the favorite flag as well as the id, so a channel listed under a group resolves
     * to the group row and not to a device row with the same id.
     */
    private ListElement findParentItem(ListElement item) {
		for(ListElement parent: parentItems) {
			if (parent.getId() == item.getParent()
					&& parent.getFavorite() == item.getFavorite()) {
				return parent;
			}
		}
		
		return null;
    }
    
    /**
     * Pushes a parent's new state down to its children. When the parent becomes selected, logical
     * preview children are skipped, so selecting a device never opens both its real and its
     * logical channels. When the parent is deselected, every child is cleared. The children are
     * gathered first and their copies elsewhere in the tree are synced only once all of them hold
     * the new state.
     */
    private void propagateSelection(ListElement item) {
    	List<ListElement> tmpItems = new ArrayList<ListElement>();
    	for(ListElement tmp: allItems) {
    		int favorite = item.getFavorite();
    		if (item.getId() == tmp.getParent() 
    				&& tmp.getFavorite() == favorite
    				&& !(tmp.previewNum != -1 && isAllSelected(item))
    				) {
    			tmp.setSelectState(getSelectState(item));
    			tmpItems.add(tmp);
    		}
    	}
    	
    	for(ListElement tmp: tmpItems) {
    		syncSiblings(tmp);
    	}
    }
    
    /**
     * Reduces any state other than ALL_SELECTED to NO_SELECTED, so children never inherit
     * HALF_SELECTED.
     */
    private SelectState getSelectState(ListElement item) {
    	if(item.getSelectState() == SelectState.ALL_SELECTED) {
			return SelectState.ALL_SELECTED;
		} 
		
		return SelectState.NO_SELECTED;
    }
    
    /**
     * Rows with a parent are single channels and toggle alone. Rows without a parent toggle their
     * whole branch. Either way the 256 selection limit is checked before selecting, and the start
     * button and list are refreshed at the end.
     */
    private void toggleItem(ListElement item) {
    	if (item.isHasParent()) {
    		if (isAllSelected(item)) {
    			item.setSelectState(SelectState.NO_SELECTED);
    		} else {
    			/**
    			 * 同时只存在一个逻辑通道预览
    			 */
    			if (item.previewNum != -1) {
    				// Selecting a logical channel first clears the device's real preview channels,
    				// so only one of the two views is chosen at a time.
    				deselectChannel(item.getId());
    			}
    			
	    		// Adding one more channel must not exceed 256. With 256 already selected, 257
	    		// triggers the limit message and the row stays unselected.
	    		if (getSelectedIds().size() + 1 > 256) {
	    			onSpeedChanged(R.string.preview_atmost_open_max_camera);
	    		} else {
	    			item.setSelectState(SelectState.ALL_SELECTED);
	    		}	
    		}
    		// The parent is updated before syncSiblings, which updates the parents of the other
    		// copies of the same channel.
    		updateParentState(item);
    		syncSiblings(item);
    	} else {
    		if (isAllSelected(item)) {
    			item.setSelectState(SelectState.NO_SELECTED);
    			propagateSelection(item);
    		} else {
    			// The worst case is checked: every countable child plus the current selection.
    			// Children already selected are counted twice, so the check can refuse a parent
    			// slightly before the real total reaches 256.
    			if (countSelectedOf(item) + getSelectedIds().size() > 256) {
	    			onSpeedChanged(R.string.preview_atmost_open_max_camera);
	    		} else {
	    			item.setSelectState(SelectState.ALL_SELECTED);
	    			propagateSelection(item);
	    		}
    			
    		}
    	}
    	updateStartButton();
    	adapter.notifyDataSetChanged();
    }
    
    /**
     * The same channel can appear more than once, for example under a favourite group and under
     * its device. This copies the state to every other leaf with the same id and refreshes each
     * copy's parent, so getSelectedIds and the checkboxes agree everywhere.
     */
    private void syncSiblings(ListElement from) {
    	for(ListElement to: allItems) {
    		if (from == to) {
    			continue;
    		}
    		if (from.getId() != to.getId()) {
    			continue;
    		}
    		if (to.isHasChild()) {
    			continue;
    		}
    		
    		to.setSelectState(from.getSelectState());
    		updateParentState(to);
    	}
    }
    
    /**
     * 同时只能预览一个通道
     * @param channelId
     */
    private void deselectChannel(int channelId) {
    	// Finds the device that owns the channel. If the channel is not a local one, nothing is
    	// cleared.
    	DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceByChannelId(channelId);
    	if (deviceInfo == null) {
    		return;
    	}
    	List<PartStatus> preChannels = ChannelDao2.getInstance().getPreviewChannels(deviceInfo.getId());
    	
    	// Every leaf whose id matches one of the device's preview channels is cleared and synced,
    	// including copies under favourite groups.
    	for(ListElement tmp: allItems) {
    		for(PartStatus status: preChannels) {
	    		if (status.getPartType() == tmp.getId() && !tmp.isHasChild()) {
	    			tmp.setSelectState(SelectState.NO_SELECTED);
	    			syncSiblings(tmp);
	    		}
	    	}
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Request 100 comes from DeviceTypeActivity. A 101 result without back_device_list set to
    	// "true" is forwarded to this activity's caller with result 1. A 101 with "true", or
    	// RESULT_OK, stays here and reloads the tree.
    	if (requestCode == 100 && data != null) {
    		if (resultCode == 101) {
				String back = data.getStringExtra("back_device_list");
				if (back == null || !back.equals("true")) {
					setResult(1, data);
					releaseData();
					finish();
					return;
				}
			} else if (resultCode != RESULT_OK) {
				return;
			}
    		reloadItems();
            adapter.notifyDataSetChanged();
    		return;
    	}
    	// Other requests come from DateActivity (request 0), opened for playback from a channel
    	// tap. clickedItem is still the row that opened it.
    	if (resultCode != RESULT_OK || data == null) {
    		return;
		}
    	DeviceInfo device = DeviceDao2.getInstance().getDeviceByChannelId(clickedItem.getId());
    	// Falls back to subType 1 when the channel id does not belong to a local device, as is the
    	// case for cloud channels carrying the offset.
    	int subType = 1;
    	if (device != null) {
    		subType = device.getType();
    	}
    	data.putExtra("subType", subType);
    	data.putExtra("channelId", clickedItem.getId());
    	data.putExtra("channelNum", clickedItem.getNum());
    	data.putExtra("channelName", clickedItem.getName());
    	data.putExtra("deviceName", clickedItem.getParentName());
    	setResult(RESULT_OK, data);
    	releaseData();
    	finish();
	}
    /**
     * Leaf taps select or return a channel. Parent taps expand or collapse the branch, with only
     * one top-level branch open at a time.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
			// Ignores rapid repeat taps so a double tap cannot toggle twice or start two
			// activities.
			if (CommonUtils3.isFastTap()) {
                return ;
            }
			clickedItem = visibleItems.get(position);
			// Id -4 marks section header rows (favourites, cloud, local). They carry no data and
			// do nothing on tap.
			if (clickedItem.getId() == -4) {
				return;
			}
			
			/**
			 * 当前展开的父元素
			 */
			ListElement currentParent = null;
			// The currently expanded parent is captured before this tap changes any expansion
			// state, so the accordion step below can still close it.
			for(ListElement parent: parentItems) {
				if (parent.isExpanded()) {
					currentParent = parent;
					break;
				}
			}
			if (!clickedItem.isHasChild()) {
				// In multiopen mode a leaf tap toggles it just like tapping its checkbox.
				if (type != null && type.equals("multiopen")) {
					toggleItem(clickedItem);
				} else {
					// 如果选中channel执行相应动作
					for(Integer channelId: openChannels) {
						// A channel the caller already has open is refused with a dialog. The emap
						// source gets its own wording.
						if (channelId.intValue() == clickedItem.getId()) {
							int message = R.string.preview_chn_already_open;
							if (type != null && type.equals("emap")) {
								message = R.string.emap_chn_already_bind;
							}
							
							CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(DeviceListActivity.this)
							.setMessage(message)
							.setCancelable3(false)
							.setConfirmButton(R.string.common_confirm, null);
							
							builder.show();
							return;
						} 
			
					}
					
					
					/**
					 * 如果是预览逻辑通道，判断其下子通道是否已打开，如果有则不处理
					 */
					if (clickedItem.previewNum != -1) {
						// For a logical channel, the row's own id is used to query preview
						// channels. If any of them is already open, the tap is ignored without a
						// message.
						int parentId = clickedItem.getId();
						List<PartStatus> channels = ChannelDao2.getInstance().getPreviewChannelsByDeviceId(parentId);
						for(PartStatus channel: channels) {
							if (openChannels.contains(channel.getPartType())) {
								return;
							}
						}
					}

					// Live and emap hand the channel straight back with RESULT_OK.
					if ("live".equals(source) || "emap".equals(source)) {
						hideKeyboard();
						
						Intent time = new Intent();
						time.putExtra("channelId", clickedItem.getId());
						time.putExtra("channelNum", clickedItem.getNum());
						time.putExtra("channelName", clickedItem.getName());
						time.putExtra("deviceName", clickedItem.getParentName());

						setResult(RESULT_OK, time);
						releaseData();
						finish();
					} else if ("playback".equals(source) || "playpitcure".equals(source)) {
		                    // Playback picks a date first. DateActivity returns to
		                    // onActivityResult with request 0, which attaches the channel details.
		                    Intent dateIntent = new Intent();
		                    boolean isPic = "playpitcure".equals(source);
		                    dateIntent.putExtra("picture", isPic);
		                    dateIntent.setClass(DeviceListActivity.this, DateActivity.class);
		                    DeviceListActivity.this.startActivityForResult(dateIntent, 0);
		                    
	            	}
				}
			} else {
				// Collapsing removes the rows after the clicked one until the next row at the same
				// or a shallower level. For example, a device at position 3 (level 0) with
				// channels at 4 and 5 (level 1), then another device at 6, removes positions 4 and
				// 5.
				if (clickedItem.isExpanded()) {
					clickedItem.setExpanded(false);
					List<ListElement> items = new ArrayList<ListElement>();
					for(int i = position + 1; i < visibleItems.size(); i++) {
						if (clickedItem.getLevel() >= visibleItems.get(i).getLevel()) {
							break;
						}
						items.add(visibleItems.get(i));
					}
					visibleItems.removeAll(items);
					adapter.notifyDataSetChanged();
				} else {
					clickedItem.setExpanded(true);
					// Children get the next level and start collapsed. allItems is walked
					// backwards while each match is inserted at position + 1, so the children end
					// up in their allItems order. Index 0 is not visited.
					int currentId = clickedItem.getLevel() + 1;
					for(int i = allItems.size() - 1; i > 0; i--) {
						int favorite = clickedItem.getFavorite();
						if (clickedItem.getId() == allItems.get(i).getParent() && allItems.get(i).getFavorite() == favorite) {
							allItems.get(i).setLevel(currentId);
							allItems.get(i).setExpanded(false);
							visibleItems.add(position + 1, allItems.get(i));
						}
					}
				}
				
				//收缩效果
				 if (currentParent != null && currentParent.isExpanded()
						  && !currentParent.isHasParent() && !clickedItem.isHasParent()
						  && currentParent != clickedItem) {
					 // Accordion step. It runs only when both the old and the clicked row are
					 // top-level and different. The old branch's rows are found the same way as in
					 // a collapse, using its current index, which may have shifted after the
					 // insertions above.
					 currentParent.setExpanded(false);
					 
					 int currentParentIndex = visibleItems.indexOf(currentParent);
					 
					 List<ListElement> currentGroupItems = new ArrayList<ListElement>();
					 
					 for(int i = currentParentIndex + 1; i < visibleItems.size(); i++) {
						if (currentParent.getLevel() >= visibleItems.get(i).getLevel()) { 
							break;
						}
						
						currentGroupItems.add(visibleItems.get(i));
					 }
					 visibleItems.removeAll(currentGroupItems);
				 }
				 
				for(ListElement item: visibleItems) {
					if (clickedItem == item) {
						// Scrolls so the tapped parent stays in view after rows above it were
						// removed.
						deviceListView.setSelection(visibleItems.indexOf(item));
						break;
					}
				}
				
				// Invalidated rather than changed, because whole runs of rows were inserted or
				// removed.
				adapter.notifyDataSetInvalidated();
			}
			
		}

    }
    /**
     * Set once the start button has sent its result. Cleared only when nothing was selected.
     */
    private boolean submitting = false;
    
    /**
     * Only leaf rows count, and favourite copies (favorite 1) are skipped. The contains check
     * removes duplicates, so a channel listed under several parents is returned once.
     */
    private ArrayList<Integer> getSelectedIds() {
    	ArrayList<Integer> gIds = new ArrayList<Integer>();
		for(ListElement item: allItems) {
			if (item.isHasChild()) {
				continue;
			}
			
			if (isAllSelected(item) && item.getFavorite() != 1) {
				if (!gIds.contains(item.getId())) {
					gIds.add(item.getId());
				}
			}
		}
		return gIds;
    }
    
	/**
	 * Rows the adapter draws, in display order. releaseData sets this to null, and getCount
	 * handles that case.
	 */
	private ArrayList<ListElement> visibleItems = new ArrayList<ListElement>();
	/**
	 * Expandable rows (headers, groups and devices). Searched for parents and for the expanded
	 * branch.
	 */
	private ArrayList<ListElement> parentItems = new ArrayList<ListElement>();
	/**
	 * Every row, including collapsed children. Selection state lives here and is what
	 * getSelectedIds reads.
	 */
	private ArrayList<ListElement> allItems = new ArrayList<ListElement>();
    /**
     * Draws visibleItems. Rows are read straight from the list by position, so getItem and
     * getItemId are not used for lookup.
     */
    private class ItemAdapter extends BaseAdapter {

    	private LayoutInflater inflater;

    	// 处理右侧箭头显示的图标
    	private int rightOpenIcon = R.drawable.cameralist_rightopen_select;
    	private int downOpenIcon = R.drawable.cameralist_downopen_select;
    	private int channelIcon = R.drawable.common_list_channel_n;
    	
    	private int checkedIcon = R.drawable.common_body_check_h;
    	private int halfCheckedIcon = R.drawable.cameralist_body_checkhalf_n;
    	private int uncheckedIcon =  R.drawable.common_body_check_n;
    	public ItemAdapter(Context context) {
    		// Cache the LayoutInflate to avoid asking for a new one each time.
    		inflater = LayoutInflater.from(context);
    	}

		@Override
		public int getCount() {
			// After releaseData the list is null, and returning 0 lets a layout pass during finish
			// draw nothing instead of failing.
			if (visibleItems == null) {
				return 0;
			} else {
				return visibleItems.size();
			}
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int pos, View v, ViewGroup p) {
			ViewHolder holder;
			if (v == null) {
				// Recycled rows reuse their ViewHolder, so every property set below for one kind
				// of row has to be reset for the others.
				v = inflater.inflate(R.layout.device_item, null);
				holder = new ViewHolder();
				holder.expandIcon = (ImageView) v.findViewById(R.id.device_magin);
				holder.iconView = (ImageView) v.findViewById(R.id.device_icon);
				holder.nameView = (TextView) v.findViewById(R.id.device_item_desc);
				holder.arrowView = (ImageView) v.findViewById(R.id.device_arrow);
				holder.extraView = (TextView) v.findViewById(R.id.device_item_desc_ex);
				holder.lineView = v.findViewById(R.id.line);
				holder.rootView = v.findViewById(R.id.root);
				v.setTag(holder);
			} else {
				holder = (ViewHolder)v.getTag();
			}
			
			ListElement item = visibleItems.get(pos);
			
			holder.lineView.setVisibility(View.GONE);
			holder.nameView.setText(item.getName());
			// A fresh listener is made on every bind, so a recycled arrow always toggles the row
			// it currently shows.
			itemClickListener = new ArrowClickListener(item);
			holder.arrowView.setOnClickListener(itemClickListener);
			holder.expandIcon.setVisibility(View.GONE);
			holder.iconView.setVisibility(View.VISIBLE);
			holder.iconView.setPadding(0, holder.iconView.getPaddingTop(), 0, holder.iconView.getPaddingBottom());
			holder.arrowView.setVisibility(View.VISIBLE);
			holder.nameView.setTextColor(getResources().getColorStateList(R.color.camerlist_text_selector));
			holder.extraView.setVisibility(View.GONE);
			int topPadding = DeviceListActivity.this.getResources().
					getDimensionPixelOffset(R.dimen.device_item_top_padding);
			int leftPadding = DeviceListActivity.this.getResources().
					getDimensionPixelOffset(R.dimen.device_item_left_padding);
			// Header rows get smaller, padded title text with no icon or checkbox, and return
			// early.
			if (item.getId() == -4) {
				holder.iconView.setVisibility(View.GONE);
				holder.expandIcon.setVisibility(View.GONE);
				holder.nameView.setText(item.getName());
				holder.nameView.setTextColor(getResources().getColor(R.color.qsee_common_text_color));
				holder.nameView.setTextSize(14);
				holder.nameView.setPadding(leftPadding/2, 0, 0, 0);
				holder.arrowView.setVisibility(View.GONE);
				holder.rootView.setBackgroundResource(R.drawable.cameralist_list_transparent_selector);
				v.setPadding(0, 0, 0, 0);
				return v;
			} else {
				holder.nameView.setPadding(0, 0, 0, 0);
				holder.nameView.setTextSize(18);
				holder.rootView.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
			}
			// Top-level rows show the expand arrow that matches their state. The checkbox appears
			// only in multiopen mode.
			if (!item.isHasParent()) {
				if (type != null && type.equals("multiopen")) {
					holder.arrowView.setVisibility(View.VISIBLE);
				} else {
					holder.arrowView.setVisibility(View.GONE);
				}
				holder.expandIcon.setVisibility(View.VISIBLE);
				holder.expandIcon.setBackgroundResource(item.isExpanded() ? downOpenIcon : rightOpenIcon);
				
				// Parent -5 marks cloud device rows, which get the account icon. Local devices
				// show no icon.
				if(item.getParent() != -5){
					holder.iconView.setVisibility(View.GONE);
				}else{
					holder.iconView.setVisibility(View.VISIBLE);
					holder.iconView.setBackgroundResource(R.drawable.common_body_list_account_n);
				}
			} else {
				if (type != null && type.equals("multiopen")) {
					holder.arrowView.setVisibility(View.VISIBLE);
				} else {
					holder.arrowView.setVisibility(View.GONE);
				}

				holder.expandIcon.setVisibility(View.GONE);
				holder.iconView.setBackgroundResource(channelIcon);
				// Rows under a favourite group show their device's name as extra text. Ids below
				// the offset are looked up in the local store, and larger ids are looked up in the
				// cloud tables after subtracting the offset.
				if (item.getFavorite() == 1) {
					if (item.getId() < defaultGroupId) {
						DeviceInfo device = DeviceDao2.getInstance().getDeviceByChannelId(item.getId());
						if (device != null) {
							holder.extraView.setVisibility(View.VISIBLE);
							holder.extraView.setText(device.getDeviceName());
						}
						holder.iconView.setVisibility(View.GONE);
					} else {
						ChannelEntity channelEntity = ChannelDao.getInstance(DeviceListActivity.this, AppSession.getUserInfo().getUsername(3)).getChannelEntityById(item.getId() - defaultGroupId);
						if (channelEntity != null) {
							DeviceEntity deviceEntity = DeviceDao.getInstance(DeviceListActivity.this, AppSession.getUserInfo().getUsername(3)).getDeviceBySN(channelEntity.getDeviceSN());
							if (deviceEntity != null) {
								holder.extraView.setVisibility(View.VISIBLE);
								holder.extraView.setText(deviceEntity.getDeviceName());
							}
						}
						holder.iconView.setVisibility(View.VISIBLE);
						holder.iconView.setBackgroundResource(R.drawable.common_body_list_account_n);
					}
				}
			}
			
			ImageView img = holder.arrowView;
			int arrowIcon = uncheckedIcon;
			// Maps the selection state to the checkbox image. NO_SELECTED falls through to the
			// unchecked icon.
			switch(item.getSelectState()) {
			case ALL_SELECTED:
				arrowIcon = checkedIcon;
				break;
			case HALF_SELECTED:
				arrowIcon = halfCheckedIcon;
				break;
			default:
				break;
			}
			img.setBackgroundResource(arrowIcon);
			
			return v;
		}
    }
    
    
    class ViewHolder {
    	ImageView iconView, arrowView, expandIcon;
    	TextView nameView, extraView;
    	View lineView;
    	View rootView;
    }
    
    @Override
    protected void onDestroy() {
    	// Closes the shared device database and drops the lists as the activity ends.
    	DeviceDatabase.getInstance().close();
    	releaseData();
    	super.onDestroy();
        System.gc();
    }
    
    /**
     * Rebuilds the whole tree in this section order: favourites header, favourite groups, cloud
     * header, cloud devices, local header, local devices. Each device or group row's checkbox is
     * derived from its children once they have been added to allItems.
     */
    private void reloadItems() {
		String cloudAccount = AppSession.getCloudInfo().getToken();
		
    	visibleItems.clear();
    	allItems.clear();
    	parentItems.clear();
		//如果没有数据，则以后也会出现，保留
		ListElement collectionParent = new ListElement(-4, -1, getString(R.string.fun_favorite), false, true, -2,null , 0, false, 1, 0, -1);
		visibleItems.add(collectionParent);
		allItems.add(collectionParent);
		parentItems.add(collectionParent);
		List<DeviceGroup> deviceGroups = GroupDao.getInstance().getAllGroups(DeviceListActivity.this,AppSession.getUserInfo().getUsername(3));
		for(DeviceGroup group: deviceGroups) {
		    
		    List<ChannelEntity> psrsFromDevice = getChannelsOf(group);
			List<PartStatus> channels = GroupDao.getInstance().getGroupChannels(group);
			// Skips groups that have neither local nor cloud channels, so no empty group rows
			// appear.
			if (0 >= channels .size() && 0 >= psrsFromDevice.size()) {
			    continue;
			}
			ListElement groupItem = new ListElement(group.getId(), -1, group.getName(), false, true, -3, null, 0, false,
					1, 1, group.getId());
			
			visibleItems.add(groupItem);
			allItems.add(groupItem);
			parentItems.add(groupItem);
			boolean existChild = false;
			// Cloud channels of a group are listed only when a cloud token exists.
			if(!TextUtils.isEmpty(cloudAccount)){
				for(ChannelEntity channel : psrsFromDevice){
					ListElement channelItem = new ListElement(channel.getId() + defaultGroupId, channel.getNum(),
							channel.getName(), true, false, group.getId(), group.getName(), 1, false,1,1,group.getId());
					channelItem.setSelectState(isChannelOpened(channelItem.getId()) ? SelectState.ALL_SELECTED : SelectState.NO_SELECTED);
					allItems.add(channelItem);
					existChild = true;
				}
			}
			for(PartStatus channel: channels) {
				ListElement channelItem = new ListElement(channel.getPartType(), channel.getZone(), channel.getSn(), true, false,
						group.getId(), group.getName(), 1, false,1,1,group.getId());
				channelItem.setSelectState(isChannelOpened(channel.getPartType()) ? SelectState.ALL_SELECTED : SelectState.NO_SELECTED);
				int subType = channel.getBindState();
				// A bind state other than -1 marks a logical preview channel. It is shown only for
				// live preview and remembers its preview number.
				if(subType != -1) {
					
					if("live".equals(source)){
						channelItem.setPreviewNum(subType);
						allItems.add(channelItem);
						existChild = true;
					}
				}else {
					allItems.add(channelItem);
					existChild = true;
				}
			}
			// A group whose channels were all filtered out (for example, only logical channels
			// outside live mode, or cloud channels without a token) is removed again.
			if(!existChild){
				visibleItems.remove(groupItem);
				allItems.remove(groupItem);
				parentItems.remove(groupItem);
			}

			groupItem.setSelectState(getParentState(group.getId(), 1));
		}
		if (OEMMoudle.instance().isNeedCloudAccount()) {
			ListElement cloudItem = new ListElement(-4, -1, getString(R.string.cloud_device), false, true, -2,null , 0, false, 1, 0, -1);
            visibleItems.add(cloudItem);
            allItems.add(cloudItem);
            parentItems.add(cloudItem);
   		}
		// Cloud devices need a token and are left out when the caller sets mDeviceListIsRequest.
		if (!TextUtils.isEmpty(cloudAccount) && !getIntent().getBooleanExtra("mDeviceListIsRequest", false)) {
			for(DeviceEntity device: DeviceDao.getInstance(this, AppSession.getUserInfo().getUsername(3)).getDeviceList()) {
				ListElement deviceElement = new ListElement(defaultGroupId + device.getId(), 
						-1, device.getDeviceName(), false, true, -5, null, 0, false, 1, 0, -1);
				visibleItems.add(deviceElement);
				allItems.add(deviceElement);
				parentItems.add(deviceElement);
				
				List<ChannelEntity> channels = ChannelDao.getInstance(this, AppSession.getUserInfo().getUsername(3)).getChannelListBySN(device.getSN());
				
				
				List<ListElement> channelElements = new ArrayList<ListElement>();
				for(ChannelEntity channel: channels) {
					ListElement channelElement = new ListElement(channel.getId() + defaultGroupId, channel.getNum(),
							channel.getName(), true, false, device.getId() + defaultGroupId, device.getDeviceName(), 1, false,1,0,-1);
					SelectState state = isChannelOpened(channel.getId() + defaultGroupId) ? SelectState.ALL_SELECTED :
						SelectState.NO_SELECTED;
					channelElement.setSelectState(state);
					channelElements.add(channelElement);
				}
				
				allItems.addAll(channelElements);
				// Favorite 0 selects the device's own children and not the copies under favourite
				// groups.
				deviceElement.setSelectState(getParentState(device.getId() + defaultGroupId, 0));
			}
		}
		ListElement localDevice = null;
		if(OEMMoudle.instance().isNeedCloudAccount()){
			// The local header is labelled "local" only when a cloud section can exist. Otherwise
			// it is the plain device header.
			localDevice = new ListElement(-4, -1,
    					  getString(R.string.local_device), false, true, -2,null , 0, false, 1, 0, -1); 
		}else{
			localDevice = new ListElement(-4, -1,
      					  getString(R.string.fun_device), false, true, -2,null , 0, false, 1, 0, -1); 
		}
		
		visibleItems.add(localDevice);
		allItems.add(localDevice);
		parentItems.add(localDevice);
        // Type 0 selects the local devices listed in this section.
        List<DeviceInfo> localDevices = DeviceDao2.getInstance().getDevicesByType(0);
        for(DeviceInfo device: localDevices) {
            ListElement deviceElement = new ListElement(device.getId(), 
                    -1, device.getDeviceName(), false, true, -2, null, 0, false, 1, 0, -1);
            visibleItems.add(deviceElement);
            allItems.add(deviceElement);
            parentItems.add(deviceElement);
            
            List<PartStatus> channels = ChannelDao2.getInstance().getChannels(device.getId());
            
            
            List<ListElement> channelElements = new ArrayList<ListElement>();
            for(PartStatus channel: channels) {
                ListElement channelElement = new ListElement(channel.getPartType(), channel.getZone(), 
                		channel.getSn(), true, false, device.getId(),device.getDeviceName(), 1, false,1,0,-1);
                SelectState state = isChannelOpened(channel.getPartType()) ? SelectState.ALL_SELECTED :
                    SelectState.NO_SELECTED;
                channelElement.setSelectState(state);
                int subType = channel.getBindState();
                // Logical channels go into allItems right away, while regular channels are added
                // after the loop. Under each local device, logical channels therefore come first
                // when the branch is expanded.
                if(subType != -1) {
                    if("live".equals(source)){
                        channelElement.setPreviewNum(subType);
                        allItems.add(channelElement);
                    }
                }else {
                    channelElements.add(channelElement);
                }
            }
            
            allItems.addAll(channelElements);
            deviceElement.setSelectState(getParentState(device.getId(), 0));
        }

    }

    // 按名称搜索设备，关键字为空时只显示分类标题
    private void filterItems(String key) {
    	// An empty key shows only the headers. A non-empty key rebuilds the tree without the
    	// favourites section, keeping only devices whose names match.
    	if ("".equals(key)) {
    		showSearchTitles();
    		return;
    	}
    	visibleItems.clear();
    	allItems.clear();
    	parentItems.clear();
    	// Unlike reloadItems, the cloud section here depends only on a token being present, not on
    	// the OEM cloud setting.
    	if (!TextUtils.isEmpty(AppSession.getCloudInfo().getToken())) {
    		ListElement cloudItem = new ListElement(-4, -1, getString(R.string.cloud_device), false, true, -2,null , 0, false, 1, 0, -1);
    		visibleItems.add(cloudItem);
    		allItems.add(cloudItem);
    		parentItems.add(cloudItem);
    		for(DeviceEntity device: DeviceDao.getInstance(this, AppSession.getUserInfo().getUsername(3)).getDeviceListLikeName(key)) {
    			ListElement deviceElement = new ListElement(device.getId() + defaultGroupId, 
    					-1, device.getDeviceName(), false, true, -5, null, 0, false, 1, 0, -1);
    			visibleItems.add(deviceElement);
    			allItems.add(deviceElement);
    			parentItems.add(deviceElement);
    			
    			List<ChannelEntity> channels = ChannelDao.getInstance(this, AppSession.getUserInfo().getUsername(3)).getChannelListBySN(device.getSN());
    			
    			List<ListElement> channelElements = new ArrayList<ListElement>();
    			for(ChannelEntity channel: channels) {
    				ListElement channelElement = new ListElement(channel.getId() + defaultGroupId, channel.getNum(),
    						channel.getName(), true, false, device.getId() + defaultGroupId, device.getDeviceName(), 1, false,1,0,-1);
    				SelectState state = isChannelOpened(channel.getId() + defaultGroupId) ? SelectState.ALL_SELECTED :
    					SelectState.NO_SELECTED;
    				channelElement.setSelectState(state);
    				channelElements.add(channelElement);
    			}
    			
    			allItems.addAll(channelElements);
    			deviceElement.setSelectState(getParentState(device.getId() + defaultGroupId, 0));
    		}
    	}
    	ListElement localDevice = null;
    	if(OEMMoudle.instance().isNeedCloudAccount()){
    		localDevice = new ListElement(-4, -1,
    				getString(R.string.local_device), false, true, -2,null , 0, false, 1, 0, -1); 
    	}else{
    		localDevice = new ListElement(-4, -1,
    				getString(R.string.fun_device), false, true, -2,null , 0, false, 1, 0, -1); 
    	}
    	visibleItems.add(localDevice);
    	allItems.add(localDevice);
    	parentItems.add(localDevice);
    	// Local devices whose names match the key (type 0). Their channels are listed in full and
    	// are not filtered by the key.
    	List<DeviceInfo> localDevices = DeviceDao2.getInstance().searchDevicesByName(key, 0);
    	for(DeviceInfo device: localDevices) {
    		ListElement deviceElement = new ListElement(device.getId(), 
    				-1, device.getDeviceName(), false, true, -2, null, 0, false, 1, 0, -1);
    		visibleItems.add(deviceElement);
    		allItems.add(deviceElement);
    		parentItems.add(deviceElement);
    		
    		List<PartStatus> channels = ChannelDao2.getInstance().getChannels(device.getId());
    		
    		List<ListElement> channelElements = new ArrayList<ListElement>();
    		for(PartStatus channel: channels) {
    			ListElement channelElement = new ListElement(channel.getPartType(), channel.getZone(), 
    					channel.getSn(), true, false, device.getId(),device.getDeviceName(), 1, false,1,0,-1);
    			SelectState state = isChannelOpened(channel.getPartType()) ? SelectState.ALL_SELECTED :
    				SelectState.NO_SELECTED;
    			channelElement.setSelectState(state);
    			int subType = channel.getBindState();
    			if(subType != -1) {
    				if("live".equals(source)){
    					channelElement.setPreviewNum(subType);
    					allItems.add(channelElement);
    				}
    			}else {
    				channelElements.add(channelElement);
    			}
    		}
    		
    		allItems.addAll(channelElements);
    		deviceElement.setSelectState(getParentState(device.getId(), 0));
    	}
    }

    private void showSearchTitles() {
    	// Clears every list and leaves just the section headers. Unlike the other rebuild methods,
    	// it notifies the adapter itself.
    	visibleItems.clear();
    	allItems.clear();
    	parentItems.clear();
    	if (!TextUtils.isEmpty(AppSession.getCloudInfo().getToken()) && OEMMoudle.instance().isNeedCloudAccount()) {
    		ListElement cloudItem = new ListElement(-4, -1, getString(R.string.cloud_device), false, true, -2,null , 0, false, 1, 0, -1);
    		visibleItems.add(cloudItem);
    		allItems.add(cloudItem);
    		parentItems.add(cloudItem);
    	}
    	ListElement localDevice = null;
    	if(OEMMoudle.instance().isNeedCloudAccount()){
    		localDevice = new ListElement(-4, -1,
    				getString(R.string.local_device), false, true, -2,null , 0, false, 1, 0, -1); 
    	}else{
    		localDevice = new ListElement(-4, -1,
    				getString(R.string.fun_device), false, true, -2,null , 0, false, 1, 0, -1); 
    	}
    	visibleItems.add(localDevice);
    	allItems.add(localDevice);
    	parentItems.add(localDevice);
    	adapter.notifyDataSetChanged();
    }
    
    // 获取分组中的云设备通道
    private List<ChannelEntity> getChannelsOf(DeviceGroup group) {
		// Builds the cloud channels that belong to a group. Keys in the group's channel map that
		// are at or above the offset are cloud channel ids plus defaultGroupId. Any channel no
		// longer found in the cloud table is skipped.
		List<ChannelEntity> cacError = new ArrayList<ChannelEntity>();
		Map<Integer, String> erroGroups = group.getChannelMap();
		for (Map.Entry<Integer, String> entry : erroGroups.entrySet()) {
			int id = entry.getKey();
			if(id >= defaultGroupId){
				id = id -defaultGroupId;
				ChannelEntity cae = ChannelDao.getInstance(this, AppSession.getUserInfo().getUsername(3)).getChannelEntityById(id);
				if(cae != null){
					cacError.add(cae);
				}
			}
		}
		return cacError;
	}
    
    
    private void openDeviceTypeActivity() {
		// Shared with the title add button. Both use request code 100 so onActivityResult treats
		// them alike.
		Intent intent = new Intent();
		intent.setClass(this, DeviceTypeActivity.class);
		startActivityForResult(intent, 100);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}
    
    /**
     * Added to cloud device and channel ids so they sit in a separate range from local ids.
     * getChannelsOf and the adapter use it to tell the two apart.
     */
    private static final int defaultGroupId = 1000000;
    
	/*********************************************云设备刷新************************************/
	@Override
	public void onRefresh() {
		// Starts an asynchronous cloud list download with the current user and token. The outcome
		// arrives in deviceListResult.
		String username = AppSession.getUserInfo().getUsername(3);
		String token = AppSession.getCloudInfo().getToken();
    	LogHelper.i("info", username, null);
		// 发送请求get
		DeviceListTask mDeviceListTask = new DeviceListTask(this, username,
				token, this);
        mDeviceListTask.execute(new String[]{""});
	}

	@Override
	public void deviceListResult(int result) {
		// The task can finish after the activity has closed and the lists were released, so late
		// results are dropped.
		if (this.isFinishing()) {
			return;
		}
        refreshLayout.setRefreshing(false);
        // 弹出toast
        if (result == 20000) {

            // Clearing the search text runs the watcher, which leaves only the headers.
            // reloadItems then replaces them with the full tree and its new cloud devices.
            searchEdit.setText("");
			reloadItems();
			adapter.notifyDataSetChanged();
            EventBus.getDefault().post(new DeviceCommand("checkShare"));

        } else if (result != 40004 && result != 40005) {
        	// Any other code shows a failure toast, except 40004 and 40005, which end the refresh
        	// silently.
        	onSpeedChanged(R.string.cloud_device_list_refresh_fail_toast);
        }
		
	}
	
	/**
	 * Empties and nulls the shared lists and the clicked row before finish. The adapter is told
	 * first so it sees no rows, and every later reader must cope with null lists.
	 */
	private void releaseData() {
		if (visibleItems != null) {
			visibleItems.clear();
			visibleItems = null;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		
		if (allItems != null) {
			allItems.clear();
			allItems = null;
		}
		
		if (parentItems != null) {
			parentItems.clear();
			parentItems = null;
		}
		clickedItem = null;
	    System.gc();
	}
	
	@Override
	protected void onResume() {
        // Every return to the screen closes search and rebuilds from the databases, so devices
        // added or removed elsewhere appear at once.
        resetSearchView();
	    reloadItems();
        adapter.notifyDataSetChanged();
		super.onResume();
	}
}
