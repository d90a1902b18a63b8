package com.brivetor.funtv.model;

/**
 * A recently updated album from the lastupdate response. totalSize is its episode count as the
 * server sends it, a decimal string.
 */
public class LastAlbum {
    private long id;
    private String name;
    private String poster;
    private String actor;
    private int categoryid;
    private String year;
    private String tags;
    private String totalSize;
    private String region;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public int getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(int categoryid) {
        this.categoryid = categoryid;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(String totalSize) {
        this.totalSize = totalSize;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * The line under the title: a series (more than one episode) shows how far it is updated, e.g.
     * "更新至24集"; anything else shows its release line as the album detail screens do, e.g.
     * "上映: 2010/大陆".
     */
    public String getDesc() {
        int count = 0;
        try {
            count = Integer.parseInt(totalSize);
        } catch (NumberFormatException e) {
            // no count given
        }
        if (count > 1) {
            return "更新至" + count + "集";
        }
        return "上映: " + year + "/" + region;
    }
}
