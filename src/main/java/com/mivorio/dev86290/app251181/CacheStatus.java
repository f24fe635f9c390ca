/*
 * Lists the states of a cache entry, with cancelled and error variants for loading, expanding and
 * saving.
 */
package com.mivorio.dev86290.app251181;

public enum CacheStatus {
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    EXPANDING,
    EXPANDED,
    SAVING,
    SAVED,
    CANCELLED_LOADING,
    CANCELLED_EXPANDING,
    CANCELLED_SAVING,
    ERROR_LOADING,
    ERROR_EXPANDING,
    ERROR_SAVING,
    UNKNOWN
}
