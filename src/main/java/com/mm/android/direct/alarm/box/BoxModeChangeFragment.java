package com.mm.android.direct.alarm.box;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper.SceneMode;
import com.mm.android.direct.qseeplus.R;

/**
 * Dialog of the alarm box states: disarm (0), home (1), outside (2) and custom (3). A pick is
 * handed to the listener, which arms or disarms the box. The setting button opens the part choice
 * of the box's current scene in BoxModeSettingActivity.
 */
public class BoxModeChangeFragment extends DialogFragment {

    public interface OnModeSelectedListener {
        void onModeSelected(int index);
    }

    private OnModeSelectedListener listener;

    public void openModeSetting(OnModeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] modes = new String[] {getString(R.string.alarmbox_state_disarm),
                getString(R.string.alarmbox_state_indoor), getString(R.string.alarmbox_state_outdoor),
                getString(R.string.alarmbox_state_mystyle)};
        return new AlertDialog.Builder(getActivity())
                .setItems(modes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onModeSelected(which);
                        }
                    }
                })
                .setNeutralButton(R.string.common_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSetting();
                    }
                }).create();
    }

    /**
     * Scene 1 and 5 are shown as outside and 8 as custom on the alarm home; anything else as home.
     */
    private void openSetting() {
        Bundle args = getArguments();
        CFG_COMMGLOBAL_INFO info = (CFG_COMMGLOBAL_INFO) args.getSerializable("alarmBoxStateInfo");
        SceneMode mode = SceneMode.HOME;
        if (info != null && (info.emCurrentScene == 1 || info.emCurrentScene == 5)) {
            mode = SceneMode.OUTSIDE;
        } else if (info != null && info.emCurrentScene == 8) {
            mode = SceneMode.CUSTOM;
        }
        Intent intent = new Intent(getActivity(), BoxModeSettingActivity.class);
        intent.putExtras(args);
        intent.putExtra("mode", mode);
        startActivity(intent);
    }
}
