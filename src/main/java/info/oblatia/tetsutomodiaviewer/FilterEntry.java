/*
 * Parcelable record of one filter: an index, an enabled flag and a label. writeToParcel writes an
 * int, an int and a string, and the Parcel constructor reads them back in that order, with the
 * flag stored as 1 or 0.
 */
package info.oblatia.tetsutomodiaviewer;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterEntry implements Parcelable {
	private int index;
	private boolean enabled;
	private String label;

	public FilterEntry() {
		;
	}

	public FilterEntry(int index, boolean enabled, String label) {
		super();
		this.index = index;
		this.enabled = enabled;
		// label must not be null; the String copy constructor rejects it.
		this.label = new String(label);
	}

	FilterEntry(Parcel in) {
		index = in.readInt();
		enabled = in.readInt() == 1;
		label = in.readString();
	}

	public int getIndex() {
		return index;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.index);
		dest.writeInt(this.enabled ? 1 : 0);
		dest.writeString(this.label);
	}

	public static final Parcelable.Creator CREATOR = new FilterEntryCreator();

}
