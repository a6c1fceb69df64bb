/*
 * Stand-in for the Facebook Audience Network banner view (an ad service, not served here), under
 * the shrunk name that the gallery screen uses: an empty frame whose load, a(), never fills an
 * ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class f extends FrameLayout implements a_2 {
    public f(Context context, String placementId, e size) {
        super(context);
    }

    public void setAdListener(c_2 listener) {
    }

    public void a() {
    }
}
