/*
 * Two flags that the caller sets, both false by default. While both are false, the result reads as
 * a cancellation that went through.
 */
package com.mm.android.mobilecommon.entity.account;

import com.mm.android.mobilecommon.entity.BaseEntity;

/**
 * Answer to an account cancellation: it went through unless forbidden or restricted.
 */
public class CancelResult extends BaseEntity {
    /**
     * The two flags are independent, and the class does not prevent both from being true.
     */
    private boolean cancelForbidden;
    private boolean cancelRestricted;

    public boolean isCancelForbidden() {
        return cancelForbidden;
    }

    public void setCancelForbidden(boolean cancelForbidden) {
        this.cancelForbidden = cancelForbidden;
    }

    public boolean isCancelRestricted() {
        return cancelRestricted;
    }

    public void setCancelRestricted(boolean cancelRestricted) {
        this.cancelRestricted = cancelRestricted;
    }
}
