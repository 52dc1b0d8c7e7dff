package info.oblatia.tetsutomodiaviewer;

import android.os.Parcel;
import android.os.Parcelable;

public class SortCondition implements Parcelable {
	int sortKey;
	boolean descending;
	int priority;
	boolean enabled;

	/**
	 * Defaults: sort key 0, ascending, priority 0, enabled.
	 */
	public SortCondition() {
		super();
		sortKey = 0;
		descending = false;
		priority = 0;
		enabled = true;
	}

	public void reset() {

	}

	public void setSortKey(int index) {
		sortKey = index;
	}

	/**
	 * Overwrites all four fields. condition must not be null.
	 */
	public void copyFrom(SortCondition condition) {
		sortKey = condition.sortKey;
		descending = condition.descending;
		priority = condition.priority;
		enabled = condition.enabled;
	}

	public void setDescending(boolean value) {
		descending = value;
	}

	public SortCondition copy() {
		SortCondition newCondition;
		newCondition = new SortCondition();
		newCondition.sortKey = sortKey;
		newCondition.descending = descending;
		newCondition.priority = priority;
		newCondition.enabled = enabled;

		return newCondition;
	}

	public void setPriority(int value) {
		priority = value;
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	public int getSortKey() {
		return sortKey;
	}

	/**
	 * Returns copy() without calling super.clone, so CloneNotSupportedException never arises.
	 */
	@Override
	public Object clone() {
		return copy();
	}

	public int getPriority() {
		return priority;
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

	public void disable() {
		enabled = false;
	}

	public void enable() {
		enabled = true;
	}

	public boolean isDisabled() {
		return !enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void release() {

	}

	/**
	 * Reads must follow the order in writeToParcel: key, descending, priority, enabled. Booleans
	 * are stored as 1 or 0.
	 */
	SortCondition(Parcel in) {
		sortKey = in.readInt();
		descending = in.readInt() == 1;
		priority = in.readInt();
		enabled = in.readInt() == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(sortKey);
		dest.writeInt(descending ? 1 : 0);
		dest.writeInt(priority);
		dest.writeInt(enabled ? 1 : 0);
	}

	public static final Parcelable.Creator CREATOR = new SortConditionCreator();

}
