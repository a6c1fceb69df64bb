/*
 * Stand-in for the Facebook Audience Network ad error (an ad service, not served here).
 */
package com.facebook.ads;

public class AdError {
}
