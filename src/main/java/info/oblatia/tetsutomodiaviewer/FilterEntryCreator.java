/*
 * Parcelable creator that rebuilds FilterEntry objects from a parcel and allocates FilterEntry
 * arrays of the requested size.
 */
package info.oblatia.tetsutomodiaviewer;

import android.os.Parcel;
import android.os.Parcelable;

class FilterEntryCreator implements Parcelable.Creator {
    @Override
    public FilterEntry createFromParcel(Parcel parcel) {
        return new FilterEntry(parcel);
    }
    @Override
    public FilterEntry[] newArray(int i) {
        return new FilterEntry[i];
    }
}
