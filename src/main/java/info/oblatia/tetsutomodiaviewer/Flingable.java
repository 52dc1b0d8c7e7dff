package info.oblatia.tetsutomodiaviewer;

public interface Flingable {

	/* returns the x coordinate where scrolling ends */
	int getFinalX();
	
}
