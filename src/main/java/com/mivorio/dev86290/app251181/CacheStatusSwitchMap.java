/*
 * Holds arrays that map enum ordinals to small case numbers, filled once when the class loads.
 * Ordinals not listed keep 0.
 */
package com.mivorio.dev86290.app251181;

// Ordinal lookup tables for switches over CacheStatus and RepeatMode.
final class CacheStatusSwitchMap {
    /**
     * Sized from CacheStatus.values(), so every ordinal is a valid index. Only the three error
     * statuses get non-zero cases 1, 2 and 3.
     */
    static final int[] CACHE_STATUS_CASES = new int[CacheStatus.values().length];
    static final int[] REPEAT_MODE_CASES;

    static {
        // Each assignment is wrapped so that a missing constant, which throws NoSuchFieldError,
        // leaves its slot at 0 instead of failing class loading.
        try {
            CACHE_STATUS_CASES[CacheStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CACHE_STATUS_CASES[CacheStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CACHE_STATUS_CASES[CacheStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
        REPEAT_MODE_CASES = new int[RepeatMode.values().length];
        try {
            REPEAT_MODE_CASES[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            REPEAT_MODE_CASES[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            REPEAT_MODE_CASES[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
