package info.oblatia.tetsutomodiaviewer;

/**
 * One row: the stop's index in the full stops list and its display name.
 */
class FixedPointItem {
    final FixedPointSelectFragment owner;
    int stationIndex;
    String name;

	public FixedPointItem(FixedPointSelectFragment owner, int stn, String str) {
        this.owner = owner;
        stationIndex = stn;
		name = new String(str);
    }
}
