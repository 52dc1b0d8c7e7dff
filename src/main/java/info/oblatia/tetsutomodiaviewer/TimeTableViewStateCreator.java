/*
 * Rebuilds time table view saved state from a parcel through the SavedState parcel constructor and
 * allocates SavedState arrays, so the untyped creator methods return objects of the right type.
 */
package info.oblatia.tetsutomodiaviewer;

import android.os.Parcel;
import android.os.Parcelable;

class TimeTableViewStateCreator
    implements Parcelable.Creator
{

    TimeTableViewStateCreator()
    {
    }

    public TimeTableView.SavedState readSavedState(Parcel parcel)
    {
        return new TimeTableView.SavedState(parcel);
    }

    public TimeTableView.SavedState[] createArray(int size)
    {
        return new TimeTableView.SavedState[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return readSavedState(parcel);
    }

    @Override
    public Object[] newArray(int size)
    {
        return createArray(size);
    }
}
