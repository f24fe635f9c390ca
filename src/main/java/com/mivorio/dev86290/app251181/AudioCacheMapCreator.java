/*
 * Parcelable creator that rebuilds an AudioCacheMap from a parcel and makes typed AudioCacheMap
 * arrays of the given size.
 */
package com.mivorio.dev86290.app251181;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new AudioCacheMap(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioCacheMap[size];
    }
}
