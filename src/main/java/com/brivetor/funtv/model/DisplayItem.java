package com.brivetor.funtv.model;

import java.io.Serializable;

/**
 * What a home tile shows: the title's id, its name and its poster address, as the home index
 * gives them.
 */
public class DisplayItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String title;
    public String poster;

    @Override
    public String toString() {
        return "DisplayItem{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", poster='" + poster + '\'' +
                '}';
    }
}
