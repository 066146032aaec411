package com.mm.android.direct.cctv.remoteconfig.flashlight;

import android.app.Activity;
import android.view.View;

import com.mm.uc.PlayWindow;

/**
 * Flash light menu panel of the live preview. It keeps the panel, the play window and the PTZ menu
 * it belongs with and reports back and dismiss to its listener.
 */
public class FlashlightController {
    private final Activity activity;
    private final View panel;
    private final PlayWindow playWindow;
    private final View ptzMenu;
    private Listener listener;

    public FlashlightController(Activity activity, View panel, PlayWindow playWindow, View ptzMenu) {
        this.activity = activity;
        this.panel = panel;
        this.playWindow = playWindow;
        this.ptzMenu = ptzMenu;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onBack();

        void onDismiss();
    }
}
