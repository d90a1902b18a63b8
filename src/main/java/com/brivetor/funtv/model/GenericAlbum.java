package com.brivetor.funtv.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One category of the home index: its title and its items. Elements of items must be
 * Serializable too.
 */
public class GenericAlbum<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    public String title;
    public ArrayList<T> items;
}
