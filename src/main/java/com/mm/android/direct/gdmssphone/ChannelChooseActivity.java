/*
 * The screen is built in code, with no layout resource: a list in single or multiple choice mode
 * and, in multiple mode only, an OK button above it. The tap in single mode and OK in multiple
 * mode both end in finishWith, so every result carries "usefulChannel"; only a single pick adds
 * "channelNum". Leaving with back sets no result, so the caller gets the Activity default,
 * RESULT_CANCELED.
 */
package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks channels from "channelNames". With "type" 100 one channel is picked and returned at once
 * as "channelNum"; otherwise several are ticked (starting from "usefulChannel") and OK returns
 * their indices as "usefulChannel".
 */
public class ChannelChooseActivity extends Activity {
    private static final int SINGLE = 100;

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] names = getIntent().getStringArrayExtra("channelNames");
        if (names == null) {
            // A missing name list becomes an empty one, so the list shows no rows and every
            // preticked index fails the range check below.
            names = new String[0];
        }
        final boolean single = getIntent().getIntExtra("type", 0) == SINGLE;
        // May be null. It is also read in single mode, where single choice keeps only one checked
        // row, so the last valid index is the one shown as marked.
        int[] chosen = getIntent().getIntArrayExtra("usefulChannel");

        listView = new ListView(this);
        listView.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        if (chosen != null) {
            for (int index : chosen) {
                // Negative or out-of-range indices are skipped rather than passed to the list;
                // with 4 names, an index of 5 is ignored.
                if (index >= 0 && index < names.length) {
                    listView.setItemChecked(index, true);
                }
            }
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (!single) {
            Button ok = new Button(this);
            ok.setText(android.R.string.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWith(checkedIndices(), -1);
                }
            });
            layout.addView(ok);
        }
        // A height of 0 with weight 1 gives the list the space left under the button, so the
        // button stays on screen however long the list is.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        if (single) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped row goes back twice, as a one-element "usefulChannel" and as
                    // "channelNum"; tapping row 2 gives [2] and 2.
                    finishWith(new int[]{position}, position);
                }
            });
        }
    }

    /**
     * Walks every row instead of the sparse array's keys, because that array also keeps unticked
     * positions stored as false. The result is ascending: rows 0 and 3 ticked give [0, 3], and no
     * ticked rows give an empty array.
     */
    private int[] checkedIndices() {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < listView.getCount(); i++) {
            if (checked.get(i)) {
                indices.add(i);
            }
        }
        int[] result = new int[indices.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = indices.get(i);
        }
        return result;
    }

    private void finishWith(int[] channels, int channelNum) {
        Intent data = new Intent();
        data.putExtra("usefulChannel", channels);
        // The OK path passes -1, so "channelNum" is left out of a multiple-choice result.
        if (channelNum >= 0) {
            data.putExtra("channelNum", channelNum);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
