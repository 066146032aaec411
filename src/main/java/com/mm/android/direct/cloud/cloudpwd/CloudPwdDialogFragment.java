/*
 * Shows a modal dialog that asks for a device's cloud password and passes the entry to other
 * screens through EventBus. Arguments read in onCreate pick the device and decide whether the
 * forget link and the error tip are shown. A device record loaded from DeviceDao decides whether
 * the forget link can be used. CloudPwdClickListener routes button presses back to onConfirm,
 * onForget and onCancel on this class. Confirm posts the trimmed password as a CloudBaseFragment
 * event and closes the dialog. An Event carrying the IsResult marker then either closes the dialog
 * on result 112 or shows a password error.
 */
package com.mm.android.direct.cloud.cloudpwd;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cloud.helper.CloudBaseFragment;
import com.mm.android.direct.gdmssphone.baseclass.Event;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.utils.RegexInputFilter;
import com.mm.android.mobilecommon.widget.ClearEditText;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudPwdDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener,CloudPwdDialogCallback
{
    private CloudPwdClickListener clickListener;
    private ClearPasswordEditText pwdEdit;
    private TextView errorTip;
    private View confirmBtn;
    private View cancelBtn;
    private TextView forgetText;
    private ProgressBar progressBar;

    private DeviceEntity device;

    private String devSN;

    /**
     * This is set from the needDeleteForgetPwd argument; when true, the forget link is hidden.
     */
    private boolean deleteForgetPwd=false;
    /**
     * This is set from the hasInputPwd argument; when true, the error tip is visible as soon as
     * the dialog opens.
     */
    private boolean hasInputPwd=false;

    /**
     * Keeps the confirm button enabled only while the password field holds at least one character.
     * initViews starts the button disabled, so an untouched dialog cannot confirm.
     */
    private ClearEditText.TextChangeListener textChangeListener=new ClearEditText.TextChangeListener()
    {
        @Override
        public void beforeTextChanged(EditText editText, CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(EditText editText, Editable s) {
            if(s.length()==0){
                confirmBtn.setEnabled(false);
            }
            else{
                confirmBtn.setEnabled(true);
            }
        }

        @Override
        public void onTextChanged(EditText editText, CharSequence s, int start, int before, int count) {
        }
    };


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so onMessageEvent receives
        // events for the fragment's whole life.
        EventBus.getDefault().register(this);
        // initArguments also creates clickListener, so it must run before onCreateView wires the
        // buttons to it.
        initArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Taps outside the dialog do not close it, and a ColorDrawable of 0 makes the window
        // background fully transparent, so only the inflated layout shows.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        View view = inflater.inflate(R.layout.cloud_pwd_dialog_layout, null);
        // Key presses are routed to onKey, which turns the back key into a plain dismiss.
        getDialog().setOnKeyListener(this);
        initViews(view);
        return view;
    }


    @Override
    public void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Without arguments, devSN and device stay null, and the forget link is then left disabled in
     * initViews.
     */
    private void initArguments(){
        clickListener = new CloudPwdClickListener(this);
        Bundle bundle = this.getArguments();
        if (null != bundle) {
            devSN = bundle.getString("devSN");
            deleteForgetPwd=bundle.getBoolean("needDeleteForgetPwd",false);
            hasInputPwd=bundle.getBoolean("hasInputPwd",false);

            // The device lookup is scoped to the database for the user name that getUsername(3)
            // returns.
            DeviceDao devDao = DeviceDao.getInstance(getActivity(), AppSession.getUserProvider().getUsername(3));

            device = devDao.getDeviceBySN(devSN);

        }
    }



    private void initViews(View view)
    {
        pwdEdit = (ClearPasswordEditText)view.findViewById(R.id.pwd_edit);
        progressBar=(ProgressBar)view.findViewById(R.id.pwd_progressbar);

        errorTip=(TextView)view.findViewById(R.id.cloud_pwd_error_tip);
        // Error tip visibility follows hasInputPwd; onMessageEvent can later show the tip with the
        // password error text.
        if(hasInputPwd){
            errorTip.setVisibility(View.VISIBLE);
        }
        else{
            errorTip.setVisibility(View.GONE);
        }


        confirmBtn = view.findViewById(R.id.pwd_confirm_btn);
        confirmBtn.setOnClickListener(clickListener);
        // The button stays disabled until textChangeListener sees input.
        confirmBtn.setEnabled(false);
        cancelBtn=view.findViewById(R.id.pwd_cancel_btn);
        cancelBtn.setOnClickListener(clickListener);


        forgetText=(TextView)view.findViewById(R.id.cloud_pwd_forget);
        forgetText.setOnClickListener(clickListener);

        // The forget link is hidden when deleteForgetPwd is set. Separately, it is enabled at full
        // opacity only for a device whose isOnline value is the string "true"; a missing or
        // offline device gets a link that is dimmed to 0.5 and disabled.
        if(deleteForgetPwd){
            forgetText.setVisibility(View.GONE);
        }
        else{
            forgetText.setVisibility(View.VISIBLE);
        }

        if(device!=null&&"true".equals(device.getIsOnline())){
            forgetText.setEnabled(true);
            forgetText.setAlpha(1f);
        }
        else{
            forgetText.setEnabled(false);
            forgetText.setAlpha(0.5f);
        }


        pwdEdit.setCopyAble(true);
        // Input passes through a RegexInputFilter and is capped at 32 characters by LengthFilter.
        pwdEdit.setFilters(new InputFilter[]{
                new RegexInputFilter("[^a-zA-Z0-9\\!\\#\\$\\%\\(\\)\\*\\+\\,\\-\\.\\/\\<\\=\\>\\?\\@\\[\\\\\\]\\^\\_\\`\\{\\|\\}\\~]*"),
                new InputFilter.LengthFilter(32)});
        pwdEdit.setTextChangeListener(textChangeListener);


    }


    @Override
    public void onCancel()
    {
        // onMessageEvent also calls this on result 112, so the progress bar is hidden before the
        // dialog is dismissed.
        progressBar.setVisibility(View.GONE);
        dismiss();

    }

    /**
     * Sets the alpha of the host activity's window; it does nothing once the fragment is detached
     * and getActivity returns null.
     */
    public void setWindowAlpha(float f) {
        if (this.getActivity() == null) {
            return;
        } else {
            WindowManager.LayoutParams lp = this.getActivity().getWindow().getAttributes();
            lp.alpha = f;
            this.getActivity().getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onConfirm()
    {


        progressBar.setVisibility(View.VISIBLE);

        Bundle bundle=new Bundle();
        // The password is trimmed, so leading or trailing spaces are not sent. IsNewPwd is a
        // marker key whose value repeats its own name.
        bundle.putString("CloudPwd",pwdEdit.getText().toString().trim());
        bundle.putString("IsNewPwd","IsNewPwd");
        CloudBaseFragment cloudBaseFragment=new CloudBaseFragment(bundle);
        // The event is posted on the default EventBus for any subscriber of CloudBaseFragment. The
        // outcome comes back later as an Event handled in onMessageEvent.
        EventBus.getDefault().post(cloudBaseFragment);

        dismiss();
    }

    @Override
    public void onForget()
    {
        Intent intent = new Intent();
        // devSN is passed on so the forget flow can later hand it to EncryptionConfirmPwdActivity.
        intent.putExtra("devSN", devSN);
        intent.setClass(getActivity(), EncryptionForgetPwdActivity.class);
        // The forget screen is started through the host activity with request code 161.
        getActivity().startActivityForResult(intent, 161);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Restores full window opacity on every dismiss path: confirm, cancel, the back key and
        // result 112.
        setWindowAlpha(1.0F);
        super.onDismiss(dialog);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        // The back key is consumed and dismisses the dialog; every other key returns false, so
        // default handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }


        return false;
    }


    /**
     * MAIN thread mode makes EventBus deliver on the UI thread, so views can be updated directly
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event){

        Bundle bundle=event.getExtras();
        // Only events whose extras hold the value IsResult under the key IsResult count as results
        // for this dialog. All others are ignored, including events with null extras.
        if(bundle != null && "IsResult".equals(bundle.getString("IsResult"))){
            progressBar.setVisibility(View.GONE);
            int resultCode=bundle.getInt("result");
            LogHelper.d("blue","cloud result: " +resultCode,null);
            // Result 112 closes the dialog through onCancel. Any other code, for example 0, keeps
            // the dialog open and shows the password error.
            if(resultCode==112){
                onCancel();
                return;
            }
            errorTip.setVisibility(View.VISIBLE);
            errorTip.setText(R.string.login_psw_error);
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 161) {
            if (data != null) {
                String success = data.getStringExtra("success");

                if ("success".equals(success)) {
                }
            }
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

}
