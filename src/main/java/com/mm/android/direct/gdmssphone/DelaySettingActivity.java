/*
 * Lets the user pick an integer delay between two bounds with a seek bar and returns it. The
 * bounds, starting value and title come from the intent, and the bar works on an offset from min.
 * Both the back image and the back key return the current delay with RESULT_OK, so there is no
 * cancel path.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

public class DelaySettingActivity extends BaseActivity{

    private SeekBar seekBar;
    private TextView progressText;
    private int delay = 0;
    private int min = 0;
    private int max = 0;
    private String configTitle = null;

    /**
     * This is the shared exit for the back image and the back key. The "delay" extra holds the
     * last value shown in progressText.
     */
    private void returnDelay(){
        Intent intent = new Intent();
        intent.putExtra("delay", delay);
        this.setResult(RESULT_OK, intent);
        this.finish();

        this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_layout_ptz);

        min = this.getIntent().getIntExtra("min", 0);
        max = this.getIntent().getIntExtra("max", 0);
        delay = this.getIntent().getIntExtra("delay",0);
        configTitle = this.getIntent().getStringExtra("configTitle");

        ImageView ivLeft = (ImageView) findViewById(R.id.title_left_image);
        ivLeft.setBackgroundResource(R.drawable.title_btn_back);

        ivLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                returnDelay();
            }

        });

        TextView tvTitle = (TextView) this.findViewById(R.id.title_center);
        tvTitle.setText(configTitle);

        progressText = (TextView) findViewById(R.id.progress);

        // The text is set directly because the listener is attached after setProgress, so the
        // initial progress never reaches onProgressChanged.
        progressText.setText(String.valueOf(delay));
        seekBar = (SeekBar) findViewById(R.id.seek);
        // The bar runs from 0 to max-min, and delay is stored as progress+min. With min 5, max 60
        // and delay 20, the bar max is 55 and progress is 15; moving to 30 gives delay 35.
        seekBar.setMax(max - min);
        seekBar.setProgress(delay - min);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                delay = progress + min;
                progressText.setText(String.valueOf(delay));
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key, so the default back handling does not run as well.
            returnDelay();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
