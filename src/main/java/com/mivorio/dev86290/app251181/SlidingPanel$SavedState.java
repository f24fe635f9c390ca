package com.mivorio.dev86290.app251181;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

 /**
  * Saved view state holding one int, written after the base state.
  */
 class SlidingPanel$SavedState extends View.BaseSavedState {
    public static final Parcelable.Creator CREATOR = new SavedStateCreator();
    int value;

    private SlidingPanel$SavedState(Parcel parcel) {
        super(parcel);
        this.value = parcel.readInt();
    }

    // package-level access to the private constructor
    SlidingPanel$SavedState(Parcel parcel, byte marker) {
        this(parcel);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must be written in the order the Parcel constructor reads it.
        dest.writeInt(this.value);
    }
}
