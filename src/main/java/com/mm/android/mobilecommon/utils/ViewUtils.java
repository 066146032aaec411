/*
 * Enables or disables a group of views together, dimming each disabled view to half opacity.
 */
package com.mm.android.mobilecommon.utils;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class ViewUtils {

    /**
     * 设置一组view是否可点击，不可点击时加上半透明动画
     * */
    public static void setViewsEnabledWithFade(boolean enabled, View...views) {
        Animation animation;
        for (View v : views){
            if(enabled) {
                v.setEnabled(enabled);
                v.clearAnimation();
            } else {
                // A zero-duration alpha animation with fill-after sets alpha 0.5 at once and holds
                // it; clearAnimation on re-enable brings the view back to full opacity.
                animation = new AlphaAnimation(1.0f, 0.5f);
                animation.setDuration(0);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setFillEnabled(true);
                animation.setFillAfter(true);
                v.startAnimation(animation);
                v.setEnabled(enabled);
            }
        }
    }

}
