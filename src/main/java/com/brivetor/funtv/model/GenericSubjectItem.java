/*
 * Serializable container of generic albums with a shared base URL, preload info and an update
 * time. Its string form reports only the formatted update time.
 */
package com.brivetor.funtv.model;

import com.brivetor.funtv.utils.DateFormate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class GenericSubjectItem<T> implements Serializable {
    private static final long serialVersionUID = 2L;
    public Preload  preload;
    public long     update_time;
    public String   base_url;
    public ArrayList<GenericAlbum<T>> data;
    
    @Override
    public String toString() {
        // new Date takes update_time as epoch milliseconds.
        String result = "\nGenericSubjectItem: update_time="+DateFormate.dateToString(new Date(update_time));
        result += "\n";
        return result;
    }
}
