package com.mm.android.direct.commonmodule.widget.wheel;

import android.app.Activity;
import android.view.View;

/**
 * The preset wheel of the landscape PTZ panel.
 */
public class PresetWheelPicker extends WheelPicker {

    public PresetWheelPicker(Activity activity, View panel) {
        super(activity, panel);
    }

    public int getSelectedValue() {
        return getCurrentValue();
    }
}
