/*
 * Drives the steps of cancelling an account. Tapping apply asks the account provider whether the
 * account can be cancelled. If any binding or open platform link is reported, a failure fragment
 * takes over; otherwise a dialog names the formatted email address. Confirming sends a
 * verification code and, on success, opens the user change screen with request code 33, whose
 * result the hosting activity handles. Each reply first dismisses the progress view shown before
 * its request.
 */
package com.mm.android.usermodule.account;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mm.android.session.AppSession;
import com.mm.android.mobilecommon.error.ErrorMessageHelper;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.account.AccountVerification;
import com.mm.android.mobilecommon.entity.account.CancellationInfo;
import com.mm.android.mobilecommon.entity.account.DeviceInfo;
import com.mm.android.mobilecommon.utils.AccountUtils;
import com.mm.android.mobilecommon.utils.AppLogger;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.bind.UserChangeActivity;
import com.mm.android.usermodule.status.StatusCodes;
import com.mm.android.usermodule.messaging.MessageHandler;

public class AccountCancellationFragment extends BaseFragment {

	private Button applyButton;
	private CommonTitle titleBar;

	/**
	 * The arguments bundle is empty, and nothing in this fragment reads it.
	 */
	public static  AccountCancellationFragment newInstance() {
		AccountCancellationFragment accountCancellationFragment = new AccountCancellationFragment();
		Bundle argument = new Bundle();
		accountCancellationFragment.setArguments(argument);
		return accountCancellationFragment;
	}
	
	private void initViews(View view) {
		initTitle(view);

		applyButton = (Button) view.findViewById(R.id.user_module_cancellation_apply);
		applyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkCancellation();
			}
		});
	}

	/**
	 * Called only after a successful check (what 1, arg1 0). A null info is logged and dropped,
	 * which leaves the user on this screen with no message.
	 */
	private void handleCheckResult(CancellationInfo info) {
    	if (null == info) {
			AppLogger.log("32752","handleCheckCancellationResult - > info == null");
			return;
		}
		
		AppLogger.log("32752","handleCheckCancellationResult - > " + info.toString());
		// Any remaining binding or open platform link blocks the cancellation
		if (info.isBind() || info.isBindOther() || info.isOpenPlatform()) {
			// The first flag merges both binding kinds, so isBind false, isBindOther true and
			// isOpenPlatform false gives (true, false).
			showCancellationFailed(info.isBind()  || info.isBindOther(), info.isOpenPlatform());
			return;
		}
	    
		// Reached only when all three flags are false.
		showSendCodeDialog();
	}

	/**
	 * verification and changeId pass unchanged to UserChangeActivity with request code 33, which
	 * AccountCancellationActivity.onActivityResult matches in order to finish.
	 */
	private void startCancellation(AccountVerification verification, final int changeId) {

		showProgressView(R.layout.user_module_common_progressdialog_layout);

		AppSession.getAccountProvider().sendValidCode(verification, new MessageHandler() {
			@Override
			public void onHandleMessage(Message msg) {
				dismissProgressDialog();
				// A what of 1 means the code was sent; any other value is read as an ErrorInfo in
				// obj.
				if (msg.what == 1) {
					UserChangeActivity.startUserChangeWithParameter(getActivity(), changeId, verification, 33);
				} else {
					ErrorInfo errorInfo = (ErrorInfo) msg.obj;
					showToastText(ErrorMessageHelper.getErrorMessage(errorInfo,getActivity()) );
				}
			}

		});

	}

	private void showCancellationFailed(boolean bBind, boolean bOpenPlatform) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Unlike the activity's add, this is a replace, and with addToBackStack it makes two
		// entries, so back returns here instead of finishing.
		ft.replace( R.id.comment, CancellationFailedFragment.newInstance(bBind, bOpenPlatform));
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	private void checkCancellation() {
		showProgressView(R.layout.user_module_progress_dialog);
		AppSession.getAccountProvider().checkAccountCancellation(new MessageHandler() {
			@Override
			public void onHandleMessage(Message msg) {
				dismissProgressDialog();
				// Success needs what 1 and arg1 0 together. Any other reply without an ErrorInfo
				// in obj closes the progress view and shows nothing.
				if (msg.what == 1 && msg.arg1 == 0) {
					handleCheckResult((CancellationInfo) msg.obj);
				} else if (msg.obj instanceof ErrorInfo) {
					// The reply can arrive after the fragment is detached, when there is no
					// activity to build the message from.
					if(getActivity() == null){
						return;
					}
					ErrorInfo errorInfo = (ErrorInfo) msg.obj;
					showToastText(ErrorMessageHelper.getErrorMessage(errorInfo,getActivity()));
				}
			}
		});
	}

	
	private void initTitle(View view) {
		titleBar = (CommonTitle) view.findViewById(R.id.title);
		titleBar.initView(R.drawable.user_module_title_back, 0, R.string.user_account_cancellation);
		titleBar.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
			@Override
			public void onTitleClick(int id) {
				if (id == CommonTitle.ID_LEFT) {
					// Uses the same rule as the activity's onBackPressed, so the title arrow and
					// the system back key behave alike.
					if(getFragmentManager().getBackStackEntryCount() > 1){
						getFragmentManager().popBackStack();
					}else {
						getActivity().finish();
					}
				}
			}
		});
	}
	
	private void showSendCodeDialog() {
		// The check reply can come back after detachment, and without an activity there is nothing
		// to show the dialog on.
		if(getActivity() == null){
			return;
		}
		final DeviceInfo info = AppSession.getAccountProvider().getUserInfo();
		String strMsg = getResources().getString(R.string.user_account_valid_code_sent_to_email_address,AccountUtils.formatAccount(info.getAddress()) );
		final AccountVerification verification = AccountVerification.createEmailVerification(info.getAddress(),
				AccountVerification.AccountAction.AccountCancellation);
		// Differs from the export screen's value only in the second argument: 8 here, 7 there.
		final int changeId = StatusCodes.sum(1073741824, 8);
		new LCAlertDialog.Builder(getActivity()).setMessage(strMsg)
				.setCancelButton(R.string.mobile_common_cancel, null)
				.setConfirmButton(R.string.mobile_common_confirm,
						new LCAlertDialog.OnClickListener() {
							@Override
							public void onClick(LCAlertDialog dialog, int which, boolean isChecked) {
								startCancellation(verification, changeId);
							}
						}).create().show(getActivity().getSupportFragmentManager(), null);
	}
	

	@Override
	@Nullable
	public View onCreateView(
			 LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_module_fragment_account_cancellation,container,false);
		initViews(view);
		return  view;
	}
}
