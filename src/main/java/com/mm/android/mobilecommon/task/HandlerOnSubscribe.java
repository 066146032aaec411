/*
 * Runs a subclass's execute() as the body of an RxJava subscription. Any exception it throws
 * becomes a message with what 2, posted to a Handler that is held only weakly.
 */
package com.mm.android.mobilecommon.task;

import android.os.Handler;
import android.os.Message;

import com.mm.android.mobilecommon.exception.ErrorInfo;

import java.lang.ref.WeakReference;

import rx.Observable;

public abstract class HandlerOnSubscribe implements Observable.OnSubscribe {
    /**
     * The weak reference lets the handler and its owner be collected while the task still runs;
     * getHandler then returns null and the error message is dropped.
     */
    private WeakReference<Handler> handlerRef;

    public HandlerOnSubscribe(Handler handler){
        handlerRef = new WeakReference<Handler>(handler);
    }

    public Handler getHandler(){
        return handlerRef.get();
    }

    @Override
    public void call(Object o) {
        try {
            execute();
        } catch (ErrorInfo errorInfo) {
            Handler handler = getHandler();
            if (null == handler) {
                return;
            }
            // arg1 and arg2 carry the error and sub-error codes, and obj carries the ErrorInfo
            // itself.
            Message message = handler.obtainMessage(2, errorInfo.errorCode, errorInfo.subErrorCode, errorInfo);
            message.sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            Handler handler = getHandler();
            if (null == handler) {
                return;
            }
            // Any other exception has its stack trace printed and is then reported with codes 1
            // and 1 and a new ErrorInfo.
            Message message = handler.obtainMessage(2, 1, 1, new ErrorInfo());
            message.sendToTarget();
        }
    }

    public abstract void execute() throws ErrorInfo;
}
