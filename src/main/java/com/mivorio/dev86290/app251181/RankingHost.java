package com.mivorio.dev86290.app251181;

/**
 * The source that an AppRanker ranks for.
 */
interface RankingHost {
}
