/*
 * Loads the accounts a user has shared devices with and delivers them to a callback. load posts
 * the GetDeviceShare call to a BackgroundHandler and parses the reply into SharedAccountEntity
 * items. It then posts either onLoaded or onError through handler, which belongs to the thread
 * that built the loader. clearCallback stops later delivery, and release calls cancelAll on the
 * BackgroundHandler.
 */
package com.mm.android.direct.cctv.devicemanager.request;

import android.content.Context;
import android.os.Handler;

import com.cloud.db.entity.SharedAccountEntity;
import com.cloud.utils.JsonUtil;
import com.mm.android.direct.commonmodule.handler.BackgroundHandler;
import com.mm.android.direct.qseeplus.R;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.LinkedList;
import java.util.List;

public class ShareListLoader implements ShareListApi<List<SharedAccountEntity>> {
    String account;
    Context context;
    BackgroundHandler manager = BackgroundHandler.create();
    /**
     * Created with the loader, so callbacks run on the Looper of the thread that constructed it
     * rather than on the background one.
     */
    Handler handler = new Handler();
    ShareListCallback<List<SharedAccountEntity>> callback;

    public ShareListLoader(String account,Context context) {
        this.account = account;
        this.context = context;
    }

    @Override
    public void load(){
        manager.post(new Runnable() {
            @Override
            public void run() {
                String result = Easy4IpComponentApi.instance().GetDeviceShare(account);
                handleShareResponse(result);
            }
        });
    }

    @Override
    public void setCallback(ShareListCallback<List<SharedAccountEntity>> callback){
        this.callback = callback;
    }
    @Override
    public void clearCallback(){
        this.callback = null;
    }

    private void handleShareResponse(String resultMsg) {
        LinkedList<SharedAccountEntity> sharedList = new LinkedList<SharedAccountEntity>();
        // Fills sharedList and returns the code. Any code other than 20000 reports failure and
        // discards whatever was parsed.
        int resultCode = JsonUtil.parseSharedAccounts(resultMsg, account, sharedList);
        if (resultCode != 20000) {
            postFailure();
            return;
        }
        postSharedAccounts(sharedList);
    }

    private void postSharedAccounts(final List<SharedAccountEntity> accounts) {
        handler.post(new Runnable() {
            @Override public void run() {
                // Checked when the posted runnable runs, so clearing the callback after load still
                // suppresses a pending result.
                if(callback!=null){
                    callback.onLoaded(accounts);
                }
            }
        });
    }
    private void postFailure() {
        // The message text is read from the loader's context before posting, on the side that
        // handled the response.
        final String message = context.getString(R.string.device_function_share_list_fail);
        handler.post(new Runnable() {
            @Override public void run() {
                if(callback!=null){
                    callback.onError(message);
                }
            }
        });
    }
    @Override
    public void release(){
        manager.cancelAll();
    }
}
