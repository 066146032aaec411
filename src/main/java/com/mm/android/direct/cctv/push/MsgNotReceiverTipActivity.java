package com.mm.android.direct.cctv.push;

import android.os.Bundle;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

/**
 * Tells the user what to check when alarm messages do not arrive.
 */
public class MsgNotReceiverTipActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tip = new TextView(this);
        tip.setText(R.string.push_msg_not_receive_tip);
        setContentView(tip);
    }
}
