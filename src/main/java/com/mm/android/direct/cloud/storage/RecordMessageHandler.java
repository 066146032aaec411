/*
 * Adds to BaseHandler's error handling for record queries: after the base handling, it shows an
 * error for the code in msg.arg1, using the device manager's error context.
 */
package com.mm.android.direct.cloud.storage;

import android.os.Message;

import com.mm.android.session.AppSession;
import com.mm.android.mobilecommon.base.BaseHandler;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;

public abstract class RecordMessageHandler extends BaseHandler {
    @Override
    public void onMessageError(Message msg) {
        super.onMessageError(msg);
        ErrorMessageUtils.showError(AppSession.getDeviceManager().getErrorContext(), msg.arg1);
    }
}
