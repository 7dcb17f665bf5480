/*
 * Wraps one Google Mobile Ads interstitial. setInterstitialAd must run first, because it creates
 * the ad, sets its unit id and listener, and starts the first load. showIfLoaded and
 * requestNewInterstitial both act on that ad. A listener can read getReqId to learn which caller
 * triggered the last show.
 */
package com.fentavik.blurbackground.dslrcamera.bokeh.effects.helpers;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.R;

public class MyAdsActivity {
    Context context;
    public InterstitialAd mInterstitialAd;
    private int reqId;

    public MyAdsActivity(Context context) {
        this.context = context;
    }

    public void setInterstitialAd(AdListener listener) {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.intrstital_ad_unit_id));
        mInterstitialAd.setAdListener(listener);
        requestNewInterstitial();
    }

    public boolean showIfLoaded(int reqId) {
        this.reqId = reqId;
        // The loaded state is read before show, so the return value reports whether an ad was
        // ready at that moment.
        boolean loaded = mInterstitialAd.isLoaded();
        mInterstitialAd.show();

        return loaded;
    }

    public int getReqId() {
        return reqId;
    }

    public void requestNewInterstitial() {
        // Each call sends a fresh, default request on the same ad object.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
}
