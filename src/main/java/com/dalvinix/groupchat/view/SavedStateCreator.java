/*
 * Parcelable creator that rebuilds a CirclePageIndicator.SavedState from a Parcel and builds typed
 * arrays of it, as Android needs when restoring saved state.
 */
package com.dalvinix.groupchat.view;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new CirclePageIndicator.SavedState(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CirclePageIndicator.SavedState[size];
    }
}
