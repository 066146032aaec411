/*
 * Hosts the account cancellation screens. On first creation it puts the cancellation fragment in
 * the R.id.comment container. It finishes when the user change screen started with request code 33
 * returns RESULT_OK, or when an accountCancelFailAndRestart event arrives on the main thread. Back
 * pops fragments while more than one entry is stacked and finishes otherwise.
 */
package com.mm.android.usermodule.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.usermodule.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountCancellationActivity extends BaseFragmentActivity {
	
	private void addCancellationFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add( R.id.comment, AccountCancellationFragment.newInstance());
		// The first fragment counts as one back stack entry, so with only it present onBackPressed
		// finishes instead of popping to an empty container.
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 33 is the request code of the user change screen started by the fragment
		if (requestCode == 33 && resultCode == Activity.RESULT_OK) {
			finish();
			return;
		}
	}

	@Override
	public void onBackPressed() {
		// For example, after the failure fragment replaces the first one the count is 2, so back
		// returns to the cancellation screen.
		if(getSupportFragmentManager().getBackStackEntryCount() > 1){
			getSupportFragmentManager().popBackStack();
		}else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_module_activity_account_cancellation);
		// On recreation the fragment manager restores the fragment it already holds, and adding it
		// again here would stack a duplicate.
		if (null == savedInstanceState) {
			addCancellationFragment();
		}
	}
	
	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BaseEvent event) {
		super.onMessageEvent(event);
		if (event != null && event.getCode() != null) {
			String what = event.getCode();
			if ("accountCancelFailAndRestart".equalsIgnoreCase(what)) {
				finish();
			}
		}
	}
}
