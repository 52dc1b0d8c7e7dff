package info.oblatia.tetsutomodiaviewer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SortCondition from a Parcel and creates typed arrays for it.
 */
class SortConditionCreator implements Parcelable.Creator {
    public SortCondition createSortCondition(Parcel in) {
            return new SortCondition(in);
        }
        
        public SortCondition[] newSortConditionArray(int size) {
            return new SortCondition[size];
        }

		@Override
		public Object createFromParcel(Parcel source) {
			return createSortCondition(source);
		}

		@Override
		public Object[] newArray(int size) {
			return newSortConditionArray(size);
		}
}
