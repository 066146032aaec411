/*
 * Turns a numeric error code carried by an ErrorInfo into text a user can read on an Android
 * screen. getErrorMessage is the entry point. It needs a non-null Context, passes code 23001
 * through as the raw message text, and sends every other code to the private getErrorResId lookup.
 * That lookup picks a string resource id, and the Context then resolves the id into a string. The
 * class has no fields, so no state carries over between calls and the methods can be called in any
 * order.
 */
package com.mm.android.mobilecommon.error;

import android.content.Context;
import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.exception.ErrorInfo;

/**
 * Static helper with no fields. Callers use getErrorMessage directly, without creating an
 * instance.
 */
public class ErrorMessageHelper {
    /**
     * Returns a string resource id and never fails. Any code without its own case, including
     * negative or unknown ones, gets mobile_common_bec_common_tip, so a new server code shows the
     * generic tip until it is added here.
     */
    private static int getErrorResId(int code) {

        // Each case returns at once, so the order of the cases has no effect on the result, and
        // stacked labels are the only fall-through. Java rejects two case labels with the same
        // constant, so search for a number before mapping it; a code already listed must be edited
        // in place, not added again. Several codes share one resource, for example 2008 and 22004
        // both give mobile_common_bec_user_freeze.
        switch(code) {
            // Code 0 has its own success text rather than the generic tip, so a caller that passes
            // a successful result here still gets a readable message.
            case 0:
                return R.string.mobile_common_bec_common_ok;
            case 3:
                return R.string.mobile_common_bec_common_auth_error;
            case 4:
                return R.string.mobile_common_bec_common_forbidden;
            case 6:
                return R.string.mobile_common_bec_common_precondition_failed;
            case 11:
                return R.string.mobile_common_bec_common_timeout;
            case 12:
                return R.string.mobile_common_bec_common_network_unusual;
            case 13:
                return R.string.mobile_common_bec_common_auth_expire;
            // The 2001 to 2030 codes mapped here are account and verification cases. Some have
            // twins in the 23000 range that point to the same resource, such as 2022 and 23021, or
            // 2004 and 23024.
            case 2001:
                return R.string.mobile_common_bec_user_name_exist;
            case 2002:
                return R.string.mobile_common_bec_user_phone_exist;
            case 2003:
                return R.string.mobile_common_bec_user_valid_error;
            case 2004:
                return R.string.mobile_common_bec_user_valid_send_failed;
            case 2005:
                return R.string.mobile_common_bec_user_save_icon_failed;
            case 2006:
                return R.string.mobile_common_bec_user_third_account_valid_failed;
            case 2007:
                return R.string.mobile_common_bec_user_third_account_bind_others;
            case 2008:
                return R.string.mobile_common_bec_user_freeze;
            case 2010:
                return R.string.mobile_common_bec_common_password_error;
            case 2009:
                return R.string.mobile_common_bec_user_third_account_not_bind;
            case 2011:
                return R.string.mobile_common_bec_user_get_valid_code_too_many;
            case 2022:
                return R.string.mobile_common_bec_user_invalid_valid_code;
            case 2019:
                return R.string.mobile_common_bec_user_send_validation_over_ten_times;
            case 2023:
                return R.string.mobile_common_bec_user_invalid_unbind_third_account_not_the_same;
            case 2025:
                return R.string.mobile_common_bec_user_valid_is_expired;
            case 22004:
                return R.string.mobile_common_bec_user_freeze;
            // 100001 uses mobile_common_bec_common_account_freeze, which is a separate resource
            // from the mobile_common_bec_user_freeze returned for 2008 and 22004, so the two
            // freeze messages can be worded differently.
            case 100001:
                return R.string.mobile_common_bec_common_account_freeze;
            // 2028 is listed explicitly but returns the same generic tip as the fallback after the
            // switch, so removing it would not change what the user sees.
            case 2028:
                return R.string.mobile_common_bec_common_tip;
            case 2029:
                return R.string.mobile_common_bec_request_frequency_limit_of_ip;
            case 2030:
                return R.string.mobile_common_bec_request_frequency_limit_of_user;
            case 2027:
                return R.string.mobile_common_bec_user_single_sign_error;
            case 2018:
                return R.string.mobile_common_bec_user_get_user_not_exist;
            case 5001:
                return R.string.mobile_common_bec_record_cloud_storage_not_found;
            case 3008:
                return R.string.mobile_common_bec_device_update_channel_fail;
            case 3016:
                return R.string.mobile_common_bec_device_has_deleted;
            case 12001:
                return R.string.mobile_common_bec_request_params_format_error;
            case 12002:
                return R.string.mobile_common_bec_request_method_not_support_error;
            case 12003:
                return R.string.mobile_common_bec_request_illegal_content_type;
            case 12005:
                return R.string.mobile_common_bec_request_content_length_not_exist;
            case 12006:
                return R.string.mobile_common_bec_device_not_bind_or_channel_not_exist;
            case 3017:
                return R.string.mobile_common_bec_device_share_more_than_limit;
            case 5003:
                return R.string.mobile_common_bec_record_share_limit;
            case 3018:
                return R.string.mobile_common_bec_add_device_valid_error;
            case 3019:
                return R.string.mobile_common_bec_add_bind_device_error_tip;
            case 14200:
                return R.string.mobile_common_bec_live_share_exist;
            case 14300:
                return R.string.mobile_common_bec_device_custom_encryption;
            case 3009:
                return R.string.mobile_common_bec_device_offline;
            case 3015:
                return R.string.mobile_common_bec_live_share_update_end_time_failed;
            // 23019 through 23025 reuse resources also reached from 2000-range codes. 23019
            // matches 2023, 23021 matches 2022, 23022 matches 2024 and 23024 matches 2004.
            // Changing one of those resources changes the text for both codes of the pair.
            case 23019:
                return R.string.mobile_common_bec_user_invalid_unbind_third_account_not_the_same;
            case 23020:
                return R.string.mobile_common_media_play_common_image_valid_error;
            case 23021:
                return R.string.mobile_common_bec_user_invalid_valid_code;
            case 23022:
                return R.string.mobile_common_bec_user_valid_is_limit;
            case 23023:
                return R.string.mobile_common_bec_common_get_valid_code_too_often;
            case 23024:
                return R.string.mobile_common_bec_user_valid_send_failed;
            case 23025:
                return R.string.mobile_common_bec_common_send_valid_upper_limit;
            case 2015:
                return R.string.mobile_common_bec_common_account_error;
            case 8003:
                return R.string.mobile_common_bec_ap_device_offline;
            case 4001:
                return R.string.mobile_common_bec_message_page_size_too_big;
            case 4003:
                return R.string.mobile_common_bec_message_no_more;
            case 3029:
                return  R.string.mobile_common_bec_cloud_storage_no_default;
            case 9008:
                return R.string.mobile_common_bec_friend_add_not_exists;
            case 9001:
                return R.string.mobile_common_bec_friend_no_found;
            case 9004:
                return R.string.mobile_common_bec_friend_save_friend_failed;
            case 9005:
                return R.string.mobile_common_bec_friend_already_added;
            case 9009:
                return R.string.mobile_common_bec_friend_add_invalidate_add;
            case 9010:
                return R.string.mobile_common_bec_friend_add_invalidate_refuse;
            // Stacked labels: 23002 has no return of its own and falls through to the 23003
            // return, so both codes show the email-exists text.
            case 23002:
            case 23003:
                return R.string.mobile_common_bec_account_email_exist;
            case 23004:
                return R.string.mobile_common_bec_account_phone_error;
            case 23005:
                return R.string.mobile_common_bec_account_email_error;
            case 23006:
                return R.string.mobile_common_bec_account_password_error;
            case 23007:
                return R.string.mobile_common_bec_account_phone_bind;
            case 23008:
                return R.string.mobile_common_bec_account_email_bind;
            // Four codes share the save-icon text. For example, code 23010 has no return of its
            // own, falls through past the 23011 and 23017 labels, and yields
            // mobile_common_bec_account_save_icon_fail.
            case 23009:
            case 23010:
            case 23011:
            case 23017:
                return R.string.mobile_common_bec_account_save_icon_fail;
            case 23012:
                return R.string.mobile_common_bec_third_not_bind_account;
            case 23013:
            case 23014:
                return R.string.mobile_common_bec_third_email_bind;
            case 23015:
                return R.string.mobile_common_bec_third_phone_exist;
            case 23016:
                return R.string.mobile_common_bec_third_email_exist;
            case 23018:
                return R.string.mobile_common_bec_third_exist;
            case 3037:
                return R.string.mobile_common_bec_report_for_bind_device_not_delete;
            case 3038:
                return R.string.mobile_common_bec_report_rename_not_duplicate;
            case 3039:
                return R.string.mobile_common_bec_report_third_pay_type_not_support;
            case 3040:
                return R.string.mobile_common_bec_report_strategy_not_duplicate_get;
            case 3041:
                return R.string.mobile_common_bec_report_strategy_not_exist;
            case 3042:
                return R.string.mobile_common_bec_report_not_match;
            case 3043:
                return R.string.mobile_common_bec_report_for_open_strategy_not_delete;
            case 3044:
                return R.string.mobile_common_bec_report_name_not_match;
            case 3045:
                return R.string.mobile_common_bec_report_not_exist;
            case 3046:
                return R.string.mobile_common_bec_report_device_unbind_table;
            case 3024:
                return R.string.mobile_common_bec_device_upgrade_not;
            // Codes 1, 2, 5, 7 and 9 return the generic tip, the same id as the fallback after the
            // switch. The result is the same as if these cases were not listed.
            case 1:
                return R.string.mobile_common_bec_common_tip;
            case 2:
                return R.string.mobile_common_bec_common_tip;
            case 5:
                return R.string.mobile_common_bec_common_tip;
            case 7:
                return R.string.mobile_common_bec_common_tip;
            case 9:
                return R.string.mobile_common_bec_common_tip;
            case 2024:
                return R.string.mobile_common_bec_user_valid_is_limit;
            case 2021:
                return R.string.mobile_common_bec_user_invalid_account;
            case 23026:
            case 23027:
                return R.string.mobile_common_bec_account_email_is_none;
            case 2020:
                return R.string.mobile_common_bec_dev_manager_cam_wifi_null;
            case 3005:
                return R.string.mobile_common_bec_device_not_added;
            case 3001:
                return R.string.mobile_common_bec_device_not_exist;
            case 3002:
                return R.string.mobile_common_bec_device_regcode_error;
            case 3003:
                return R.string.mobile_common_bec_device_add_by_yourself;
            case 3035:
                return R.string.mobile_common_bec_dev_manager_snapkey_times_over_limit;
            case 3004:
                return R.string.mobile_common_bec_device_project_not_match;
            case 3006:
                return R.string.mobile_common_bec_device_add_by_other;
            case 3007:
                return R.string.mobile_common_bec_device_share_info_error;
            // The discovery codes 10001 to 10006 appear out of numeric order. Because each case
            // returns directly, the order does not matter.
            case 10005:
                return R.string.mobile_common_bec_discovery_live_detail_comment_no_more;
            case 10004:
                return R.string.mobile_common_bec_discovery_live_detail_comment_not_comment_info;
            case 10002:
                return R.string.mobile_common_bec_discovery_live_activity_not_exist;
            case 10003:
                return R.string.mobile_common_bec_discovery_live_activity_no_more;
            case 10001:
                return R.string.mobile_common_bec_discovery_live_activity_un_init_error;
            case 10006:
                return R.string.mobile_common_bec_discovery_live_activity_source_not_exist;
            case 23028:
                return R.string.mobile_common_bec_account_single_account;
            case 3020:
                return R.string.mobile_common_bec_device_cloud_storage_card_not_exist;
            case 3021:
                return R.string.mobile_common_bec_device_cloud_storage_card_charge_already;
            case 3022:
                return R.string.mobile_common_bec_device_cloud_storage_card_expired;
            case 3014:
                return R.string.mobile_common_bec_media_play_camera_version_not_support;
            case 3027:
                return R.string.mobile_common_bec_live_share_expire_time_invalid;
            case 3023:
                return R.string.mobile_common_bec_device_upgrade_address_error;
            case 3025:
                return R.string.mobile_common_bec_ap_linkage_limit;
            case 3026:
                return R.string.mobile_common_bec_device_linkage_limit;
            case 3012:
                return R.string.mobile_common_bec_user_get_user_not_lechange_user;
            case 3013:
                return R.string.mobile_common_bec_media_play_cloud_build_not_complete;
            case 3033:
                return R.string.mobile_common_bec_device_unlock_no_more;
            case 3034:
                return R.string.mobile_common_bec_dev_manager_snapkey_no_more;
            case 3028:
                return R.string.mobile_common_bec_device_no_link;
            case 14600:
                return R.string.mobile_common_bec_add_family_face_limit;
            case 14700:
                return R.string.mobile_common_bec_no_such_medium_error;
        }
        // Reached by any code with no case, for example 8, a negative value, or 23001 if this
        // method is called with it directly. The result is still a resource id, so the caller's
        // getString always has an id to resolve.
        return R.string.mobile_common_bec_common_tip;
    }

    /**
     * Builds the text shown for an error. The Context is needed only to resolve string resources.
     * With no Context, an empty string comes back, so the caller gets no message rather than an
     * exception from the lookup.
     */
    public static String getErrorMessage(ErrorInfo error, Context cx) {
        // This check runs before error is read, so when the Context is null the error's fields are
        // not touched at all.
        if (cx == null)
            return "";
        // code 23001 carries its message text directly from the server
        if (error.code == 23001) {
            // The server-supplied text is returned unchanged, so it appears in whatever language
            // and wording the server sent, not in the app's localized strings. It also bypasses
            // getErrorResId, whose switch has no case for 23001 and would give only the generic
            // tip.
            return error.message;
        } else {
            // getString resolves the id against the Context's current resources, so the same code
            // yields text in the configured language. For example, code 3009 gives the text of
            // mobile_common_bec_device_offline, and an unmapped code such as 8 gives
            // mobile_common_bec_common_tip.
            return cx.getString(getErrorResId(error.code));
        }
    }

}
