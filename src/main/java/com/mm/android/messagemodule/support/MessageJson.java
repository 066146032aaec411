/*
 * Wraps one parsed message JSONObject and reads its fields, choosing key names and parsing by the
 * API version read from AppSession settings; version 1 is the newer layout. Instances come only
 * from Builder, which parses the text and hands the object to the private constructor. String
 * getters use optString, so absent keys give empty strings.
 */
package com.mm.android.messagemodule.support;

import com.mm.android.session.AppSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析消息的Json字段
 */
public class MessageJson {
    private JSONObject json;
    /**
     * Set once per instance when it is created, so a later settings change affects only objects
     * built afterwards.
     */
    private boolean newApi = AppSession.getSettings().getApiVersion() == 1;

    private MessageJson(JSONObject json) {
        this.json = json;
    }

    public String getId() throws JSONException {
        if (null == this.json) {
            throw new JSONException("input is null");
        }

        return json.optString("id");
    }

    public String getMsgType() throws JSONException {
        if (null == this.json) {
            throw new JSONException("input is null");
        }

        return json.optString("msgType");
    }

    public String getDid() throws JSONException {
        if (null == this.json) {
            throw new JSONException("input is null");
        }

        return json.optString("did");
    }

    public String getCid() throws JSONException {
        if (null == this.json) {
            throw new JSONException("input is null");
        }

        return json.optString("cid");
    }

    public long getMessageId() throws JSONException {
        if (null == this.json) {
            throw new JSONException("input is null");
        }

        // In the new layout messageID must be present and numeric text, or getString throws
        // JSONException, or Long.valueOf throws NumberFormatException; in the old layout a missing
        // id yields 0.
        return newApi ? Long.valueOf(json.getString("messageID")) : json.optLong("id");
    }

    public long getTime() throws JSONException {
        if (null == this.json) {
            throw new JSONException("input is null");
        }

        long time = newApi ? Long.valueOf(json.getString("time")) : json.optLong("time");
        // Converts seconds to milliseconds: 1500 becomes 1500000.
        return time * 1000;
    }

    public String getName() throws JSONException {
        if (null == this.json) {
            throw new JSONException("input is null");
        }

        return newApi ? json.optString("dname") : json.optString("cname");
    }

    public boolean isLinkage() throws JSONException {
        if (null == this.json) {
            throw new JSONException("input is null");
        }

        // The new layout sends linkage as text; Boolean.valueOf yields true only for true in any
        // case, so a missing value gives false.
        return newApi ? Boolean.valueOf(json.optString("linkage")) : json.optBoolean("linkage");
    }

    public String getApType() throws JSONException {
        if (null == this.json) {
            throw new JSONException("input is null");
        }

        return newApi ? json.optString("apType") : json.optString("aptype");
    }

    public String getRemark() throws JSONException {
        if (null == this.json) {
            throw new JSONException("input is null");
        }

        return json.optString("remark");
    }

    public boolean hasRequiredFields() throws JSONException {
        if (null == this.json) {
            throw new JSONException("input is null");
        }

        if (newApi) {
            // Checks only that the keys are present, not their values; the type key's spelling
            // follows the layout.
            return (json.has("apType") && json.has("linkage")) ? true : false;
        } else {
            return (json.has("aptype") && json.has("linkage")) ? true : false;
        }
    }

    public static class Builder {
        private JSONObject json;

        /**
         * Null input and malformed JSON both surface as JSONException, the latter from the
         * JSONObject constructor.
         */
        public Builder(String jsonContent) throws JSONException {
            if (null == jsonContent) {
                throw new JSONException("input is null");
            }

            this.json = new JSONObject(jsonContent);
        }

        public MessageJson build() {
            return new MessageJson(this.json);
        }
    }
}
