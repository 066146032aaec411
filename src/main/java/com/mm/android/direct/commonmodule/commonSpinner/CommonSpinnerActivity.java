/*
 * Shows a list of choices and returns the chosen positions to the caller as "item_selected_ids",
 * echoing back the caller's "eventId". Items arrive either as a serialized SpinnerItem list or as
 * plain titles with preselected positions. In single-select mode a tap picks one item and
 * finishes; in multi-select mode taps toggle items, and leaving returns the whole set. With "from"
 * equal to 0, a title-bar button selects or clears every selectable item. selectedIds holds list
 * positions kept in step with each item's selected flag, and after recreation the adapter's saved
 * items decide the state.
 */
package com.mm.android.direct.commonmodule.commonSpinner;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.utils.DensityUtils;

import java.util.ArrayList;

public class CommonSpinnerActivity extends BaseActivity {
    private ArrayList<SpinnerItem> items;
    private ListView listView;
    private ItemAdapter adapter;
    private String title;
    private boolean multiSelect;
    private ArrayList<Integer> selectedIds;
    /**
     * Copied from the request and returned unchanged in the result.
     */
    private int eventId;

    private ImageView selectAllButton;
    /**
     * Stays -1 unless the "from" extra is given; only 0 enables the select-all button.
     */
    private int fromSource = -1;


    /**
     * With a non-empty items extra, the selection is read from the items' flags. Otherwise titles
     * become items with ids 0..n-1 and the given positions mark them selected; for example, titles
     * [A, B, C] with ids [2] select C. If onCreate restored an adapter, its items replace the ones
     * just built and the selection is recomputed from them.
     */
    private void initData() {
        items = (ArrayList<SpinnerItem>) getIntent().getSerializableExtra("items");
        title = getIntent().getStringExtra("title");
        multiSelect = getIntent().getBooleanExtra("isMutSelect", false);
        eventId = getIntent().getIntExtra("eventId", 0);
        if (getIntent().hasExtra("from"))
            fromSource = getIntent().getIntExtra("from", -1);
        if (items!=null&&items.size() > 0) {
            selectedIds = getSelectedIds();
        } else {
            selectedIds = getIntent().getIntegerArrayListExtra("item_selected_ids");
            ArrayList<String> title = getIntent().getStringArrayListExtra("item_titles");
            items = new ArrayList<SpinnerItem>();
            for (int i = 0; i < title.size(); i++) {
                SpinnerItem item = new SpinnerItem(title.get(i), i);
                items.add(item);
                if (selectedIds.contains(i)) {
                    item.selected = true;
                }
            }
        }
        if (adapter == null) {
            adapter = new ItemAdapter(items, multiSelect, this);
        } else {
            items = new ArrayList<SpinnerItem>();
            for (int i = 0; i < adapter.getCount(); i++) {
                items.add((SpinnerItem) adapter.getItem(i));
            }
            selectedIds = getSelectedIds();
        }
    }

