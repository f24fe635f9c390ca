/*
 * A Parcelable creator that rebuilds each SlidingPanel.SavedState through its Parcel constructor,
 * which reads the fields, and sizes typed arrays of it.
 */
package com.mivorio.dev86290.app251181;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads SlidingPanel.SavedState back from a Parcel. */
final class SavedStateCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel parcel) {
		return new SlidingPanel.SavedState(parcel);
	}

	@Override
	public Object[] newArray(int size) {
		return new SlidingPanel.SavedState[size];
	}
}
