// Stand-in for the ad SDK's error kinds (load failures and click failures).
package com.chartboost.sdk.Model;

public class CBError {
	public enum CBImpressionError { INTERNAL, NO_AD_FOUND }

	public enum CBClickError { URI_INVALID }
}
