/*
 * Stand-in for the Facebook Audience Network banner view (an ad service, not served here): an
 * empty frame whose loadAd never fills an ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    /**
     * The listener is ignored here, so onAdLoaded and onError never run; the real view reports
     * each load.
     */
    public void setAdListener(AdListener listener) {
    }

    public void loadAd() {
    }
}
