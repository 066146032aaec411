/*
 * Turns numeric error codes into localized text from the app's string resources. getErrorMessage
 * maps login, configuration, permission and password-change codes, and sends any unlisted code to
 * the generic connect-failed text. getTalkErrorMessage does the same for talk errors, and
 * showError displays the getErrorMessage text as a short toast.
 */
package com.mm.android.direct.commonmodule.utility;

import android.content.Context;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.qseeplus.R;

public class ErrorMessageUtils {
    /**
     * Returns an empty string when context is null; otherwise it always resolves a resource,
     * because m still at -1 falls back to common_connect_failed.
     */
    public static String getErrorMessage(int error, Context context) {
        int m = -1;
        if (context == null) {
            return "";
        }
        switch (error) {
            case 20001:
                m = R.string.common_msg_unknow_error;
                break;
            case 20003:
                m = R.string.common_msg_get_cfg_failed;
                break;
            case 20004:
                m = R.string.common_msg_save_cfg_failed;
                break;
            case 20005:
                m = R.string.remote_no_alarm_out;
                break;
            // Small positive codes and negative ones share cases here; the negative literals are
            // the signed int form of the hex in each note, so 0x80000075 is written as
            // -2147483531.
            case 217:
            case 201:
            case -2147483531: // 0x80000075
            case -2147483548: // 0x80000064
            case -2147483547: // 0x80000065
                m = R.string.common_msg_pwd_modify_login_error;
                break;
            case -2147483546: // 0x80000066
            case -2147483541: // 0x8000006b
                m = R.string.login_timeout;
                break;
            case -2147483545: // 0x80000067
                m = R.string.login_user_logined;
                break;
            case -2147483544: // 0x80000068
                m = R.string.login_user_locked;
                break;
            case -2147483543: // 0x80000069
                m = R.string.login_user_in_black_list;
                break;
            case -2147483542: // 0x8000006a
                m = R.string.login_system_busy;
                break;
            // This code gives the same text as the fallback, but unlike unlisted codes it is not
            // logged.
            case -2147483540: // 0x8000006c
                m = R.string.common_connect_failed;
                break;
            case -2147483538: // 0x8000006e
                m = R.string.login_out_of_max_con;
                break;
            case -2147483135: // 0x80000201
                m = R.string.common_msg_pwd_modify_low_safe;
                break;
            case -2147483623: // 0x80000019
            case -2147483136: // 0x80000200
            case -2147483269: // 0x8000017b
                m = R.string.common_msg_no_permission;
                break;
            case -2147483569: // 0x8000004f
                m = R.string.common_msg_dev_not_supported;
                break;
            case -2147483624: // 0x80000018
                m = R.string.pb_no_record;
                break;
            case -2147483498: // 0x80000096
                m = R.string.common_msg_pwd_modify_pwd_error;
                break;
            case -2147483497: // 0x80000097
                m = R.string.common_msg_pwd_modify_dif_pwd;
                break;
            case -2147483499: // 0x80000095
                m = R.string.common_msg_pwd_modify_not_allowed;
                break;
            case -2147483562: // 0x80000056
                m = R.string.common_msg_pwd_modify_exceed_times;
                break;
            // Unlisted codes are logged twice, once in full and once masked to the low 16 bits;
            // for -2147483531 (0x80000075) the second line shows 117. m stays -1, so the fallback
            // below applies.
            default:
                LogHelper.d("errorcode",""+error,null);
                LogHelper.d("errorcode",""+(error & 0xffff),null);
                break;
        }
        if (m == -1) {
            return context.getString(R.string.common_connect_failed);
        }
        return context.getString(m);
    }

    /**
     * Code 1 and anything outside 1 to 4 both give preview_talk_failed, since ret starts at that
     * value and the default branch leaves it unchanged.
     */
    public static String getTalkErrorMessage(int error, Context context) {
        int ret = R.string.preview_talk_failed;
        switch (error) {
            case 1:
                ret = R.string.preview_talk_failed;
                break;
            case 2:
                ret = R.string.preview_talk_not_supportd;
                break;
            case 3:
                ret = R.string.preview_talk_format_not_support;
                break;
            case 4:
                ret = R.string.talk_session_existed;
                break;
            default:
                break;
        }
        return context.getString(ret);
    }

    /** Shows the text of the error as a short toast. */
    public static void showError(Context context, int error) {
        // With a null context nothing is shown, so getErrorMessage's empty-string case is never
        // reached from here.
        if (context != null) {
            android.widget.Toast.makeText(context, getErrorMessage(error, context), android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
