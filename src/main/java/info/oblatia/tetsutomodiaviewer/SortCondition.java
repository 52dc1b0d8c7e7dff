/*
 * Mutable sort settings: a key index, ascending or descending order, a station index, and whether
 * times are taken at departure or arrival. copy and clone return a new instance with the same four
 * fields, copyFrom overwrites this one from another, and the parcel form stores the same four
 * values as ints. byDeparture alone holds the departure or arrival choice; isByArrival is its
 * negation.
 */
package info.oblatia.tetsutomodiaviewer;

import android.os.Parcel;
import android.os.Parcelable;

public class SortCondition implements Parcelable {
	int sortKey;
	boolean descending;
	int stationIndex;
	boolean byDeparture;

	/**
	 * Defaults: sort key 0, ascending, station index 0, by departure.
	 */
	public SortCondition() {
		super();
		sortKey = 0;
		descending = false;
		stationIndex = 0;
		byDeparture = true;
	}

	public void reset() {

	}

	public void setSortKey(int index) {
		sortKey = index;
	}

	/**
	 * condition must not be null; all four fields are overwritten.
	 */
	public void copyFrom(SortCondition condition) {
		sortKey = condition.sortKey;
		descending = condition.descending;
		stationIndex = condition.stationIndex;
		byDeparture = condition.byDeparture;
	}

	public void setDescending(boolean value) {
		descending = value;
	}

	/**
	 * Starts from the defaults, then overwrites every field, so the result shares no state with
	 * this one.
	 */
	public SortCondition copy() {
		SortCondition newCondition;
		newCondition = new SortCondition();
		newCondition.sortKey = sortKey;
		newCondition.descending = descending;
		newCondition.stationIndex = stationIndex;
		newCondition.byDeparture = byDeparture;

		return newCondition;
	}

	public void setStationIndex(int value) {
		stationIndex = value;
	}

	public void setByDeparture(boolean value) {
		byDeparture = value;
	}

	public int getSortKey() {
		return sortKey;
	}

	@Override
	public Object clone() {
		return copy();
	}

	public int getStationIndex() {
		return stationIndex;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void enableDescending() {
		descending = true;
	}

	public void disableDescending() {
		descending = false;
	}

	public boolean isDescending() {
		return descending;
	}

	public void sortByArrival() {
		byDeparture = false;
	}

	public void sortByDeparture() {
		byDeparture = true;
	}

	public boolean isByArrival() {
		return !byDeparture;
	}

	public boolean isByDeparture() {
		return byDeparture;
	}

	public void release() {

	}

	/**
	 * Reads must follow the order in writeToParcel: key, descending, station, by departure. Booleans
	 * are stored as 1 or 0.
	 */
	SortCondition(Parcel in) {
		sortKey = in.readInt();
		descending = in.readInt() == 1;
		stationIndex = in.readInt();
		byDeparture = in.readInt() == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(sortKey);
		dest.writeInt(descending ? 1 : 0);
		dest.writeInt(stationIndex);
		dest.writeInt(byDeparture ? 1 : 0);
	}

	public static final Parcelable.Creator CREATOR = new SortConditionCreator();

}
