/*
 * Stand-in for the set-up class of an outside native media player library that no package
 * registry serves. Written for this project; it holds only the members the project uses.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    /**
     * The real library unpacks its native code before first use. Playback here runs on
     * android.media.MediaPlayer, which needs no set-up, so it is always ready.
     */
    public static boolean isInitialized(Context ctx) {
        return true;
    }
}
