/*
 * Extends Message2 with a title, content, link and time, all plain fields with getters and setters
 * and no checks.
 */
package com.mm.android.mobilecommon.entity.message;

/**
 * A message addressed to the user's own account: title, content and an optional link.
 */
public class PersonalMessageInfo extends Message2 {
    private String title;
    private String content;
    private String url;
    /**
     * Declared here and read only through this class's getter and setter.
     */
    private long time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
