package info.oblatia.tetsutomodiaviewer;

/**
 * One selectable stop: its index into the route's stop list and its station name.
 */
class FixedPointItem {
    final FixedPointSelectFragment owner;
    int stationIndex;
    String name;

	public FixedPointItem(FixedPointSelectFragment owner, int stationIndex, String name) {
        this.owner = owner;
        this.stationIndex = stationIndex;
		this.name = new String(name);
    }
}
