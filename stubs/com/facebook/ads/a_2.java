/*
 * Stand-in for the Facebook Audience Network ad type (an ad service, not served here), under the
 * shrunk name that the gallery screen uses.
 */
package com.facebook.ads;

public interface a_2 {
}
