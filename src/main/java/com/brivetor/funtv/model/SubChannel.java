/*
 * Plain holder for one channel's four fields, filled through its setters; nothing checks or
 * converts them, so an unset string stays null and an unset id stays 0.
 */
package com.brivetor.funtv.model;

/**
 * A live channel of one group.
 */
public class SubChannel {
    private int id;
    private String name;
    /**
     * Kept as a String, unlike the int id.
     */
    private String groupId;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Strings are quoted and null shows as null, e.g. SubChannel{id=3, name='News',
        // groupId='2', url=null}.
        return "SubChannel{id=" + id +
                ", name='" + name + '\'' +
                ", groupId='" + groupId + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
