/*
 * Lists alarm-type items from the "data" extra and lets the user pick channels under each. An item
 * with id 15 opens another PushSelectActivity on its children (request 148). Any other item opens
 * CommonSpinnerActivity as a multi-select (request 118), with AlarmBoxAlarm children limited to
 * alarm-box channels. Results write selection flags back into the children, and leaving by back or
 * the title button returns the whole edited list under "data" with result -1, which equals
 * Activity.RESULT_OK, so a nested screen's result is accepted by its parent's 148 branch.
 * selectedItem ties a pending spinner result to its item and is restored by position after
 * recreation.
 */
package com.mm.android.direct.cctv.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.commonmodule.commonSpinner.SpinnerItem;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

import java.util.ArrayList;

public class PushSelectActivity extends BaseActivity {
    private String title;
    private ListView listView;
    private ArrayList<ChannelAlarmItem> items;
    private PushSelectAdapter adapter;
    /**
     * Child indexes from the "AlarmBoxChannels" extra; buildAlarmBoxItems leaves only these
     * selectable.
     */
    private ArrayList<Integer> mAlarmBoxChannels, mAlarmBoxChannelCounts;
    /**
     * The item whose children the next spinner result updates.
     */
    private ChannelAlarmItem selectedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            adapter = new PushSelectAdapter(savedInstanceState, this);
        }
        setContentView(R.layout.common_list);
        // Must run before the position lookup below, which indexes the items read from the intent.
        readIntentExtras();
        if (savedInstanceState != null) {
            // -1 when nothing was saved; out-of-range positions leave selectedItem null.
            int selectedPosition = savedInstanceState.getInt("selectedPosition", -1);
            if (selectedPosition >= 0 && selectedPosition < items.size()) {
                selectedItem = items.get(selectedPosition);
            }
        }

        View contentView = CommonUtils3.getContentView(this);
        initList(contentView);
    }

    private Bundle buildSpinnerBundle(ArrayList<SpinnerItem> mItems, String mTitle, boolean isMutSelect, int eventId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("items", mItems);
        bundle.putBoolean("isMutSelect", isMutSelect);
        bundle.putInt("eventId", eventId);
        bundle.putString("title", mTitle);
        return bundle;
    }

    private ArrayList<SpinnerItem> toSpinnerItems(ArrayList<ChannelAlarmItem> items) {
        ArrayList<SpinnerItem> list = new ArrayList<SpinnerItem>();
        // Keeps the order of the children, so spinner positions match child positions, which
        // updateSelection relies on.
        for (ChannelAlarmItem item : items) {
            SpinnerItem obj = new SpinnerItem(item.getName(), item.getId());
            obj.selected = item.isSelected();
            list.add(obj);
        }

        return list;
    }

    private void readIntentExtras() {
        title = getIntent().getStringExtra("title");
        items = (ArrayList<ChannelAlarmItem>) getIntent().getSerializableExtra("data");
        mAlarmBoxChannels = getIntent().getIntegerArrayListExtra("AlarmBoxChannels");
        mAlarmBoxChannelCounts = getIntent().getIntegerArrayListExtra("AlarmBoxChannelCount");
    }


    private void initList(View rootView) {
        initTitleBar();
        listView = (ListView) rootView.findViewById(R.id.list);
        adapter = new PushSelectAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap position indexes items directly.
                selectedItem = items.get(position);
                // 类型15的项有下一级列表，进入新的选择页
                if (selectedItem.getId() == 15) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", selectedItem.getChildren());
                    // The child screen receives these children as its "data" and returns them
                    // edited under request 148.
                    bundle.putInt("eventId", 0);
                    bundle.putString("title", selectedItem.getName());
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(PushSelectActivity.this, PushSelectActivity.class);
                    PushSelectActivity.this.startActivityForResult(intent, 148);
                } else {
                    ArrayList<SpinnerItem> spinnerItems;
                    if ("AlarmBoxAlarm".equals(selectedItem.getAlarmType())) {    //过滤盒子报警通道
                        spinnerItems = buildAlarmBoxItems(selectedItem.getChildren());
                    } else {
                        spinnerItems = toSpinnerItems(selectedItem.getChildren());
                    }
                    // Always a multi-select, with eventId 0.
                    openSpinner(spinnerItems, true, selectedItem.getName(), 0);
                }
            }
        });
    }

    /**
     * Treats each returned id as a position in children. It clears all flags, then sets each one
     * given, so [0, 2] on four children selects 0 and 2 and clears 1 and 3; an index past the end
     * throws.
     */
    private void updateSelection(ArrayList<ChannelAlarmItem> children, ArrayList<Integer> selectedIds) {
        for (ChannelAlarmItem c : children) {
            c.setSelected(false);
        }
        for (Integer index : selectedIds) {
            children.get(index).setSelected(true);
        }

        // Redraws the list so the new flags show.
        adapter.notifyDataSetChanged();
    }

    private void openSpinner(ArrayList<SpinnerItem> items, boolean isMutSelect, String title, int eventId) {
        Intent intent = new Intent();
        Bundle bundle = buildSpinnerBundle(items, title, isMutSelect, eventId);
        bundle.putInt("from", 0);
        intent.putExtras(bundle);
        intent.setClass(this, CommonSpinnerActivity.class);
        startActivityForResult(intent, 118);
    }

    /**
     * 过滤盒子报警通道
     */
    private ArrayList<SpinnerItem> buildAlarmBoxItems(ArrayList<ChannelAlarmItem> items) {
        ArrayList<SpinnerItem> result = new ArrayList<SpinnerItem>();
        for (ChannelAlarmItem item : items) {
            SpinnerItem spinnerItem;
            // Matching children are renamed in place to the fun_alarm_box string plus their
            // one-based index (index 2 gets 3), so the new name stays in items. With a null list,
            // every child is unselectable.
            if (mAlarmBoxChannels != null && mAlarmBoxChannels.contains(item.getIndex())) {
                item.setName(getResources().getString(R.string.fun_alarm_box) + (item.getIndex() + 1));
                spinnerItem = new SpinnerItem(item.getName(), item.getId());
                spinnerItem.selected = item.isSelected();
            } else {
                spinnerItem = new SpinnerItem(item.getName(), item.getId());
                spinnerItem.selected = item.isSelected();
                // Still shown with its flag, but it cannot be toggled.
                spinnerItem.selectable = false;
            }
            result.add(spinnerItem);
        }
        return result;
    }

    private void initTitleBar() {
        View layout = findViewById(R.id.title_layout);
        TextView titleCenter = (TextView) layout.findViewById(R.id.title_center);
        titleCenter.setText(title);
        ImageView title_left_image = (ImageView) layout.findViewById(R.id.title_left_image);
        title_left_image.setBackgroundResource(R.drawable.title_back_btn_s);
        title_left_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(-1);
            }
        });

    }

    private void finishWithResult(int code) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Returns the whole list, even when nothing changed.
        bundle.putSerializable("data", items);
        intent.putExtras(bundle);
        setResult(code, intent);
        this.finish();
        PushSelectActivity.this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // data and selectedItem must be non-null here.
        if ((requestCode == 118) && (resultCode == Activity.RESULT_OK)) {
            ArrayList<Integer> selectedIds = data.getIntegerArrayListExtra("item_selected_ids");
            // selIndex records what was selected before this result is applied. A prompt appears
            // if something is now chosen while nothing was before, or if any new index was not
            // already chosen. Example: earlier {1}, new [1, 3] gives a prompt for 3.
            if ("FaceOverHeating".equals(selectedItem.getAlarmType())) {

                ArrayList<Integer> selIndex = new ArrayList<Integer>();
                for (int i = 0; i < selectedItem.getChildren().size(); i++) {
                    if (selectedItem.getChildren().get(i).isSelected()) {
                        selIndex.add(i);
                    }
                }
                // 新选的通道不全在原已选通道中时提示用户
                if (selectedIds.size() > 0 && selIndex.size() == 0) {
                    showDialog(R.string.push_subscribe_face_fever_prompt, R.string.common_confirm);
                } else {
                    boolean add = true;
                    for (int sel : selectedIds) {
                        if (!selIndex.contains(sel)) {
                            add = false;
                            break;
                        }
                    }
                    if (!add) {
                        showDialog(R.string.push_subscribe_face_fever_prompt, R.string.common_confirm);
                    }
                }


            }
            // Applied in every case, so the dialog only informs; it does not block the change.
            updateSelection(selectedItem.getChildren(), selectedIds);
        } else if ((requestCode == 148) && (resultCode == Activity.RESULT_OK)) {
            ArrayList<ChannelAlarmItem> childItems = (ArrayList<ChannelAlarmItem>) data.getSerializableExtra("data");
            for (ChannelAlarmItem item : items) {
                // Every item with id 15 gets the returned children.
                if (item.getId() == 15) {
                    item.setChildren(childItems);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedItem != null) {
            // Saved as a position because the item itself is rebuilt from the intent in onCreate.
            outState.putInt("selectedPosition", items.indexOf(selectedItem));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the list on return from the spinner or a child screen.
        refreshOnResume();
    }

    private void refreshOnResume() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back behaves like the title button and returns the list as a success.
            finishWithResult(-1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
