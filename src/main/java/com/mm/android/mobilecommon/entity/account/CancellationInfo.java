package com.mm.android.mobilecommon.entity.account;

import com.mm.android.mobilecommon.entity.BaseEntity;

/**
 * What still ties an account before it may be cancelled: devices bound to it, bindings of other
 * accounts and a link to an open platform.
 */
public class CancellationInfo extends BaseEntity {
    private boolean bind;
    private boolean bindOther;
    private boolean openPlatform;

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public boolean isBindOther() {
        return bindOther;
    }

    public void setBindOther(boolean bindOther) {
        this.bindOther = bindOther;
    }

    public boolean isOpenPlatform() {
        return openPlatform;
    }

    public void setOpenPlatform(boolean openPlatform) {
        this.openPlatform = openPlatform;
    }

    @Override
    public String toString() {
        return "bind == " + bind + ", bindOther == " + bindOther + ", openPlatform == " + openPlatform;
    }
}
