/*
 * A bean for one title: HistoryDBHelper fills it from its rows, DetailListAdapter binds it to grid
 * items, and VodInfo reuses its three fields.
 */
package com.brivetor.funtv.detail;

/**
 * A title in a list: its id, name and poster url.
 */
public class DetailInfo {
    private String id;
    private String title;
    private String poster;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * May be null; DetailListAdapter then shows its default poster.
     */
    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    @Override
    public String toString() {
        return "DetailInfo{id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", poster='" + poster + '\'' +
                '}';
    }
}
