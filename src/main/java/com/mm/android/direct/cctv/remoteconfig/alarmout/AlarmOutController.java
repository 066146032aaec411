package com.mm.android.direct.cctv.remoteconfig.alarmout;

import android.content.Context;

/**
 * The alarm output popup as the live preview uses it: portrait uses the light theme, and closing
 * the popup is reported as both a dismiss and the alarm output being closed.
 */
public class AlarmOutController extends AlarmOutPopup {
    public AlarmOutController(Context context) {
        super(context);
    }

    public void setPortrait(boolean portrait) {
        setLightTheme(portrait);
    }

    public void setListener(final Listener listener) {
        super.setListener(new AlarmOutPopup.Listener() {
            @Override
            public void onResponse() {
            }

            @Override
            public void onDismiss() {
                listener.onDismiss();
                listener.onAlarmOutClosed();
            }
        });
    }

    public interface Listener {
        void onDismiss();

        void onAlarmOutClosed();
    }
}
