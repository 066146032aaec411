/*
 * Shows a protection-password switch and a modify row, keeps the switch state in protectionType
 * and saves it through the presenter on each applyState. initData builds the rows, initListener
 * creates the presenter, and initPresenter reads the stored password, type and flag and then
 * applies the type. The switch and the modify row go through DialogActivity with a method code
 * under request 142. When no password is stored, the switch opens PasswordConfirmActivity under
 * request 140 instead. The results of both activities, and a matching IntentEvent, either call
 * applyState or reopen setup.
 */
package com.mm.android.direct.more.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.event.IntentEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.widget.tableItem.TableItem;
import com.mm.android.direct.gdmssphone.view.DialogActivity;
import com.mm.android.direct.more.contract.PasswordContract;
import com.mm.android.direct.more.e.SettingsPresenter;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PasswordSettingActivity<T extends PasswordContract.Presenter> extends
        BaseMvpActivity<T> implements View.OnClickListener,PasswordContract.View {

    /**
     * Created in initListener. initPresenter reads through it and applyState writes through it, so
     * it must exist before either runs.
     */
    protected PasswordContract.Presenter presenter;
    private TableItem enableItem, modifyItem;
    private ImageView arrowView;

    /**
     * A null value means no password is stored, and onArrowClicked then skips verification and
     * opens setup.
     */
    private String password;
    /**
     * 0 means protection is off and any other value means on; applyState mirrors it to the switch
     * and the modify row.
     */
    private int protectionType = 0;
    /**
     * Read from the presenter's boolean and passed to the verify dialog as isAes.
     */
    private boolean aesEnabled = false;

    /**
     * Selects the switch image when t is non-zero and shows the modify row only then; it also
     * saves t on every call. For example, applyState(0) deselects the switch, hides modify and
     * stores 0. It needs the views from initData.
     */
    private void applyState(int t) {

        protectionType = t;

        arrowView.setSelected(protectionType != 0);

        if (protectionType == 0) {
            enableItem.setContentBackgroundRes(R.color.white);
            modifyItem.setVisibility(View.GONE);
        } else {
            enableItem.setContentBackgroundRes(R.color.white);
            modifyItem.setVisibility(View.VISIBLE);
        }
        savePasswordType(protectionType);
    }

    private void savePasswordType(int t) {
        presenter.setIntValue(t);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.pwd_setting_step1);
    }

    @Override
    protected void initData() {
        ImageView imageView = (ImageView) findViewById(R.id.title_left_image);
        imageView.setBackgroundResource(R.drawable.title_back_btn_s);
        imageView.setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.title_center);
        textView.setText(R.string.local_cfg_pwd_protect);
        enableItem = (TableItem) findViewById(R.id.pwd_enable_layout);
        modifyItem = (TableItem) findViewById(R.id.pwd_modify_layout);
        enableItem.setTitleText(R.string.local_cfg_pwd_protect);
        modifyItem.setTitleText(R.string.remote_type_account_pwd_modify);
        enableItem.setContentBackgroundRes(R.drawable.table_first_item);
        modifyItem.setContentBackgroundRes(R.drawable.table_last_item);
        enableItem.setIconVisibility(View.GONE);
        modifyItem.setIconVisibility(View.GONE);
        enableItem.setArrowBackgroundRes(R.drawable.common_body_switch);
        // The switch image is resized to 46x29 dp with a 12 dp right margin, converted to pixels
        // by dipToPx. The cast requires the arrow's layout params to be
        // RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams arrowLayoutParams = (RelativeLayout.LayoutParams) enableItem.getArrow().getLayoutParams();
        arrowLayoutParams.width = CommonUtils3.dipToPx(getApplicationContext(), 46.0F);
        arrowLayoutParams.height = CommonUtils3.dipToPx(getApplicationContext(), 29.0F);
        arrowLayoutParams.setMargins(0, 0, CommonUtils3.dipToPx(getApplicationContext(), 12.0F), 0);
        enableItem.getArrow().setLayoutParams(arrowLayoutParams);
        arrowView = enableItem.getArrow();
        arrowView.setOnClickListener(this);
        modifyItem.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        presenter = new SettingsPresenter<>(this);
    }

    /**
     * Must run after initData and initListener, because it reads through the presenter and
     * applyState touches the views. It runs again after setup succeeds, to pick up the new
     * password and flag.
     */
    @Override
    protected void initPresenter() {
        password = presenter.getStringValue();
        protectionType = presenter.getIntValue();
        aesEnabled = presenter.getBooleanValue();
        refreshState();
    }

    protected void refreshState(){
        applyState(protectionType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from the password entry screen: success turns protection on and reloads the
        // stored values; anything else reapplies the current type unchanged.
        if (requestCode == 140) {
            if (resultCode == RESULT_OK) {
                applyState(1);
                savePasswordType(protectionType);
                initPresenter();
            } else {
                applyState(protectionType);
            }
        } else if (requestCode == 142) {
            if (resultCode == RESULT_OK) {
                // The dialog returns the method it handled: 101 turns protection on, 102 turns it
                // off and 103 continues to password setup. Any other value, including the default
                // 0, changes nothing.
                int method = data.getIntExtra("method", 0);
                switch (method) {
                    case 101:
                        applyState(1);
                        break;
                    case 102:
                        applyState(0);
                        break;
                    case 103:
                        openPasswordSetup();
                        break;
                }
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                exitPage();
                break;
            case R.id.device_arrow:
                onArrowClicked();
                break;
            case R.id.pwd_modify_layout:
                startVerifyDialog(103);
                break;
            default:
                break;
        }
    }

    // method: 101 enable, 102 disable, 103 modify the protection password
    private void startVerifyDialog(int type) {
        // Sends the stored password, a fixed type of 1, the method code and the AES flag, so the
        // dialog can check the password before the change. Its answer comes back in
        // onActivityResult under request 142.
        Intent intent = new Intent();
        intent.putExtra("password", password);
        intent.putExtra("type", 1);
        intent.putExtra("method", type);
        intent.putExtra("isAes", aesEnabled);
        intent.setClass(this, DialogActivity.class);
        startActivityForResult(intent, 142);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does the same dispatch as the 142 result, but for IntentEvents with action
     * pwd_protection_right, delivered on the main thread. Other events and actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if(event instanceof IntentEvent){
            IntentEvent intentEvent = (IntentEvent)event;
            Intent intent = intentEvent.getIntent();
            if ("pwd_protection_right".equals(intentEvent.getAction())) {
                int method = intent.getIntExtra("method", 0);
                switch (method) {
                    case 101:
                        applyState(1);
                        break;
                    case 102:
                        applyState(0);
                        break;
                    case 103:
                        openPasswordSetup();
                        break;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and closes the page like the title image, with no result set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    private void exitPage() {
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    /**
     * With no stored password the switch opens setup directly. Otherwise it asks the dialog to
     * verify enabling when protection is off (101) or disabling when it is on (102).
     */
    private void onArrowClicked() {
        if (password == null) {
            openPasswordSetup();
        } else {
            int method = protectionType == 0 ? 101 : 102;
            startVerifyDialog(method);
        }
    }

    /**
     * Starts the two-field entry screen under request 140, whose result onActivityResult handles.
     */
    private void openPasswordSetup() {
        Intent intent = new Intent();
        intent.setClass(this, PasswordConfirmActivity.class);
        startActivityForResult(intent, 140);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

}
