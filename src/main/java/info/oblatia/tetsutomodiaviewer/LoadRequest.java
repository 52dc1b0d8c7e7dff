package info.oblatia.tetsutomodiaviewer;

/**
 * Input to LoadTask: the source path and, for URL and Dropbox loads, the size the caller passed.
 */
class LoadRequest {
	final TimetableFragment3 owner;
	String path;
	long fileSize;
	
	LoadRequest(TimetableFragment3 owner) {
		this.owner = owner;
	}
}
