package com.brivetor.funtv.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Preload implements Serializable {
    private static final long   serialVersionUID = 1L; 
    
    /**
     * Package-private, so only classes in com.brivetor.funtv.model can read images directly.
     */
    ArrayList<String> images;
}
