/*
 * A Handler base that drops every message once cancel has been called and passes the rest to
 * onHandleMessage. For a message with what == 2, arg1 is checked by ErrorHelper.shouldHandleError.
 * If it accepts, the message goes only to onMessageError; otherwise it is logged and still reaches
 * onHandleMessage.
 */
package com.mm.android.mobilecommon.base;

import android.os.Handler;
import android.os.Message;

import com.mm.android.mobilecommon.utils.AppLogger;
import com.mm.android.mobilecommon.utils.ErrorHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseHandler extends Handler {

    /**
     * An AtomicBoolean, so a cancel made from another thread is seen by handleMessage on the
     * looper thread.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);

    public abstract void onHandleMessage(Message msg);

    public void onMessageError(Message msg) {
    }

    public void cancel() {
        cancelled.set(true);
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (cancelled.get()) {
            return;
        }

        // what == 2 marks an error message
        if (msg.what == 2) {
            AppLogger.log("LeChange.BaseHandler", "base hander throw exception. what =" + msg.what);
            if (ErrorHelper.shouldHandleError(msg.arg1)) {
                onMessageError(msg);
                return;
            }
        }

        onHandleMessage(msg);
    }
}
