/*
 * Stand-in for the Facebook Audience Network banner size (an ad service, not served here), under
 * the shrunk name that the gallery screen uses; c is the 50dp banner.
 */
package com.facebook.ads;

public class e {
    public static final e c = new e();
}
