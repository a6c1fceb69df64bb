/*
 * Stand-in for the Facebook Audience Network ad type (an ad service, not served here).
 */
package com.facebook.ads;

public interface Ad {
}
