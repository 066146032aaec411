package com.mm.android.direct.commonmodule.widget.wheel;

import android.app.Activity;
import android.view.View;

import com.mm.android.direct.qseeplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The PTZ preset wheel of a panel: presets 1 to 255 on the panel's wheel_preset view.
 */
public class WheelPicker {
    static final int MAX_PRESET = 255;

    protected final WheelView wheel;

    public WheelPicker(Activity activity, View panel) {
        wheel = (WheelView) panel.findViewById(R.id.wheel_preset);
        List<Integer> presets = new ArrayList<>();
        for (int i = 1; i <= MAX_PRESET; i++) {
            presets.add(i);
        }
        wheel.setCyclic(true);
        wheel.setAdapter(new WheelAdapter<>(presets));
    }

    /** The preset shown in the middle of the wheel. */
    public int getCurrentValue() {
        return wheel.getCurrentItem() + 1;
    }
}
