package com.mm.android.direct.cloud.cloudpwd;

/**
 * Holder of the cloud record password requests of CloudPwdPresenter; the requests themselves go
 * through AppSession.getVerifyProvider().
 */
class CloudPwdRequestHelper {
}
