/*
 * A plain holder of a share's content, title, link and content id, set and read through its
 * accessors. Nothing here checks or fills in the values.
 */
package com.dalsanex.quicklygrab.model;

/**
 * What the share dialog hands on to the share screen.
 */
public class ShareInfo {
    private String content;
    private String title;
    private String link;
    /**
     * Stays 0 until it is set.
     */
    private int contentId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }
}
