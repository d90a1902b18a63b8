/*
 * Serializable wrapper holding a typed data list, its preload info and an update timestamp.
 */
package com.brivetor.funtv.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GenericItemList<T> implements Serializable {
    private static final long serialVersionUID = 1L; 
    public Preload  preload;
    public long     update_time;
    public ArrayList<T> data;
}
