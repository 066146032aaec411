/*
 * Callback that receives the integer result of initializing access to a device.
 */
package com.mm.logic.login.access;

public interface AccessInitCallback {
    public void onInitResult(int result);
}
