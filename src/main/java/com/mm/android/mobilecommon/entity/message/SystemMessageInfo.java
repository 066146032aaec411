package com.mm.android.mobilecommon.entity.message;

/**
 * A system message (notice from the service): title, content, an optional link and picture.
 * Its id is the message id, which pages of system messages use as cursor.
 */
public class SystemMessageInfo extends Message2 {
    private String title;
    private String content;
    private String url;
    private String imageUrl;
    private long time;

    public long getId() {
        return getMessageId();
    }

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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
