/*
 * Callback receiving a result code and the password-rule output from the network SDK.
 */
package com.mm.logic.login.access;

import com.company.NetSDK.NET_OUT_PWD_SPECI;

public interface PwdSpecificationCallback {
    void onPwdSpecification(int result, NET_OUT_PWD_SPECI info);
}
