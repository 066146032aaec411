/*
 * Manages the list of accounts a device is shared with and the removal of one share. readIntent
 * builds the share-list loader for the device and registers this presenter as its callback.
 * loadSharedAccounts runs the loader, and onLoaded or onError then replaces or empties the cached
 * list. removeSharedAccount remembers the chosen account and starts a ShareConfigTask, whose
 * result trims that account from the cache.
 */
package com.mm.android.direct.cctv.devicemanager.presenter2;

import android.content.Intent;

import com.cloud.buss.task.ShareConfigTask;
import com.cloud.db.entity.SharedAccountEntity;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.devicemanager.contract.ShareAccountContract;
import com.mm.android.direct.cctv.devicemanager.request.ShareListApi;
import com.mm.android.direct.cctv.devicemanager.request.ShareListCallback;
import com.mm.android.direct.cctv.devicemanager.request.ShareListLoader;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareDevicePresenter2<T extends ShareAccountContract.View2, F extends ShareListApi> extends BasePresenter<T>
        implements ShareConfigTask.OnShareConfigResultListener, ShareAccountContract.Presenter, ShareListCallback<List<SharedAccountEntity>> {

    private ArrayList<SharedAccountEntity> sharedAccounts = new ArrayList<>();
    private DeviceInfo device;
    private F model;
    private SharedAccountEntity selectedAccount;

    private void initModel() {
        // Needs device and an attached view, so it runs only from readIntent after the device
        // extra is read.
        model = (F) new ShareListLoader(device.getSn(), view.get().getViewContext());
    }

    @Override
    public DeviceInfo getModel() {
        return device;
    }

    public ShareDevicePresenter2(T view) {
        super(view);
    }

    @Override
    public void readIntent(Intent intent) {
        super.readIntent(intent);
        if(intent != null){
            device = (DeviceInfo) intent.getSerializableExtra("shareDevice");
            // model exists only after this branch, so loadSharedAccounts and release need an
            // earlier readIntent with a non-null intent.
            initModel();
            model.setCallback(this);
        }
    }

    @Override
    public void removeSharedAccount(SharedAccountEntity account) {
        // Stored so that onShareConfigResult knows which account to drop.
        selectedAccount = account;
        view.get().showLoading(R.string.common_msg_wait, false);
        new ShareConfigTask(false, account.getDeviceSN(), account.getToAccount(), this, sharedAccounts)
                .execute();
    }

    @Override
    public void onError(String error) {
        view.get().hideLoading();
        view.get().showToast(error);
        // A failed load leaves the cached list empty.
        sharedAccounts.clear();
    }

    @Override
    public void onLoaded(List<SharedAccountEntity> data) {
        view.get().hideLoading();
        view.get().showSharedAccounts(data);
        // The cache is replaced rather than merged, so it mirrors the last successful load.
        sharedAccounts.clear();
        sharedAccounts.addAll(data);
    }

    @Override
    public ArrayList<SharedAccountEntity> getSharedAccounts() {
        return sharedAccounts;
    }

    @Override
    public void loadSharedAccounts() {
        view.get().showLoading(R.string.common_msg_wait, false);
        model.load();
    }

    @Override
    public void release() {
        // The callback is cleared before the loader is released, so no later result reaches
        // onLoaded or onError.
        model.clearCallback();
        model.release();
    }

    @Override
    public void onShareConfigResult(int result) {
        view.get().hideLoading();
        // On code 20000, every entry whose toAccount equals the removed one is dropped. With
        // accounts a, b and c and b removed, the cache becomes a, c and the view is redrawn with
        // it.
        if (result == 20000) {
            view.get().showToastResId(R.string.device_function_share_cancel_success);
            ArrayList<SharedAccountEntity> newlist = new ArrayList<>();
            for (SharedAccountEntity accountEntity : sharedAccounts) {
                if (!accountEntity.getToAccount().equals(selectedAccount.getToAccount())) {
                    newlist.add(accountEntity);
                }
            }
            sharedAccounts.clear();
            sharedAccounts.addAll(newlist);
            view.get().showSharedAccounts(sharedAccounts);
        } else {
            // Any other code keeps the cache as it was, shows an error toast and logs the code.
            view.get().showToastResId(R.string.device_function_share_cancel_error);
            LogHelper.d("blue", "cancel share error result" + result, null);
        }
    }

}
