/*
 * Carries one account verification request: the channel (phone or email), the account action it
 * serves, the target account and the codes attached to it. The two static factories set channel,
 * action and account in one call. The remaining fields are filled later through setters.
 */
package com.mm.android.mobilecommon.entity.account;

import com.mm.android.mobilecommon.entity.BaseEntity;

public class AccountVerification extends BaseEntity {
    public enum VerifyType {
        /**
         * Each constant carries its lowercase text in code.
         */
        Email("email"),
        Phone("phone");
        public String code;

        VerifyType(String code) {
            this.code = code;
        }
    }

    public enum AccountAction {
        Register,
        ChangeAccount,
        BindAccount,
        UnBindAccount,
        ResetPassword,
        ThransferDevices,
        CloudStorage,
        AccountCancellation,
        ExportAccountInfo;
    }

    public enum ThirdPartyType {
        Weixin("weixin"),
        Facebook("facebook");

        public String code;

        ThirdPartyType(String code) {
            this.code = code;
        }
    }

    private VerifyType verifyType;
    private AccountAction action;
    private String code;
    /**
     * Starts as an empty string, so getAccount returns "" rather than null unless a setter stores
     * null.
     */
    private String account="";
    private String phone;
    private String email;
    private String validCode;

    /**
     * Puts the phone number in account, not in the phone field; getPhone stays null unless
     * setPhone is called.
     */
    public static AccountVerification createPhoneVerification(String phone, AccountAction action) {
        AccountVerification ret = new AccountVerification();
        ret.setVerifyType(VerifyType.Phone);
        ret.setAction(action);
        ret.setAccount(phone);
        return ret;
    }

    /**
     * Likewise the email goes to account only; getEmail stays null until setEmail is called.
     */
    public static AccountVerification createEmailVerification(String email, AccountAction action) {
        AccountVerification ret = new AccountVerification();
        ret.setVerifyType(VerifyType.Email);
        ret.setAction(action);
        ret.setAccount(email);
        return ret;
    }

    public void setVerifyType(VerifyType verifyType) {
        this.verifyType = verifyType;
    }

    public void setAction(AccountAction action) {
        this.action = action;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Returns the value given to setCode, or null if it was never set.
     */
    public String getTitle() {
        return this.code;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public VerifyType getVerifyType() {
        return this.verifyType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public AccountAction getAction() {
        return action;
    }

    /** The verification code the user typed for this account and action. */
    public void setValidCode(String validCode) {
        this.validCode = validCode;
    }

    public String getValidCode() {
        return validCode;
    }
}
