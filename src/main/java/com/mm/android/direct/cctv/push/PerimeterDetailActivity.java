package com.mm.android.direct.cctv.push;

import android.os.Bundle;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

/**
 * Shows a pushed cross-line or cross-region alarm, passed as "msg".
 */
public class PerimeterDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView messageView = new TextView(this);
        messageView.setText(getIntent().getStringExtra("msg"));
        setContentView(messageView);
    }
}
