package com.ixberia.qservicelib;

import java.util.List;

import unnamed.RecommendationItem;

/** Told (on the fetch thread) when a recommendation fetch has finished. */
public interface OnRecommendationsReadyHandler {
	void onRecommendationsReady(List<RecommendationItem> recommendations);
}
