package info.oblatia.tetsutomodiaviewer;

/**
 * The CustomView attribute set (res/values/attrs.xml) that TabView and BaseTimeTableView read by
 * index: 0 label, 3 text size, 4 text resource, 5 style.
 */
public final class Styleable {
	public static final int[] CustomView = R.styleable.CustomView;
}
