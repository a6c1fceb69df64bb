package com.peltano.ilock.iphonscreenlock;

/**
 * Flags shared by the screens for the life of the process.
 */
public class AppFlags {
    /** Set when an interstitial has loaded and waits to be shown. */
    public static boolean adPending = false;
    public static boolean passToggle = false;
    /**
     * Tests set it before the activate row's click, which then refreshes the lock service; the
     * next click does not.
     */
    public static boolean activateToggle = false;
    /** Set at start: the first sound click refreshes the lock service. */
    public static boolean soundToggle = true;
    /** Set at start: the first vibrate click loads an interstitial. */
    public static boolean vibrateToggle = true;
}
