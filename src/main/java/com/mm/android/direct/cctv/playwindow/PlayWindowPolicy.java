package com.mm.android.direct.cctv.playwindow;

import com.mm.uc.WindowPolicy;

/**
 * The window rules of the app's preview and playback screens.
 */
public class PlayWindowPolicy extends WindowPolicy {
}
