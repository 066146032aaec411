/*
 * Plain Serializable pair naming a device serial and the account it is shared to; both fields stay
 * null until their setters run.
 */
package com.cloud.db.entity;

import java.io.Serializable;

/** An account a cloud device is shared with. */
public class SharedAccountEntity implements Serializable {
    private String deviceSN;
    private String toAccount;

    public String getDeviceSN() { return deviceSN; }
    public void setDeviceSN(String deviceSN) { this.deviceSN = deviceSN; }
    public String getToAccount() { return toAccount; }
    public void setToAccount(String toAccount) { this.toAccount = toAccount; }
}
