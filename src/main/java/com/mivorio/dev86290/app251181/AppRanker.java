/*
 * Ranks resolved apps by recent usage. sort zeroes every app's weight and indexes the apps by
 * package name in a map kept between calls. It then adds decayed weights from the usage records
 * and sorts the list in place by the apps' natural ordering.
 */
package com.mivorio.dev86290.app251181;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AppRanker implements RankingStrategy {
    /**
     * Reused on every sort call, so it is cleared first. If two apps share a package name, the
     * later one wins and the earlier keeps weight 0.
     */
    private final Map<String, WeightedResolveInfo> infoByPackage;
    final RankingHost source;

    AppRanker(RankingHost source) {
        this.source = source;
        infoByPackage = new HashMap<>();
    }

    // Adds usage weights to each app, newest records counting most and each earlier one 0.95 times less.
    @Override
    public final void sort(List resolvedApps, List usageRecords) {
        int i;
        float decay = 1.0f;
        Map<String, WeightedResolveInfo> weightLookup = infoByPackage;
        weightLookup.clear();
        int size = resolvedApps.size();
        for (i = 0; i < size; i++) {
            WeightedResolveInfo info = (WeightedResolveInfo) resolvedApps.get(i);
            info.weight = 0.0f;
            weightLookup.put(info.resolveInfo.activityInfo.packageName, info);
        }
        // Walks from the last record backwards. Decay shrinks only on a match, so three matching
        // records of weight 1 give 1 + 0.95 + 0.9025 = 2.8525.
        for (i = usageRecords.size() - 1; i >= 0; i--) {
            UsageRecord record = (UsageRecord) usageRecords.get(i);
            WeightedResolveInfo staleInfo = weightLookup.get(record.activity.getPackageName());
            if (staleInfo != null) {
                staleInfo.weight += record.weight * decay;
                decay *= 0.95f;
            }
        }
        Collections.sort(resolvedApps);
    }
}
