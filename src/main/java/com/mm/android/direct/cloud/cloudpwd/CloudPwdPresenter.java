/*
 * Runs the verification-code requests of the forget-password flow on an IO thread and reports each
 * outcome to the caller's Handler. sendCode asks AppSession's verify provider to send a code for
 * an AccountVerification, and verifyCode asks it to check one; both pass the same 10000 value.
 * When the Handler is not null, each task posts message 1 with the provider's return value as its
 * object. The Handler, not this class, decides what the screen shows.
 */
package com.mm.android.direct.cloud.cloudpwd;

import android.content.Context;
import android.os.Handler;

import com.cloud.nosaas.base.BaseResponse;
import com.cloud.utils.JsonUtil;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.entity.account.AccountVerification;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.task.HandlerOnSubscribe;
import com.mm.android.mobilecommon.task.TaskScheduler;

import rx.functions.Action1;

public class CloudPwdPresenter
{
    private Context context;

    private TaskScheduler taskRunner;

    private CloudPwdRequestHelper requestHelper;

    private CloudPwdView view;

    private int failCount = 0;


    Action1<String> sendCodeAction = new Action1<String>() {
        @Override
        public void call(String s) {

            view.hideWaiting();

            BaseResponse baseResponse = JsonUtil.getResponseFromJson(s, BaseResponse.class);

            if (baseResponse != null && baseResponse.getResult() == 20000) {

                int count = JsonUtil.parseJSONToInt(s,"Time");
                LogHelper.d("blue","get count down : " +count,null);


                failCount = 0;

                view.showMessage(R.string.user_verify_valid_code_valid_code_sent);
                view.startCountDown(60);

            } else {
                view.showMessage(R.string.mobile_common_bec_user_valid_send_failed);
            }
        }
    };


    Action1<Integer> verifyCodeAction = new Action1<Integer>() {
        @Override
        public void call(Integer integer) {

            view.hideWaiting();
            if (integer == 20000) {
                view.goToConfirmPwd();

            } else if (integer == 40220) {
                failCount++;
                if (failCount >= 5) {
                    view.showMessage(R.string.mobile_common_bec_user_valid_is_limit);
                } else {
                    view.showMessage(R.string.mobile_common_bec_user_valid_error);
                }
            } else if (integer == 40219) {

                view.showMessage(R.string.mobile_common_bec_user_valid_is_expired);
            } else {
                view.showMessage(R.string.common_connect_failed);
            }
        }
    };



    /**
     * Each presenter creates its own TaskScheduler and CloudPwdRequestHelper; the context and view
     * are kept as given.
     */
    public CloudPwdPresenter(Context context, CloudPwdView view) {
        this.context = context;
        taskRunner = new TaskScheduler();
        requestHelper = new CloudPwdRequestHelper();
        this.view = view;
    }


    public void sendCode(final AccountVerification verification, final Handler handler) {

        // execute runs on the IO thread chosen by runOnIo, and the Handler delivers the message on
        // its own Looper's thread.
        HandlerOnSubscribe onTask = new HandlerOnSubscribe(handler) {
            @Override
            public void execute() throws ErrorInfo {
                // The boolean result travels as msg.obj with what set to 1; with a null handler
                // the result is discarded.
                boolean result = AppSession.getVerifyProvider().sendValidCode(verification, 10000);
                if (handler != null) {
                    handler.obtainMessage(1, result).sendToTarget();
                }
            }
        };
        taskRunner.runOnIo(onTask);
    }

    public void verifyCode(final AccountVerification verification, final Handler handler) {

        HandlerOnSubscribe onTask = new HandlerOnSubscribe(handler) {
            @Override
            public void execute() throws ErrorInfo {
                // Unlike sendCode, the object sent here is the provider's String reply, and what
                // is still 1 whatever that reply contains.
                String result= AppSession.getVerifyProvider().checkValidCode(verification,10000);

                if (handler != null) {
                    handler.obtainMessage(1, result).sendToTarget();
                }
            }
        };
        taskRunner.runOnIo(onTask);
    }

}
