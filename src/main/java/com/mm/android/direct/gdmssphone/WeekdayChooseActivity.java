/*
 * Lets the user pick week days from a plain list built from the week_short string array, in one of
 * two modes set by the "type" extra. In single mode a tap returns the tapped position at once. In
 * multiple mode the choice is read only when back is pressed, which is why listView and type are
 * kept as fields for onKeyDown.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

import java.util.ArrayList;

/**
 * Picks week days. Type 1 picks one day (the one in "usefulDays" is shown checked) and returns it
 * as "channelNum". Type 3 picks several days to copy the day "index" to, returned on back as
 * "usefulDays".
 */
public class WeekdayChooseActivity extends BaseActivity {
    private ListView listView;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any type other than 3, including a missing extra (default 1), takes the single-choice
        // path.
        type = getIntent().getIntExtra("type", 1);
        String[] weekNames = getResources().getStringArray(R.array.week_short);
        listView = new ListView(this);
        setContentView(listView);
        if (type == 3) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, weekNames));
            // Pre-checks the day being copied (default 0), so it stays in the returned list unless
            // the user unticks it.
            listView.setItemChecked(getIntent().getIntExtra("index", 0), true);
            // No click listener in this mode: taps only toggle checks, and the result is built on
            // back.
            return;
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, weekNames));
        ArrayList<Integer> usefulDays = getIntent().getIntegerArrayListExtra("usefulDays");
        if (usefulDays != null && usefulDays.size() > 0) {
            // Only the first entry of usefulDays is shown checked; any others are ignored.
            listView.setItemChecked(usefulDays.get(0), true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The day's 0-based position in week_short order.
                intent.putExtra("channelNum", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && type == 3) {
            ArrayList<Integer> days = new ArrayList<Integer>();
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            // Walks every position because getCheckedItemPositions is sparse; for example, ticks
            // at 0 and 3 return [0, 3] in ascending order.
            for (int i = 0; i < listView.getCount(); i++) {
                if (checked.get(i)) {
                    days.add(i);
                }
            }
            Intent intent = new Intent();
            intent.putIntegerArrayListExtra("usefulDays", days);
            setResult(RESULT_OK, intent);
            finish();
            // Consumes the key so the default back handling does not also run after the result is
            // set.
            return true;
        }
        // Other keys, and back in single mode, go to BaseActivity's handling, which sets no result
        // here.
        return super.onKeyDown(keyCode, event);
    }
}
