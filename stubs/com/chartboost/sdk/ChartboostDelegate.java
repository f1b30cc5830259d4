// Stand-in for the ad SDK's delegate: the callbacks the ad service makes into the app.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public interface ChartboostDelegate {
	boolean shouldDisplayInterstitial(String loc);
	boolean shouldRequestInterstitial(String loc);
	void didCacheInterstitial(String loc);
	void didDismissInterstitial(String loc);
	void didCloseInterstitial(String loc);
	void didClickInterstitial(String loc);
	void didShowInterstitial(String loc);
	boolean shouldDisplayLoadingViewForMoreApps();
	boolean shouldRequestMoreApps();
	boolean shouldDisplayMoreApps();
	void didCacheMoreApps();
	void didDismissMoreApps();
	void didCloseMoreApps();
	void didClickMoreApps();
	void didShowMoreApps();
	boolean shouldRequestInterstitialsInFirstSession();
	void didFailToLoadInterstitial(String loc, CBError.CBImpressionError e);
	void didFailToLoadMoreApps(CBError.CBImpressionError e);
	boolean shouldPauseClickForConfirmation(Chartboost.CBAgeGateConfirmation c);
	void didFailToRecordClick(String loc, CBError.CBClickError e);
}
