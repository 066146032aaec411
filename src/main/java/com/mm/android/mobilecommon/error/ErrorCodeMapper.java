/*
 * Translates integer result codes into Android string resource ids and, given a Context, into
 * message text. getErrorResId holds one switch that starts from a generic failure resource and
 * replaces it only when the code matches a case. getErrorMessage passes the code to getErrorResId
 * and then resolves the returned id through the Context. No state is kept between calls, so the
 * two static methods can be called in any order. Codes with no case, including negative ones, fall
 * back to the generic failure resource rather than throwing.
 */
package com.mm.android.mobilecommon.error;

import android.content.Context;
import com.mm.android.mobilecommon.R;

/**
 * Stateless utility with no fields, so every lookup depends only on the argument passed in.
 */
public class ErrorCodeMapper {
    /**
     * Returns an R.string id for errorCode and always returns some id, never a sentinel. A code
     * with no matching case, for example 42 or -1, comes back as the common failed-tip id. Many
     * distinct codes share one resource, so a returned id cannot be turned back into the code that
     * produced it.
     */
    public static int getErrorResId(int errorCode) {
        // Seeding the result before the switch is what makes unmatched codes safe: without this
        // assignment the method would have no value to return for them.
        int sErrorResId = R.string.mobile_common_bec_common_failed_tip;
        // Case order has no effect on the result because each label is an exact match and each
        // branch ends in break. Java rejects duplicate case labels at compile time, so adding a
        // code that is already listed will not build.
        switch (errorCode) {
            case 14700:
                sErrorResId = R.string.mobile_common_bec_no_such_medium_error;
                break;
            case 14200:
                sErrorResId = R.string.mobile_common_bec_live_share_exist;
                break;
            case 14300:
                sErrorResId = R.string.mobile_common_bec_device_custom_encryption;
                break;
            case 14600:
                sErrorResId = R.string.mobile_common_bec_add_family_face_limit;
                break;
            // The 9000-range codes select friend-prefixed resources.
            case 9001:
                sErrorResId = R.string.mobile_common_bec_friend_no_found;
                break;
            case 9004:
                sErrorResId = R.string.mobile_common_bec_friend_save_friend_failed;
                break;
            // 9005 and 9009 are stacked labels, so both reach the same already-added message.
            case 9005:
            case 9009:
                sErrorResId = R.string.mobile_common_bec_friend_already_added;
                break;
            case 9008:
                sErrorResId = R.string.mobile_common_bec_friend_add_not_exists;
                break;
            case 9010:
                sErrorResId = R.string.mobile_common_bec_friend_add_invalidate_refuse;
                break;
            case 8003:
                sErrorResId = R.string.mobile_common_bec_ap_device_offline;
                break;
            case 5001:
                sErrorResId = R.string.mobile_common_bec_record_cloud_storage_not_found;
                break;
            case 5003:
                sErrorResId = R.string.mobile_common_bec_record_share_limit;
                break;
            case 4003:
                sErrorResId = R.string.mobile_common_bec_message_no_more;
                break;
            case 4001:
                sErrorResId = R.string.mobile_common_bec_message_page_size_too_big;
                break;
            // Codes 3037 through 3046 select report-prefixed resources. They are listed out of
            // numeric order, which is harmless because matching is by value, not position.
            case 3044:
                sErrorResId = R.string.mobile_common_bec_report_name_not_match;
                break;
            case 3043:
                sErrorResId = R.string.mobile_common_bec_report_for_open_strategy_not_delete;
                break;
            case 3046:
                sErrorResId = R.string.mobile_common_bec_report_device_unbind_table;
                break;
            case 3045:
                sErrorResId = R.string.mobile_common_bec_report_not_exist;
                break;
            case 3041:
                sErrorResId = R.string.mobile_common_bec_report_strategy_not_exist;
                break;
            case 3042:
                sErrorResId = R.string.mobile_common_bec_report_not_match;
                break;
            case 3040:
                sErrorResId = R.string.mobile_common_bec_report_strategy_not_duplicate_get;
                break;
            case 3039:
                sErrorResId = R.string.mobile_common_bec_report_third_pay_type_not_support;
                break;
            case 3038:
                sErrorResId = R.string.mobile_common_bec_report_rename_not_duplicate;
                break;
            case 3037:
                sErrorResId = R.string.mobile_common_bec_report_for_bind_device_not_delete;
                break;
            // 3035 and 3034 both use dev_manager_snapkey resources, one for an over-limit count
            // and one for no more entries.
            case 3035:
                sErrorResId = R.string.mobile_common_bec_dev_manager_snapkey_times_over_limit;
                break;
            case 3034:
                sErrorResId = R.string.mobile_common_bec_dev_manager_snapkey_no_more;
                break;
            case 3033:
                sErrorResId = R.string.mobile_common_bec_device_unlock_no_more;
                break;
            case 3029:
                sErrorResId = R.string.mobile_common_bec_cloud_storage_no_default;
                break;
            case 3028:
                sErrorResId = R.string.mobile_common_bec_device_no_link;
                break;
            case 3027:
                sErrorResId = R.string.mobile_common_bec_live_share_expire_time_invalid;
                break;
            case 3026:
                sErrorResId = R.string.mobile_common_bec_device_linkage_limit;
                break;
            case 3025:
                sErrorResId = R.string.mobile_common_bec_ap_linkage_limit;
                break;
            case 3024:
                sErrorResId = R.string.mobile_common_bec_device_upgrade_not;
                break;
            case 3023:
                sErrorResId = R.string.mobile_common_bec_device_upgrade_address_error;
                break;
            case 3022:
                sErrorResId = R.string.mobile_common_bec_device_cloud_storage_card_expired;
                break;
            case 3021:
                sErrorResId = R.string.mobile_common_bec_device_cloud_storage_card_charge_already;
                break;
            case 3020:
                sErrorResId = R.string.mobile_common_bec_device_cloud_storage_card_not_exist;
                break;
            case 3019:
                sErrorResId = R.string.mobile_common_bec_add_bind_device_error_tip;
                break;
            case 3018:
                sErrorResId = R.string.mobile_common_bec_add_device_valid_error;
                break;
            case 3017:
                sErrorResId = R.string.mobile_common_bec_device_share_more_than_limit;
                break;
            case 3016:
                sErrorResId = R.string.mobile_common_bec_device_has_deleted;
                break;
            case 3015:
                sErrorResId = R.string.mobile_common_bec_live_share_update_end_time_failed;
                break;
            case 3014:
                sErrorResId = R.string.mobile_common_bec_media_play_camera_version_not_support;
                break;
            case 3013:
                sErrorResId = R.string.mobile_common_bec_media_play_cloud_build_not_complete;
                break;
            case 3012:
                sErrorResId = R.string.mobile_common_bec_user_get_user_not_lechange_user;
                break;
            case 3009:
                sErrorResId = R.string.mobile_common_bec_device_offline;
                break;
            case 3008:
                sErrorResId = R.string.mobile_common_bec_device_update_channel_fail;
                break;
            case 3007:
                sErrorResId = R.string.mobile_common_bec_device_share_info_error;
                break;
            case 3005:
                sErrorResId = R.string.mobile_common_bec_device_not_added;
                break;
            case 3006:
                sErrorResId = R.string.mobile_common_bec_device_add_by_other;
                break;
            case 3004:
                sErrorResId = R.string.mobile_common_bec_device_project_not_match;
                break;
            case 3003:
                sErrorResId = R.string.mobile_common_bec_device_add_by_yourself;
                break;
            case 3001:
                sErrorResId = R.string.mobile_common_bec_device_not_exist;
                break;
            case 3002:
                sErrorResId = R.string.mobile_common_bec_device_regcode_error;
                break;
            // 2028 selects the same failed-tip id that the default already holds, so this case
            // returns exactly what an unlisted code would.
            case 2028:
                sErrorResId = R.string.mobile_common_bec_common_failed_tip;
                break;
            case 2027:
                sErrorResId = R.string.mobile_common_bec_user_single_sign_error;
                break;
            case 2023:
                sErrorResId = R.string.mobile_common_bec_user_invalid_unbind_third_account_not_the_same;
                break;
            case 2022:
                sErrorResId = R.string.mobile_common_bec_user_invalid_valid_code;
                break;
            case 2021:
                sErrorResId = R.string.mobile_common_bec_user_invalid_account;
                break;
            case 2020:
                sErrorResId = R.string.mobile_common_bec_dev_manager_cam_wifi_null;
                break;
            case 2019:
                sErrorResId = R.string.mobile_common_bec_user_send_validation_over_ten_times;
                break;
            case 2018:
                sErrorResId = R.string.mobile_common_bec_user_invalid_phone;
                break;
            case 2015:
                sErrorResId = R.string.mobile_common_bec_common_account_error;
                break;
            case 2011:
                sErrorResId = R.string.mobile_common_bec_user_get_valid_code_too_many;
                break;
            case 2010:
                sErrorResId = R.string.mobile_common_bec_common_password_error;
                break;
            case 2009:
                sErrorResId = R.string.mobile_common_bec_user_third_account_not_bind;
                break;
            // 2008 shares the user_freeze resource with 22004 further down, so editing that string
            // changes the message for both codes.
            case 2008:
                sErrorResId = R.string.mobile_common_bec_user_freeze;
                break;
            // 2024 sits between 2008 and 2007 and shares the user_valid_is_limit resource with
            // 23022.
            case 2024:
                sErrorResId = R.string.mobile_common_bec_user_valid_is_limit;
                break;
            case 2007:
                sErrorResId = R.string.mobile_common_bec_user_third_account_bind_others;
                break;
            case 2006:
                sErrorResId = R.string.mobile_common_bec_user_third_account_valid_failed;
                break;
            case 2005:
                sErrorResId = R.string.mobile_common_bec_user_save_icon_failed;
                break;
            case 2004:
                sErrorResId = R.string.mobile_common_bec_user_valid_send_failed;
                break;
            case 2003:
                sErrorResId = R.string.mobile_common_bec_user_valid_error;
                break;
            case 2001:
                sErrorResId = R.string.mobile_common_bec_user_name_exist;
                break;
            case 2002:
                sErrorResId = R.string.mobile_common_bec_user_phone_exist;
                break;
            // 2029 and 2030 differ only in scope: one selects the per-IP frequency-limit message
            // and the other the per-user one.
            case 2029:
                sErrorResId = R.string.mobile_common_bec_request_frequency_limit_of_ip;
                break;
            case 2030:
                sErrorResId = R.string.mobile_common_bec_request_frequency_limit_of_user;
                break;
            // Codes 10001 through 10006 select discovery_live resources. Their case order does not
            // follow their numeric order.
            case 10001:
                sErrorResId = R.string.mobile_common_bec_discovery_live_activity_un_init_error;
                break;
            case 10003:
                sErrorResId = R.string.mobile_common_bec_discovery_live_activity_no_more;
                break;
            case 10005:
                sErrorResId = R.string.mobile_common_bec_discovery_live_detail_comment_no_more;
                break;
            case 10004:
                sErrorResId = R.string.mobile_common_bec_discovery_live_detail_comment_not_comment_info;
                break;
            case 10006:
                sErrorResId = R.string.mobile_common_bec_discovery_live_activity_source_not_exist;
                break;
            case 10002:
                sErrorResId = R.string.mobile_common_bec_discovery_live_activity_not_exist;
                break;
            // 100001 has six digits and is distinct from 10001 above. It selects
            // common_account_freeze, a different resource from the user_freeze used by 2008 and
            // 22004.
            case 100001:
                sErrorResId = R.string.mobile_common_bec_common_account_freeze;
                break;
            case 22004:
                sErrorResId = R.string.mobile_common_bec_user_freeze;
                break;
            // 23002 and 23003 fall through to one shared email-exists message.
            case 23002:
            case 23003:
                sErrorResId = R.string.mobile_common_bec_account_email_exist;
                break;
            case 23004:
                sErrorResId = R.string.mobile_common_bec_account_phone_error;
                break;
            case 23005:
                sErrorResId = R.string.mobile_common_bec_account_email_error;
                break;
            case 23006:
                sErrorResId = R.string.mobile_common_bec_account_password_error;
                break;
            case 23007:
                sErrorResId = R.string.mobile_common_bec_account_phone_bind;
                break;
            // Four stacked labels, 23017, 23011, 23010 and 23009, all reach the save-icon-fail
            // resource. 23017 is grouped here even though it is not numerically adjacent to the
            // others.
            case 23017:
            case 23011:
            case 23010:
            case 23009:
                sErrorResId = R.string.mobile_common_bec_account_save_icon_fail;
                break;
            case 23008:
                sErrorResId = R.string.mobile_common_bec_account_email_bind;
                break;
            case 23012:
                sErrorResId = R.string.mobile_common_bec_third_not_bind_account;
                break;
            case 23013:
            case 23014:
                sErrorResId = R.string.mobile_common_bec_third_email_bind;
                break;
            case 23015:
                sErrorResId = R.string.mobile_common_bec_third_phone_exist;
                break;
            case 23016:
                sErrorResId = R.string.mobile_common_bec_third_email_exist;
                break;
            // Cases 23019 and 23021 through 23024 reuse resources already selected by codes in the
            // 2000 range. For example, 23021 and 2022 both give user_invalid_valid_code.
            case 23018:
                sErrorResId = R.string.mobile_common_bec_third_exist;
                break;
            case 23022:
                sErrorResId = R.string.mobile_common_bec_user_valid_is_limit;
                break;
            case 23021:
                sErrorResId = R.string.mobile_common_bec_user_invalid_valid_code;
                break;
            case 23019:
                sErrorResId = R.string.mobile_common_bec_user_invalid_unbind_third_account_not_the_same;
                break;
            // 23020 is the only case in this block whose resource name lies outside the bec group;
            // it selects a media_play image validation string.
            case 23020:
                sErrorResId = R.string.mobile_common_media_play_common_image_valid_error;
                break;
            // 23026 and 23027 share the email-is-none message.
            case 23026:
            case 23027:
                sErrorResId = R.string.mobile_common_bec_account_email_is_none;
                break;
            case 23028:
                sErrorResId = R.string.mobile_common_bec_account_single_account;
                break;
            case 23023:
                sErrorResId = R.string.mobile_common_bec_common_get_valid_code_too_often;
                break;
            case 23024:
                sErrorResId = R.string.mobile_common_bec_user_valid_send_failed;
                break;
            case 23025:
                sErrorResId = R.string.mobile_common_bec_common_send_valid_upper_limit;
                break;
            // Codes 12001 through 12006 select request-level and binding resources. 12004 has no
            // case and falls back to the default, and 2025 sits inside this block without
            // affecting matching.
            case 12001:
                sErrorResId = R.string.mobile_common_bec_request_params_format_error;
                break;
            case 12002:
                sErrorResId = R.string.mobile_common_bec_request_method_not_support_error;
                break;
            case 12003:
                sErrorResId = R.string.mobile_common_bec_request_illegal_content_type;
                break;
            case 12005:
                sErrorResId = R.string.mobile_common_bec_request_content_length_not_exist;
                break;
            case 2025:
                sErrorResId = R.string.mobile_common_bec_user_valid_is_expired;
                break;
            case 12006:
                sErrorResId = R.string.mobile_common_bec_device_not_bind_or_channel_not_exist;
                break;
            // 0 is the only code that maps to an OK message, so passing a success code to
            // getErrorMessage yields that text, not a failure tip.
            case 0:
                sErrorResId = R.string.mobile_common_bec_common_ok;
                break;
            // Codes 1, 2, 5, 7, 8 and 9 explicitly select the generic failure id, the same as the
            // default. 10 has no case and lands on that id too, while 3, 4, 6, 11, 12 and 13 get
            // specific messages.
            case 1:
            case 2:
            case 5:
            case 7:
            case 8:
            case 9:
                sErrorResId = R.string.mobile_common_bec_common_failed_tip;
                break;
            case 3:
                sErrorResId = R.string.mobile_common_bec_common_auth_error;
                break;
            case 4:
                sErrorResId = R.string.mobile_common_bec_common_forbidden;
                break;
            case 6:
                sErrorResId = R.string.mobile_common_bec_common_precondition_failed;
                break;
            case 11:
                sErrorResId = R.string.mobile_common_bec_common_timeout;
                break;
            case 12:
                sErrorResId = R.string.mobile_common_bec_common_network_unusual;
                break;
            case 13:
                sErrorResId = R.string.mobile_common_bec_common_auth_expire;
                break;
        }
        // At this point the value is either the seeded default or the id set by the single
        // matching case.
        return sErrorResId;
    }

    /**
     * Returns the text for errorCode. A null context yields an empty string, which a caller cannot
     * tell apart from an empty resource. Otherwise Context.getString resolves the id against the
     * context's current resources, so the same code can give different text under different
     * locales. For example, 3009 gives the text of bec_device_offline, and an unlisted code such
     * as 42 gives the failed-tip text.
     */
    public static String getErrorMessage(int errorCode, Context context) {
        // The null test must come first, because calling getString on a null context would throw a
        // NullPointerException.
        if (null == context) {
            return "";
        } else {
            // The lookup always yields some resource id, so this call only needs the context to be
            // non-null and the R.string entry to exist in its resources.
            return context.getString(getErrorResId(errorCode));
        }
    }
}
