/*
 * A plain bean: every field has a get and set pair, so a JSON mapper or a caller can fill it by
 * property name, and toString lists all fields for logging.
 */
package com.brivetor.funtv.detail;

/**
 * One album's details as the vodinfo response gives them: tags as albumType, rank as score,
 * abstract as desc. itemscount is the number of episodes.
 */
public class AlbumInfo {
    /**
     * All String fields stay null until they are set.
     */
    private String name;
    private String albumType;
    private String poster;
    private String region;
    private String desc;
    private String year;
    /**
     * Kept as text as the response gives it; nothing here parses it as a number.
     */
    private String score;
    private String category;
    private String actor;
    /**
     * A plain int, so an unset count reads as 0, the same as an album with no episodes.
     */
    private int itemscount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlbumType() {
        return albumType;
    }

    public void setAlbumType(String albumType) {
        this.albumType = albumType;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public int getItemscount() {
        return itemscount;
    }

    public void setItemscount(int itemscount) {
        this.itemscount = itemscount;
    }

    @Override
    public String toString() {
        // Null fields print inside the quotes, as name='null', so an unset field and a field
        // holding the text null look alike.
        return "AlbumInfo{name='" + name + '\'' +
                ", albumType='" + albumType + '\'' +
                ", poster='" + poster + '\'' +
                ", region='" + region + '\'' +
                ", desc='" + desc + '\'' +
                ", year='" + year + '\'' +
                ", score='" + score + '\'' +
                ", category='" + category + '\'' +
                ", actor='" + actor + '\'' +
                ", itemscount=" + itemscount +
                '}';
    }
}
