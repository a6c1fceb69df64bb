/*
 * Stand-in for the Facebook Audience Network ad error (an ad service, not served here), under the
 * shrunk name that the gallery screen uses.
 */
package com.facebook.ads;

public class b_2 {
}
