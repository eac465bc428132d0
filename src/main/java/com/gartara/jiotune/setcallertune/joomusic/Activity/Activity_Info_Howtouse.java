/*
 * Shows the how-to-use screen: on creation it inflates its layout, then asks the banner ad view
 * inside it to load a newly built ad request.
 */
package com.gartara.jiotune.setcallertune.joomusic.Activity;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gartara.jiotune.setcallertune.joomusic.R;

public class Activity_Info_Howtouse extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_howtouse);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }
}
