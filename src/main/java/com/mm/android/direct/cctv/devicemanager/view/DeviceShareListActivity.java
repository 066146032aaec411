/*
 * Lists the accounts a device is shared with and shows their count out of 6. From here the user
 * can cancel a share or open DeviceAddShareActivity to add one. The list reloads from the
 * presenter on every onResume, so returning from the add screen refreshes it, and the results
 * arrive through showSharedAccounts. Leaving by the title back button or the Back key returns the
 * current count to the caller under "CurrentShareNum".
 */
package com.mm.android.direct.cctv.devicemanager.view;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.db.entity.SharedAccountEntity;
import com.mm.android.direct.cctv.devicemanager.adapter.ShareAccountAdapter;
import com.mm.android.direct.cctv.devicemanager.contract.ShareAccountContract;
import com.mm.android.direct.cctv.devicemanager.presenter2.ShareDevicePresenter2;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.mobilecommon.mvp.BaseMvpActivity;

import java.util.List;

public class DeviceShareListActivity<T extends ShareAccountContract.Presenter> extends BaseMvpActivity<T> implements View.OnClickListener, ShareAccountAdapter.ShareAccountCancelListener, ShareAccountContract.View2 {

    private TextView sharedUserCount;
    private ListView shareList;
    private ShareAccountAdapter shareAdapter;

    @Override
    protected void initView() {

        setContentView(R.layout.device_function_share_list);
    }

    @Override
    protected void initData() {

        TextView center = (TextView) findViewById(R.id.title_center);
        center.setText(R.string.device_function_share);
        ImageView left = (ImageView) findViewById(R.id.title_left_image);
        left.setBackgroundResource(R.drawable.title_btn_back);
        left.setOnClickListener(this);
        ImageView right = (ImageView) findViewById(R.id.title_right_image);
        right.setBackgroundResource(R.drawable.title_add_btn);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);

        sharedUserCount = (TextView) findViewById(R.id.share_shared_user);
        shareList = (ListView) findViewById(R.id.share_list);
    }

    @Override
    protected void initListener() {

        presenter = (T) new ShareDevicePresenter2<>(this);
    }

    @Override
    protected void initPresenter() {
        presenter.handleIntent(getIntent());

        // This activity is passed as the cancel listener, so a row's cancel action lands in
        // onCancel.
        shareAdapter = new ShareAccountAdapter(this, R.layout.device_function_share_list_item, this);
    }

    @Override
    public void showSharedAccounts(List<SharedAccountEntity> accountList) {

        shareAdapter.setItems(accountList);
        shareList.setAdapter(shareAdapter);
        // The header reads, for example, "(2/6)" for two accounts; the 6 is fixed text here.
        sharedUserCount.setText(getString(R.string.device_function_shared_user) + "(" + accountList.size() + "/6)");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title_left_image:
                finishWithShareCount();
                break;
            case R.id.title_right_image:
                Intent intent = new Intent(this, DeviceAddShareActivity.class);
                // Passes the device serial and the current shared accounts, so the add screen
                // knows which device it is for and who already has it.
                intent.putExtra("deviceSN",presenter.getModel().getSn());
                intent.putExtra("shareUsers", presenter.getSharedAccounts());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCancel(final SharedAccountEntity account) {
        // setCancelable(false) forces a choice. Only confirm removes the account; cancel does
        // nothing further.
        new CommonAlertDialog.Builder(this).setMessage(R.string.device_function_cancel_share_tips).setCancelable(false)
                .setConfirmButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int i) {
                        presenter.removeSharedAccount(account);
                    }
                }).setCancelButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener() {
            @Override
            public void onClick(CommonAlertDialog dialog, int i) {

            }
        }).show();
    }

    /**
     * The count comes from the adapter's items, that is, from the last showSharedAccounts call,
     * and it is returned with RESULT_CANCELED.
     */
    protected void finishWithShareCount() {
        Intent intent = new Intent();
        intent.putExtra("CurrentShareNum", shareAdapter.getData().size());
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume, rather than once at start, keeps the list current after the
        // add screen returns.
        presenter.loadSharedAccounts();
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter before the base class teardown.
        presenter.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithShareCount();
            // Returns true so the default Back handling does not also run after
            // finishWithShareCount.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
