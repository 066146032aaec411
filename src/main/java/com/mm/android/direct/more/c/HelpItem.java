package com.mm.android.direct.more.c;

/**
 * One row of the help list: its id, the title string resource and the HTML page it opens.
 */
public class HelpItem {
    private String id;
    private int titleResId;
    private String htmlFile;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public String getHtmlFile() {
        return htmlFile;
    }

    public void setHtmlFile(String htmlFile) {
        this.htmlFile = htmlFile;
    }

    public HelpItem copy() {
        HelpItem item = new HelpItem();
        item.id = id;
        item.titleResId = titleResId;
        item.htmlFile = htmlFile;
        return item;
    }
}
