/*
 * Holds one watch-history record: the watched item's DetailInfo, a creation-time string, an
 * episode-number string, play time and position ints, and a video URL. Values are set through the
 * constructor and read back through getters and setters.
 */
package com.brivetor.funtv.history;

import com.brivetor.funtv.detail.DetailInfo;

public class History {
    private DetailInfo detailInfo;
    private String createTime;
    private String videoNo;
    private int playTime;
    private int currentPosition;
    private String videoUrl;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Parameter order differs from field order: playTime comes before videoNo, so callers must
     * pass the int first.
     */
    public History(DetailInfo detailInfo, String createTime, int playTime, String videoNo, int currentPosition, String videoUrl) {
        this.createTime = createTime;
        this.detailInfo = detailInfo;
        this.videoNo = videoNo;
        this.playTime = playTime;
        this.currentPosition = currentPosition;
        this.videoUrl = videoUrl;
    }

    public String getVideoNo() {
        return videoNo;
    }

    public void setVideoNo(String videoNo) {
        this.videoNo = videoNo;
    }

    public int getPlayTime() {
        return playTime;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public DetailInfo getDetailInfo() {
        return detailInfo;
    }

    public void setDetailInfo(DetailInfo detailInfo) {
        this.detailInfo = detailInfo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Omits currentPosition and videoUrl, so two records printed alike may still differ in those
     * fields.
     */
    @Override
    public String toString() {
        return "History{" +
                "detailInfo=" + detailInfo +
                ", createTime='" + createTime + '\'' +
                ", videoNo=" + videoNo +
                ", playTime=" + playTime+
                '}';
    }
}
