/*
 * Base class for provider reply handlers. On an error message it shows a toast using the
 * application context, so no activity is needed.
 */
package com.mm.android.usermodule.messaging;

import android.os.Message;

import com.mm.android.session.AppSession;
import com.mm.android.mobilecommon.base.BaseHandler;
import com.mm.android.mobilecommon.utils.ToastUtils;

public abstract class MessageHandler extends BaseHandler {
	
	@Override
	public void onMessageError(Message msg){
		super.onMessageError(msg);
		// arg1 carries the error code to show
		ToastUtils.showToast(AppSession.getAppProvider().getAppContext(), msg.arg1);
	}

}
