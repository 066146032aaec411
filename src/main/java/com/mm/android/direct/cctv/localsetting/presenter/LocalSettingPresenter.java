/*
 * Passes every setting get and set straight through to a SettingStore, with no caching or
 * validation, so the view always reads back whatever the store returns. The store is created
 * during construction by initStore. Each interface method therefore works as soon as the
 * constructor returns.
 */
package com.mm.android.direct.cctv.localsetting.presenter;

import com.mm.android.direct.cctv.localsetting.contract.LocalSettingContract;
import com.mm.android.direct.cctv.localsetting.model.SettingStore;
import com.mm.android.direct.cctv.localsetting.model.SettingStoreImpl;
import com.mm.android.mobilecommon.mvp.BasePresenter;

public class LocalSettingPresenter<A extends LocalSettingContract.IView, B extends SettingStore> 
extends BasePresenter<A> implements LocalSettingContract.IPresenter{
    /**
     * Set once by initStore during construction and null before that.
     */
    B store;

    public LocalSettingPresenter(A view) {
        super(view);
        initStore();
    }

    @Override
    public int getPtz() {
        return store.getPtz();
    }

    @Override
    public void setPtz(int ptz) {
        store.setPtz(ptz);
    }

    @Override
    public void setHardDecoding(boolean b) {
        store.setHardDecoding(b);
    }

    @Override
    public int getCaptureMode() {
        return store.getCaptureMode();
    }

    @Override
    public void setCaptureMode(int captureMode) {
        store.setCaptureMode(captureMode);
        
    }

    @Override
    public int getPushTime() {
        return store.getPushTime();
    }

    @Override
    public void setPushTime(int pushTime) {
        store.setPushTime(pushTime);
        
    }

    @Override
    public int getPreplaybackTime() {
        return store.getPreplaybackTime();
    }

    @Override
    public void setPreplaybackTime(int prePlaybackTime) {
        store.setPreplaybackTime(prePlaybackTime);
    }

    @Override
    public void setDenoise(int denoise) {
        store.setDenoise(denoise);
    }

    @Override
    public boolean isHardDecoding() {
        return store.isHardDecoding();
    }

    @Override
    public int getDenoise() {
        return store.getDenoise();
    }

    /**
     * Called from the constructor, so an override runs before any subclass field initializers. The
     * default builds SettingStoreImpl from the view's context. That means the view must already be
     * able to supply a context when this presenter is constructed, as LocalSettingFragment does in
     * initPresenter.
     */
    protected void initStore() {
        store = (B) new SettingStoreImpl(view.get().getViewContext());
    }


}
