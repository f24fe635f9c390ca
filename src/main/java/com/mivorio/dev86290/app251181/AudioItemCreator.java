/*
 * Parcelable creator that rebuilds an AudioItem from a parcel and makes typed AudioItem arrays of
 * the given size.
 */
package com.mivorio.dev86290.app251181;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new AudioItem(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioItem[size];
    }
}
