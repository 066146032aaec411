/*
 * Collects the RTSP url, the encryption key and the audio format through setters and writes them
 * as the JSON text, with type "rtsp", that the native talker is made from. Unset numbers go out as
 * 0 and an unset encrypt goes out as false.
 */
package com.mm.audiotalk.target;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A talk over an RTSP url, possibly encrypted with a pre-shared key.
 */
public class RTSPTalkTarget implements ITalkTarget {
    private boolean encrypt;
    private String psk;
    private String url;
    private int sampleRate;
    private int sampleDepth;
    private int encodeType;
    private int packType;

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public void setPsk(String psk) {
        this.psk = psk;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setSampleDepth(int sampleDepth) {
        this.sampleDepth = sampleDepth;
    }

    public void setEncodeType(int encodeType) {
        this.encodeType = encodeType;
    }

    public void setPackType(int packType) {
        this.packType = packType;
    }

    @Override
    public String toJsonString() {
        try {
            // A null psk is written as "" so that key is always present; a null url passed to put
            // leaves "url" out of the object instead.
            return new JSONObject().put("type", "rtsp").put("url", url).put("encrypt", encrypt)
                    .put("psk", psk == null ? "" : psk).put("sampleRate", sampleRate).put("sampleDepth", sampleDepth)
                    .put("encodeType", encodeType).put("packType", packType).toString();
        } catch (JSONException e) {
            // The put calls declare the checked JSONException; it is rethrown unchecked so
            // toJsonString matches the interface.
            throw new IllegalStateException(e);
        }
    }
}
