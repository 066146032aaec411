/*
 * Shares a device with one account, or removes that share, through the Easy4Ip component API. It
 * also keeps the device's hasAccounts flag in the local database in step with the outcome. The
 * request body always holds a single account entry built from mToAccount. The parsed result code
 * is passed to the listener unchanged.
 */
package com.cloud.buss.task;

import android.os.AsyncTask;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.db.entity.SharedAccountEntity;
import com.cloud.utils.JsonUtil;
import com.mm.android.session.AppSession;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.ArrayList;
import java.util.List;

public class ShareConfigTask extends AsyncTask<Integer, Integer, Integer> {
    private boolean mIsShare; // 共享？取消共享？
    private String  mDeviceSN;
    private String  mToAccount;
    /**
     * This is only read when unsharing, and it must be non-null in that case.
     */
    private List<SharedAccountEntity> mSharedAccountEntites;

    private OnShareConfigResultListener mListener;
    public ShareConfigTask(boolean isShare, String deviceSN, String toAccount, OnShareConfigResultListener listener,
                           List<SharedAccountEntity> sharedAccountEntites){
        mListener   = listener;
        mIsShare    = isShare;
        mDeviceSN   = deviceSN;
        mToAccount  = toAccount;
        mSharedAccountEntites  = sharedAccountEntites;
    }

    @Override
    protected Integer doInBackground(Integer... integers) {
        List<SharedAccountEntity> sharedAccountEntities = new ArrayList<>();
        SharedAccountEntity sharedAccountEntity = new SharedAccountEntity();
        sharedAccountEntity.setToAccount(mToAccount);
        sharedAccountEntities.add(sharedAccountEntity);

        String jsonString = JsonUtil.devSharedToJSON(sharedAccountEntities).toString();
        // It starts at 1 but is always replaced by the parsed result of one of the two calls.
        int retValue = 1;
        // The DAO is chosen by the session context and the name returned by getUsername(3).
        DeviceDao deviceDao = DeviceDao.getInstance(AppSession.getInstance().getContext(), AppSession.getLoginManager().getUsername(3));

        DeviceEntity deviceEntity = deviceDao.getDeviceBySN(mDeviceSN);

        if (mIsShare){
            retValue = JsonUtil.parseJSONToResult(Easy4IpComponentApi.instance().DeviceShare(mDeviceSN, jsonString));
            
            // The flag changes only when the result equals 20000, and only from 0 to 1, so
            // repeated shares write nothing.
            if (retValue == 20000){
                SharedAccountEntity temAccountEntity = new SharedAccountEntity();
                temAccountEntity.setDeviceSN(mDeviceSN);
                temAccountEntity.setToAccount(mToAccount);

                if (deviceEntity.getHasAccounts() == 0){
                    deviceEntity.setHasAccounts(1);
                    deviceDao.updateDevice(deviceEntity);
                }
            }
        }else{
            retValue = JsonUtil.parseJSONToResult(Easy4IpComponentApi.instance().DeviceUnShare(mDeviceSN, jsonString));
            if (retValue == 20000){
                // The flag returns to 0 only when the caller's list holds exactly one entry and
                // that entry belongs to this device. The account name in that entry is not
                // compared with mToAccount.
                if (mSharedAccountEntites.size() == 1 && mSharedAccountEntites.get(0).getDeviceSN().equals(mDeviceSN)){
                    deviceEntity.setHasAccounts(0);
                    deviceDao.updateDevice(deviceEntity);
                }
            }
        }
        return  retValue;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        if (mListener != null){
            mListener.onShareConfigResult(integer);
        }
    }

    /**
     * 共享请求回复
     */
    public interface OnShareConfigResultListener{

        /**
         * @param result 共享或取消共享的结果
         */
        void onShareConfigResult(int result);
    }
}
