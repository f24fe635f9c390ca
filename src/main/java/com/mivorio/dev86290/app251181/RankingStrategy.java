/*
 * Both lists are raw, so implementations cast their elements themselves.
 */
package com.mivorio.dev86290.app251181;

import java.util.List;

/**
 * Orders resolved apps (WeightedResolveInfo) in place by their usage records (UsageRecord).
 */
interface RankingStrategy {
	void sort(List resolvedApps, List usageRecords);
}
