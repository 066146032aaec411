/*
 * Shows a screen with one toggle for a stored analytics flag. onCreate reads the flag through
 * PreferenceHelper and then builds the title bar and the checkbox, whose selected state mirrors
 * the flag. Turning the flag on needs a confirm in an alert dialog, while turning it off happens
 * at once. Each change is committed to the "dss_config" preferences and then copied to the
 * checkbox and the field. The back key and the title back button both close the screen with the
 * same slide animation.
 */
package com.mm.android.direct.more;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;

public class UserExperienceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * In-memory copy of the stored flag. setFlurryEnabled keeps it equal to the checkbox's
     * selected state.
     */
    private boolean flurryEnabled;
    private ImageView checkBox;

    public UserExperienceActivity() {
        flurryEnabled = false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_experience_layout);
        // This must run before initCheckBox, which reads the field to set the first selection.
        loadFlurryEnabled();
        initTitleBar();
        initCheckBox();
    }

    private void initCheckBox() {
        checkBox = (ImageView) findViewById(R.id.user_experience_checkbox);
        checkBox.setOnClickListener(this);
        checkBox.setSelected(flurryEnabled);
    }

    private void initTitleBar() {
        ImageView leftBtn = (ImageView) findViewById(R.id.title_left_image);
        leftBtn.setBackgroundResource(R.drawable.title_btn_back);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.title_center);
        titleText.setText(R.string.user_experience);
    }

    private void loadFlurryEnabled() {
        flurryEnabled = PreferenceHelper.isFlurryEnabled(this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_image:
                closeActivity();
                break;

            case R.id.user_experience_checkbox:
                // Only the off-to-on change asks for confirmation. Cancel has a null listener, so
                // pressing it changes nothing.
                if (!flurryEnabled) {
                    new CommonAlertDialog.Builder(this).setMessage(R.string.user_experience_alert)
                            .setCancelButton(R.string.common_cancel, null)
                            .setConfirmButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener() {
                                @Override
                                public void onClick(CommonAlertDialog dialog, int which) {
                                    // The dialog only opens while the flag is false, so confirming
                                    // normally turns it on.
                                    setFlurryEnabled(!flurryEnabled);
                                }
                            }).show();
                } else {
                    setFlurryEnabled(!flurryEnabled);
                }

                break;
        }
    }

    private void setFlurryEnabled(boolean isFlurryEnabled) {
        SharedPreferences sp = getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("flurryEnable", isFlurryEnabled);
        // commit writes synchronously, so the value is stored before the checkbox and the field
        // are updated.
        editor.commit();
        checkBox.setSelected(isFlurryEnabled);
        flurryEnabled = isFlurryEnabled;
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