    /**
     * Returns the current selectedIds and eventId under the given result code, then finishes with
     * the back slide animation.
     */
    private void finishWithResult(int result) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("item_selected_ids", selectedIds);
        bundle.putInt("eventId", eventId);
        intent.putExtras(bundle);
        setResult(result, intent);
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    /**
     * Multi-select taps flip the item and add or remove its position. Single-select taps make the
     * tapped item the only selected one and finish with RESULT_OK at once.
     */
    private void setupList() {
        setupTitleBar();
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (multiSelect) {
                    SpinnerItem item = (SpinnerItem) adapter.getItem(position);
                    if (item.selected) {
                        item.selected = false;
                        // Integer.valueOf makes remove delete that value rather than the element
                        // at that index.
                        selectedIds.remove(Integer.valueOf(position));
                    } else {
                        item.selected = true;
                        selectedIds.add(Integer.valueOf(position));
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    int count = adapter.getCount();
                    for (int i = 0; i < count; i++) {
                        SpinnerItem item = (SpinnerItem) adapter.getItem(i);
                        if (i == position) {
                            item.selected = true;
                        } else {
                            item.selected = false;
                        }
                    }
                    selectedIds.clear();
                    selectedIds.add(Integer.valueOf(position));
                    finishWithResult(RESULT_OK);
                }
                // Keeps the select-all button in step after a tap; selectAllButton is only set up
                // when fromSource is 0.
                if (fromSource == 0)
                    updateSelectAllState();
            }
        });
    }

    /**
     * Counts as all selected when every selectable item is selected. Unselectable items are
     * ignored, so a list with none selectable counts as all selected.
     */
    private void updateSelectAllState() {
        boolean allSelect = true;
        for (int i = 0; i < adapter.getCount(); i++) {
            SpinnerItem item = (SpinnerItem) adapter.getItem(i);
            if (!item.selected) {
                if (item.selectable) {
                    allSelect = false;
                    break;
                }
            }
        }
        selectAllButton.setSelected(allSelect);
        selectAllButton.setBackgroundResource(allSelect?R.drawable.common_nav_selectall_n:R.drawable.common_nav_cancelall_n);

    }

    /**
     * The back button returns RESULT_OK in multi-select, so the toggled choices are kept, and
     * RESULT_CANCELED in single-select, where no pick was made.
     */
    private void setupTitleBar() {
        View titleBar = findViewById(R.id.title_layout);
        TextView titleText = (TextView) titleBar.findViewById(R.id.title_center);
        titleText.setText(title);
        ImageView leftButton = (ImageView) titleBar.findViewById(R.id.title_left_image);
        leftButton.setBackgroundResource(R.drawable.title_back_btn_s);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(multiSelect ? RESULT_OK : RESULT_CANCELED);
            }
        });
        if (fromSource == 0) {
            selectAllButton = (ImageView) titleBar.findViewById(R.id.title_right_image);
            selectAllButton.setBackgroundResource(R.drawable.common_nav_cancelall_n);
            // The initial state compares the number of selected positions with the number of
            // selectable items; for example, 3 selectable items and 3 selected ids show the button
            // as selected.
            int count = 0;
            for (SpinnerItem spinnerItem : items) {
                if (spinnerItem.selectable) {
                    count++;
                }
            }
            if (selectedIds.size() == count) {
                selectAllButton.setSelected(true);
                selectAllButton.setBackgroundResource(R.drawable.common_nav_selectall_n);
            } else {
                selectAllButton.setSelected(false);
                selectAllButton.setBackgroundResource(R.drawable.common_nav_cancelall_n);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectAllButton.getLayoutParams();
            layoutParams.rightMargin = DensityUtils.dip2px(this, 8.0F);
            selectAllButton.setLayoutParams(layoutParams);
            selectAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIds.clear();
                    // Selected state means everything was chosen, so this tap clears all
                    // selectable items; otherwise it selects them all. Either way the button state
                    // is flipped afterwards.
                    if (selectAllButton.isSelected()) {
                        for (int i = 0; i < adapter.getCount(); i++) {
                            SpinnerItem item = (SpinnerItem) adapter.getItem(i);
                            if (!item.selectable) {
                                continue;
                            }
                            item.selected = false;
                            selectedIds.remove(Integer.valueOf(i));
                        }
                        adapter.notifyDataSetChanged();
                        selectAllButton.setBackgroundResource(R.drawable.common_nav_cancelall_n);
                    } else {
                        for (int i = 0; i < adapter.getCount(); i++) {
                            SpinnerItem item = (SpinnerItem) adapter.getItem(i);
                            if (!item.selectable) {
                                continue;
                            }
                            item.selected = true;
                            selectedIds.add(Integer.valueOf(i));
                        }
                        adapter.notifyDataSetChanged();
                        selectAllButton.setBackgroundResource(R.drawable.common_nav_selectall_n);
                    }
                    selectAllButton.setSelected(!selectAllButton.isSelected());

                }
            });

            selectAllButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the positions from the items' selected flags, in list order.
     */
    public ArrayList<Integer> getSelectedIds() {
        ArrayList<Integer> selectedIds = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                selectedIds.add(i);
            }
        }
        return selectedIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData keeps a restored adapter and takes the items and selection from it.
        if (savedInstanceState != null) {
            adapter = new ItemAdapter(savedInstanceState, this);
        }
        setContentView(R.layout.common_list);
        initData();
        // setupList needs the items, title and selectedIds that initData has just set for the
        // title bar and click handling.
        setupList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(multiSelect ? RESULT_OK : RESULT_CANCELED);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        adapter.saveState(outState);
    }
}
