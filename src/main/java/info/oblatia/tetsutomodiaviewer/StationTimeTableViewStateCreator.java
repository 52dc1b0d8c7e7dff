/*
 * Parcelable creator that rebuilds StationTimeTableView.SavedState from a parcel and allocates
 * arrays of it. The two raw interface methods delegate to the typed helpers, so callers get
 * SavedState objects.
 */
package info.oblatia.tetsutomodiaviewer;

import android.os.Parcel;
import android.os.Parcelable;

class StationTimeTableViewStateCreator
    implements Parcelable.Creator {

    public StationTimeTableView.SavedState createSavedState(Parcel parcel) {
        return new StationTimeTableView.SavedState(parcel);
    }

    public StationTimeTableView.SavedState[] newSavedStateArray(int i) {
        return new StationTimeTableView.SavedState[i];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createSavedState(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newSavedStateArray(i);
    }
}
