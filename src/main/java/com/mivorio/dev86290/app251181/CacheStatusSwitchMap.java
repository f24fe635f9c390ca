package com.mivorio.dev86290.app251181;

// Ordinal lookup tables for switches over CacheStatus and RepeatMode.
final class CacheStatusSwitchMap {
    /**
     * Sized from the enum at run time. A slot left at 0 matches no case.
     */
    static final int[] $SwitchMap$com$mivorio$dev86290$app251181$CacheStatus = new int[CacheStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev86290$app251181$RepeatMode;

    static {
        // Each entry is guarded, so a constant missing at run time just leaves its slot at 0
        // instead of failing class initialisation.
        try {
            $SwitchMap$com$mivorio$dev86290$app251181$CacheStatus[CacheStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev86290$app251181$CacheStatus[CacheStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev86290$app251181$CacheStatus[CacheStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mivorio$dev86290$app251181$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev86290$app251181$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev86290$app251181$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev86290$app251181$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
