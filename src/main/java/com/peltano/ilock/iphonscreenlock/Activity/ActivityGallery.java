/*
 * Shows a grid of gallery images from GalleryAdapter and, when the ads setting allows, a banner ad
 * in bannerContainer. On creation it may also show one interstitial if the shared
 * AppFlags.adPending flag is set, and it clears that flag first. Tapping a grid cell requests an
 * interstitial and opens FullImageActivity for the tapped position. The cancel text closes the
 * screen.
 */
package com.peltano.ilock.iphonscreenlock.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.peltano.ilock.iphonscreenlock.AdsHelper;
import com.peltano.ilock.iphonscreenlock.AppFlags;
import com.peltano.ilock.iphonscreenlock.R;
import com.peltano.ilock.iphonscreenlock.adapter.GalleryAdapter;

public class ActivityGallery extends AppCompatActivity {
    private TextView cancelTextView;
    LinearLayout bannerContainer ;
    private AdView adView;
    /**
     * Builds a 50-high banner, attaches it to bannerContainer and starts loading. onCreate calls
     * this only after bannerContainer has been looked up. Every listener callback is empty, so a
     * load error just leaves an empty banner view in the container.
     */
    public void loadAd(){
        adView = new AdView(this,"FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        bannerContainer.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        adView.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
        if(AdsHelper.isAdsEnabled(getApplicationContext())){
            loadAd();
        }

        if(AppFlags.adPending) {
            // The flag is cleared before the interstitial is requested, so a pending ad is
            // consumed once and is not shown again when this screen is recreated.
            AppFlags.adPending = false;
            AdsHelper.showInterstitial(getApplicationContext());
        }

        try {
            GridView gridView = (GridView) findViewById(R.id.gallery_gridView);
            gridView.setAdapter(new GalleryAdapter(this));

            cancelTextView = (TextView) findViewById(R.id.gallery_cancel_textView);
            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Each tap, not only the first, requests an interstitial before
                    // FullImageActivity is started.
                    AdsHelper.showInterstitial(getApplicationContext());
                    Intent intent = new Intent(getApplicationContext(), FullImageActivity.class);

                    // passing array index
                    intent.putExtra("id", position);
                    startActivity(intent);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }


    }
}
