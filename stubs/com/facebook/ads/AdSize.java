/*
 * Stand-in for the Facebook Audience Network banner size (an ad service, not served here).
 */
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
