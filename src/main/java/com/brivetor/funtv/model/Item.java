/*
 * Serializable subtype of DisplayItem that adds no fields or behavior of its own.
 */
package com.brivetor.funtv.model;

import java.io.Serializable;

public class Item extends DisplayItem implements Serializable {
	private static final long serialVersionUID = 2L;

}
