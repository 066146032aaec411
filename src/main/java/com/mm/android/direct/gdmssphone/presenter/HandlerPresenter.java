/*
 * Presenter whose calls either delegate directly to a data model or defer a view callback by 200
 * ms on a handler. The constructor builds the model first and the handler second, both after
 * super(view) has set viewRef. All three schedule methods share that handler, and each posted task
 * reads viewRef only when it runs, not when it is posted.
 */
package com.mm.android.direct.gdmssphone.presenter;

import android.content.Intent;
import android.os.Message;

import com.mm.android.direct.gdmssphone.contract.CountryContract2;
import com.mm.android.direct.gdmssphone.data.DataStore;
import com.mm.android.direct.gdmssphone.data.LocalDataStore;
import com.mm.android.mobilecommon.base.handler.BaseHandler;

public class HandlerPresenter<T extends CountryContract2.DelayedView, F extends DataStore> extends
        com.mm.android.mobilecommon.mvp.BasePresenter<T> implements CountryContract2.DelayedContract {
    protected F model;
    protected BaseHandler handler;

    public HandlerPresenter(T view) {
        super(view);
        createModelImpl();
        createHandler();
    }

    @Override
    public String resolveText(String value) {
        return model.stripPunctuation(value);
    }

    @Override
    public void scheduleSync() {
        // viewRef.get() is called when the task fires, 200 ms after posting, not at scheduling
        // time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewRef.get().sync();
            }
        }, 200L);
    }

    @Override
    public void putInt(String key, int value) {
        model.saveMessage(key, value);
    }

    @Override
    public void putInts(String key, int intValue, int intValue1) {
        model.updateSetting(key, intValue, intValue1);
    }

    @Override
    public void putString(String key, String value) {
        model.updateMessage(key, value);
    }

    @Override
    public boolean isEnabled(int value, String device) {
        return model.hasChannel(value, device);
    }

    @Override
    public void scheduleReload() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewRef.get().reload();
            }
        }, 200L);

    }

    @Override
    public void scheduleIntent(final Intent i) {
        // i is final so the anonymous Runnable can capture it; the same Intent object reaches
        // handleIntent after the delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewRef.get().handleIntent(i);
            }
        }, 200L);

    }

    @Override
    public boolean hasOption(String key) {
        return model.isValidInput(key);
    }

    protected void createModelImpl() {
        // Unchecked cast: the default model is always a LocalDataStore whatever F is, so a
        // subclass needing another store overrides this method.
        model = (F) new LocalDataStore(viewRef.get().getViewContext());
    }

    @Override
    public boolean hasFlag(String key) {
        return model.hasMessage(key);
    }

    protected void createHandler() {
        // Messages are ignored; in this class the handler only receives Runnables through
        // postDelayed.
        handler = new BaseHandler(viewRef) {
            @Override
            protected void onHandleMessage(Message msg) {

            }
        };
    }

    @Override
    public boolean isLocked(String s) {
        return model.isNameAvailable(s);
    }

    @Override
    public String readString(String s) throws Exception {
        return model.encrypt(s);
    }



}
