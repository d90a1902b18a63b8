package com.brivetor.funtv;

/**
 * One episode of an album's "vodlist", filled by fastjson: its title and its stream url.
 */
public class VodEpisodeInfo {
    private String title;
    private String url;

    public VodEpisodeInfo() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "VodEpisodeInfo{title='" + title + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
