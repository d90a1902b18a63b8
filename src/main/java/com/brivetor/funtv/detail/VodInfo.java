package com.brivetor.funtv.detail;

/**
 * A video-on-demand category: its id, name and poster url, held as a title's are.
 */
public class VodInfo extends DetailInfo {
}
