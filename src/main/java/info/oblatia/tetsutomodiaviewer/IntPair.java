package info.oblatia.tetsutomodiaviewer;

/**
 * A mutable pair of ints. copyTo overwrites the target's fields in place instead of allocating a
 * new pair, so the target must not be null.
 */
public class IntPair {
	int first;
	int second;

	public IntPair(int a, int b) {
		first = a;
		second = b;
	}

	public void copyTo(IntPair b) {
		b.first = first;
		b.second = second;
	}

}
