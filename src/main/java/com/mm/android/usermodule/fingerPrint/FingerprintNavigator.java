/*
 * Static entry points that start the two fingerprint prompt screens. startGuide turns an
 * identifier into the bundle that FingerprintGuideActivity reads under "HELP_TO_ACT": an icon
 * resource or 0, a title, a message and the left and right button texts. The same identifier
 * travels as "Flag" and selects the guide's button actions, so the identifier strings here and the
 * switch cases in the guide must match.
 */
package com.mm.android.usermodule.fingerPrint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mm.android.usermodule.R;

public class FingerprintNavigator {

    public static void startIdentify(Activity context) {
        context.startActivity(new Intent(context, FingerprintIdentifyActivity.class));
    }

    /**
     * identifier must not be null, because a switch on a null String throws NullPointerException.
     * An identifier with no case still starts the guide, but with only "Flag" set, so the icon
     * reads as 0 and every text view is hidden.
     */
    public static void startGuide(Activity context, String identifier) {
        Intent intent = new Intent(context, FingerprintGuideActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Flag", identifier);
        switch (identifier) {
            case "first":
                // Icon 0 makes the guide hide its image and show the title line instead.
                bundle.putInt("commonIcon", 0);
                bundle.putString("commonTitle", context.getResources().getString(R.string.user_fingerprint_app_fingerprint_login));
                bundle.putString("commonTips", context.getResources().getString(R.string.user_fingerprint_do_you_open_fingerprint_login));
                bundle.putString("commonLeftBtnText", context.getResources().getString(R.string.common_button_cancel));
                bundle.putString("commonRightBtnText", context.getResources().getString(R.string.common_button_open));
                break;
            case "second":
                bundle.putInt("commonIcon", 0);
                bundle.putString("commonTitle", context.getString(R.string.common_alert_hint));
                bundle.putString("commonTips", context.getString(R.string.user_fingerprint_open_fingerprint_login_help_hints));
                // An empty string hides the left button, leaving one button whose tap posts
                // GUIDE_HELP_CONFIRM.
                bundle.putString("commonLeftBtnText", "");
                bundle.putString("commonRightBtnText", context.getString(R.string.common_button_know));
                break;
            case "third":
                bundle.putInt("commonIcon", 0);
                bundle.putString("commonTitle", context.getString(R.string.user_touch_login_not_using_touch_id));
                bundle.putString("commonTips", context.getString(R.string.user_touch_login_please_turn_on_touch_id_in_system_settings));
                bundle.putString("commonLeftBtnText", context.getString(R.string.common_button_cancel));
                // For "third", the guide's right button opens system Settings and posts
                // GUIDE_OPEN_CONFIRM once the user returns.
                bundle.putString("commonRightBtnText", context.getString(R.string.common_button_setting));
                break;
            case "VERIFY_FINGERPRINT":
                // The icon variants pass an empty title and right text, so only the image, message
                // and Cancel show. Cancel then just closes, since the guide handles the left click
                // only for "first".
                bundle.putInt("commonIcon", R.mipmap.user_module_btn_fingerprint_small);
                bundle.putString("commonTitle", "");
                bundle.putString("commonTips", context.getString(R.string.user_touch_login_please_verify_touch_id));
                bundle.putString("commonLeftBtnText", context.getString(R.string.common_button_cancel));
                bundle.putString("commonRightBtnText", "");
                break;
            case "TRY_AGAIN":
                bundle.putInt("commonIcon", R.mipmap.user_module_btn_fingerprint_small);
                bundle.putString("commonTitle", "");
                bundle.putString("commonTips", context.getString(R.string.user_account_safe_fingerprint_try_again));
                bundle.putString("commonLeftBtnText", context.getString(R.string.common_button_cancel));
                bundle.putString("commonRightBtnText", "");
                break;
            // Confirm here finishes the guide and posts PASSWORD_LOGIN, which
            // LoginFingerprintActivity handles.
            case "UP_TO_MAXIXUM_WRONG_TIMES":
                bundle.putInt("commonIcon", 0);
                bundle.putString("commonTitle", context.getString(R.string.common_alert_hint));
                bundle.putString("commonTips", context.getString(R.string.user_touch_login_please_login_using_pwd_for_too_many_failed_attempts));
                bundle.putString("commonLeftBtnText", "");
                bundle.putString("commonRightBtnText", context.getString(R.string.common_button_confirm));
                break;
            // Confirm posts GUIDE_CLOSE_CONFIRM; Cancel only closes.
            case "FORBIT_FINGERPRINT":
                bundle.putInt("commonIcon", 0);
                bundle.putString("commonTitle", context.getString(R.string.user_account_safe_fingerprint_login));
                bundle.putString("commonTips", context.getString(R.string.user_account_safe_do_you_close_fingerprint_login));
                bundle.putString("commonLeftBtnText", context.getString(R.string.common_button_cancel));
                bundle.putString("commonRightBtnText", context.getString(R.string.common_button_confirm));
                break;
        }

        intent.putExtra("HELP_TO_ACT", bundle);
        context.startActivity(intent);
    }

}
