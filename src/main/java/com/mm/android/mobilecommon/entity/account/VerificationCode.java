/*
 * Holds an image verification code as received: its id, the image and an expiry value, with
 * toString printing all three on separate lines.
 */
package com.mm.android.mobilecommon.entity.account;

import com.mm.android.mobilecommon.entity.BaseEntity;

/**
 * 图形验证码
 */
public class VerificationCode extends BaseEntity {
    private String codeId;
    private String image;
    private int expiredTime;

    public void setExpiredTime(int expiredTime) {
        this.expiredTime = expiredTime;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public String getTitle() {
        return this.codeId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    @Override
    public String toString() {
        // The output looks like "codeId == x", "image == y", "expiredTime == n", one per line with
        // no trailing newline.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("codeId == ").append(codeId).append("\n");
        stringBuffer.append("image == ").append(image).append("\n");
        stringBuffer.append("expiredTime == ").append(expiredTime);
        return stringBuffer.toString();
    }
}
