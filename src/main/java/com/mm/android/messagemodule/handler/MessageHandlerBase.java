package com.mm.android.messagemodule.handler;

import android.os.Message;

import com.mm.android.session.AppSession;
import com.mm.android.mobilecommon.base.BaseHandler;
import com.mm.android.mobilecommon.utils.ToastUtils;

public abstract class MessageHandlerBase extends BaseHandler {
    @Override
    public void onHandleMessage(Message msg) {
        onMessageResult(msg);
    }

    /**
     * The result of the request, for handlers that take it under this name.
     */
    public void onMessageResult(Message msg) {
    }

    @Override
    public void onMessageError(Message msg) {
        super.onMessageError(msg);
        ToastUtils.show(AppSession.getUserState().getContext(), msg.arg1);
    }
}
