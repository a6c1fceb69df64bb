/*
 * Stand-in for the Facebook Audience Network ad listener (an ad service, not served here), under
 * the shrunk name that the gallery screen uses: loaded, error, clicked, impression.
 */
package com.facebook.ads;

public interface c_2 {
    void a(a_2 ad);

    void a(a_2 ad, b_2 error);

    void b(a_2 ad);

    void c(a_2 ad);
}
