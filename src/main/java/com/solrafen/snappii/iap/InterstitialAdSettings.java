package com.solrafen.snappii.iap;

/**
 * Full-screen ads ("interstitialAds"): the ad unit, shown after about "randomBound" opened forms,
 * on tab changes ("showAdsOnTabs") and on detail views ("showAdsOnDetailViews").
 */
public class InterstitialAdSettings {

    private String adUnitId;
    private int randomBound;
    private boolean showAdsOnTabs;
    private boolean showAdsOnDetailViews;

    public String getAdUnitId() {
        return adUnitId;
    }

    public int getRandomBound() {
        return randomBound;
    }

    public boolean isShowAdsOnTabs() {
        return showAdsOnTabs;
    }

    public boolean isShowAdsOnDetailViews() {
        return showAdsOnDetailViews;
    }
}
