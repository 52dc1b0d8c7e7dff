/*
 * Rebuilds DiagramView.SavedState objects from a parcel; the untyped Parcelable.Creator methods
 * delegate to typed helpers, and newArray returns an empty array of the requested size.
 */
package info.oblatia.tetsutomodiaviewer;

import android.os.Parcel;
import android.os.Parcelable;

class DiagramViewStateCreator implements Parcelable.Creator {
	
	public DiagramView.SavedState createState(Parcel parcel) {
		return new DiagramView.SavedState(parcel);
	}
	
	public DiagramView.SavedState[] createStateArray(int n) {
		return new DiagramView.SavedState[n];
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return createState(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createStateArray(size);
	}
}
