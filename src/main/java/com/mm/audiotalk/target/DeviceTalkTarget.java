/*
 * Collects how to reach a device through setters and writes it as the JSON text, with type
 * "device", that NativeAudioTalker.createAudioTalker is made from. A setter that is never called
 * leaves its field at 0 or false, and that value is still written.
 */
package com.mm.audiotalk.target;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A talk with a device over its login handle, directly or forwarded to one of its channels.
 */
public class DeviceTalkTarget implements ITalkTarget {
    private long loginHandle;
    private boolean autoDecideParam;
    private int packType;
    private boolean talkWithChannel;
    private int talkChannel;

    public void setLoginHandle(long loginHandle) {
        this.loginHandle = loginHandle;
    }

    public void setAutoDecideParam(boolean autoDecideParam) {
        this.autoDecideParam = autoDecideParam;
    }

    public void setPackType(int packType) {
        this.packType = packType;
    }

    public void setTalkWithChannel(boolean talkWithChannel) {
        this.talkWithChannel = talkWithChannel;
    }

    public void setTalkChannel(int talkChannel) {
        this.talkChannel = talkChannel;
    }

    @Override
    public String toJsonString() {
        try {
            return new JSONObject().put("type", "device").put("loginHandle", loginHandle)
                    .put("autoDecideParam", autoDecideParam).put("packType", packType)
                    .put("talkWithChannel", talkWithChannel).put("talkChannel", talkChannel).toString();
        } catch (JSONException e) {
            // The put calls declare the checked JSONException; rethrowing it unchecked lets
            // toJsonString keep the interface signature.
            throw new IllegalStateException(e);
        }
    }
}
