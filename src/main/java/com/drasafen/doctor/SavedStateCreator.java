/*
 * Parcelable creator for LockPatternView.SavedState: createFromParcel rebuilds a state through its
 * Parcel constructor, and newArray returns an array of the requested size with every element null.
 */
package com.drasafen.doctor;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<LockPatternView.SavedState>{
	
	public LockPatternView.SavedState parseSavedState(Parcel in) {
		return new LockPatternView.SavedState(in);
	}

	public LockPatternView.SavedState[] newSavedStateArray(int size) {
		return new LockPatternView.SavedState[size];
	}

	@Override
	public LockPatternView.SavedState createFromParcel(Parcel source) {

		return parseSavedState(source);
	}

	@Override
	public LockPatternView.SavedState[] newArray(int size) {

		return newSavedStateArray(size);
	}

}
