// Stand-in for the ad SDK's Chartboost class (the ad service can't be had here): ads are
// held per location and shown as a plain view over the activity.
package com.chartboost.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.chartboost.sdk.Model.CBError;
import java.util.HashSet;

public class Chartboost {
	public interface CBAgeGateConfirmation {}

	private static final Chartboost ONE = new Chartboost();
	private final Handler main = new Handler(Looper.getMainLooper());
	private final HashSet<String> cached = new HashSet<>();
	private Activity activity;
	private ChartboostDelegate delegate;
	private View shown;
	private String shownAt;

	public static Chartboost sharedChartboost() { return ONE; }

	// Keeps activity and delegate; drops held and shown ads.
	public void onCreate(Activity a, String appId, String appSignature, ChartboostDelegate d) {
		drop();
		cached.clear();
		activity = a;
		delegate = d;
	}

	public void onStart(Activity a) {}

	public void startSession() {}

	public boolean hasCachedInterstitial(String loc) { return cached.contains(loc); }

	public void cacheInterstitial(String loc) {
		main.post(() -> {
			ChartboostDelegate d = delegate;
			if (d != null && d.shouldRequestInterstitial(loc)) {
				cached.add(loc);
				d.didCacheInterstitial(loc);
			}
		});
	}

	public void showInterstitial(String loc) {
		main.post(() -> {
			ChartboostDelegate d = delegate;
			if (d == null || !d.shouldDisplayInterstitial(loc)) return;
			if (!cached.remove(loc)) {
				d.didFailToLoadInterstitial(loc, CBError.CBImpressionError.NO_AD_FOUND);
				return;
			}
			drop();
			TextView v = new TextView(activity);
			v.setText("Ad " + loc);
			v.setTextColor(Color.WHITE);
			v.setBackgroundColor(Color.DKGRAY);
			v.setOnClickListener(x -> {
				if (x != shown) return;
				d.didClickInterstitial(loc);
				close();
			});
			activity.addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			shown = v;
			shownAt = loc;
			d.didShowInterstitial(loc);
		});
	}

	// Closes a showing ad (true) or does nothing (false).
	public boolean onBackPressed() {
		if (!close()) return false;
		delegate.didCloseInterstitial(shownAt);
		return true;
	}

	private boolean close() {
		if (!drop()) return false;
		delegate.didDismissInterstitial(shownAt);
		return true;
	}

	// Takes the shown view off screen; false if none.
	private boolean drop() {
		View v = shown;
		shown = null;
		if (v != null && v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
		return v != null;
	}
}
