/*
 * Builds a full-width, single-choice ListView of the items' names, with the row at selected
 * checked. Tapping a row hands the AlarmTypeItem at that position to the listener and then
 * dismisses. Any dismissal, including a touch outside, reaches the listener's onDismiss.
 */
package com.mm.android.direct.cctv.push;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of alarm types. A tap reports the item and closes the list.
 */
public class AlarmTypePopup extends PopupWindow {
    /**
     * Read only when a row is tapped or the popup closes, so setListener may be called after
     * construction.
     */
    private AlarmTypeListener listener;

    public AlarmTypePopup(Context context, final List<AlarmTypeItem> items, int selected, int height) {
        super(context);
        // Names are copied in item order, so a list position maps straight back to
        // items.get(position) in the click handler.
        List<String> names = new ArrayList<String>();
        for (AlarmTypeItem item : items) {
            names.add(item.getName());
        }
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, names));
        // A negative selected, such as -1, leaves every row unchecked.
        if (selected >= 0) {
            listView.setItemChecked(selected, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, the tap is ignored but the popup still closes.
                if (listener != null) {
                    listener.onClick(items.get(position));
                }
                // Runs after onClick, so for one tap the listener sees onClick before onDismiss.
                dismiss();
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(height);
        // Focus and outside touch let a touch outside the list dismiss the popup, which also runs
        // the dismiss listener below.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void setListener(AlarmTypeListener listener) {
        this.listener = listener;
    }

    public interface AlarmTypeListener {
        void onDismiss();

        void onClick(AlarmTypeItem item);
    }
}
