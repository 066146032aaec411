/*
 * String codes for fingerprint events, with a constructor that only wraps a code. Five ACTION_
 * constants are second names for IDENTIFY_ or GUIDE_ codes, so a receiver testing either name
 * matches the same event.
 */
package com.mm.android.mobilecommon.eventbus.event.fingerprint;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

/**
 * Fingerprint identify, guide and login results; the code is one of the constants below. The
 * account screen's match, mismatch and failure are the identify dialog's IDENTIFY_ codes; its cancel is
 * the dialog's IDENTIFY_CANCEL and its closed fingerprint login the guide's GUIDE_CLOSE_CONFIRM.
 */
public class FingerprintEvent extends BaseEvent {
    /**
     * Qualified references let these aliases name constants declared further down; as constant
     * expressions they are inlined at compile time, so each alias equals its target, and a switch
     * cannot have case labels for both an alias and its target.
     */
    public static final String ACTION_CANCEL_FINGERPRINT = FingerprintEvent.IDENTIFY_CANCEL;
    public static final String ACTION_FINGERPRINT_CLOSED = FingerprintEvent.GUIDE_CLOSE_CONFIRM;
    /**
     * ERROR maps to a mismatch, not to IDENTIFY_FAILED, which FAILED takes.
     */
    public static final String ACTION_FINGERPRINT_ERROR = FingerprintEvent.IDENTIFY_NOT_MATCH;
    public static final String ACTION_FINGERPRINT_FAILED = FingerprintEvent.IDENTIFY_FAILED;
    /**
     * FORBIDDEN and VERIFY_FAILED have codes of their own that match no other constant.
     */
    public static final String ACTION_FINGERPRINT_FORBIDDEN = "action_fingerprint_forbidden";
    public static final String ACTION_FINGERPRINT_SUCCESS = FingerprintEvent.IDENTIFY_SUCCEED;
    public static final String ACTION_FINGERPRINT_VERIFY_FAILED = "action_fingerprint_verify_failed";
    public static final String GUIDE_CLOSE_CONFIRM = "guide_close_confirm";
    public static final String GUIDE_HELP_CONFIRM = "guide_help_confirm";
    public static final String GUIDE_OPEN_CANCEL = "guide_open_cancel";
    public static final String GUIDE_OPEN_CONFIRM = "guide_open_confirm";
    public static final String IDENTIFY_ABORT = "identify_abort";
    public static final String IDENTIFY_CANCEL = "identify_cancel";
    public static final String IDENTIFY_CLOSE = "identify_close";
    public static final String IDENTIFY_DISMISS = "identify_dismiss";
    public static final String IDENTIFY_FAILED = "identify_failed";
    public static final String IDENTIFY_NOT_MATCH = "identify_not_match";
    public static final String IDENTIFY_RETRY = "identify_retry";
    public static final String IDENTIFY_STOP = "identify_stop";
    public static final String IDENTIFY_STOP_RESULT = "identify_stop_result";
    public static final String IDENTIFY_SUCCEED = "identify_succeed";
    public static final String LOGIN_SUCCEED = "login_succeed";
    public static final String PASSWORD_LOGIN = "password_login";
    public static final String WRONG_TIMES_EXCEEDED = "wrong_times_exceeded";

    /**
     * Any string is accepted; nothing checks it against the constants above.
     */
    public FingerprintEvent(String code) {
        super(code);
    }
}
