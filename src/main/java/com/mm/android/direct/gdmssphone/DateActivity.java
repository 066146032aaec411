package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * Picks the day to play back (today by default, never a later day). The result carries "year",
 * "month" (1 to 12) and "day", and hands back the "picture" flag it was started with.
 */
public class DateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final DatePicker picker = new DatePicker(this);
        picker.setMaxDate(System.currentTimeMillis());
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(picker);
        layout.addView(ok);
        setContentView(layout);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.clearFocus();
                Intent data = new Intent();
                data.putExtra("year", picker.getYear());
                data.putExtra("month", picker.getMonth() + 1);
                data.putExtra("day", picker.getDayOfMonth());
                data.putExtra("picture", getIntent().getBooleanExtra("picture", false));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
