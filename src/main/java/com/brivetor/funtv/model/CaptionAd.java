/*
 * Holds one caption advertisement as a plain mutable bean: its text, a play count and an interval.
 * The setters store values as given with no checks, and toString renders all three fields for
 * logging.
 */
package com.brivetor.funtv.model;

public class CaptionAd {
    
    private int playtimes;
    private String content;
    private long interval;

    public int getPlaytimes() {
        return playtimes;
    }

    public void setPlaytimes(int playtimes) {
        this.playtimes = playtimes;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    @Override
    public String toString() {
        // The content is wrapped in single quotes, and a null content prints as null.
        return "CaptionAd{" +
                "playtimes=" + playtimes +
                ", content='" + content + '\'' +
                ", interval=" + interval +
                '}';
    }
}
