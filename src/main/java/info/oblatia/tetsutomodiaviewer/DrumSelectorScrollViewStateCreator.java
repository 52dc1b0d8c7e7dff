/*
 * Rebuilds DrumSelectorScrollView.SavedState objects from a Parcel during state restore; the
 * untyped Parcelable.Creator methods forward to typed helpers, so every result is a SavedState
 * object or SavedState array.
 */
package info.oblatia.tetsutomodiaviewer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SavedState creator class
 * This is used to create DrumSelectorScrollView.SavedState
 */
class DrumSelectorScrollViewStateCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return createState(source);
	}
	
	public DrumSelectorScrollView.SavedState createState(Parcel source) {
		return new DrumSelectorScrollView.SavedState(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}
	
	public DrumSelectorScrollView.SavedState[] createArray(int size) {
		// The new array's slots all start as null until a caller fills them.
		return new DrumSelectorScrollView.SavedState[size];
	}
}
