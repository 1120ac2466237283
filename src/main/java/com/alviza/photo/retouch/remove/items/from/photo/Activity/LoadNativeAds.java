/*
 * Binds a loaded native ad's headline, body and call-to-action text into the matching child views
 * of an ad view, then registers those views and the ad itself with that view. One lazily created
 * shared instance serves every caller.
 */
package com.alviza.photo.retouch.remove.items.from.photo.Activity;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.alviza.photo.retouch.remove.items.from.photo.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Fills an ad_unified view from a loaded native ad.
 */
public class LoadNativeAds {
    private static LoadNativeAds instance;

    public static LoadNativeAds getInstance(Context context) {
        if (instance == null) {
            instance = new LoadNativeAds();
        }
        return instance;
    }

    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // The layout must contain these three ids; findViewById returns null for a missing one,
        // and the setText calls below then throw.
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        Button callToAction = adView.findViewById(R.id.ad_call_to_action);
        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        callToAction.setText(nativeAd.getCallToAction());
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        adView.setNativeAd(nativeAd);
    }
}
