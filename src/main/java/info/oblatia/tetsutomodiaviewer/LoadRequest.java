/*
 * Input to LoadTask: the local path, Dropbox path or URL to read, and its expected byte size.
 */
package info.oblatia.tetsutomodiaviewer;

class LoadRequest {
	final TimetableLoaderFragment owner;
	String path;
	long fileSize;
	
	LoadRequest(TimetableLoaderFragment owner) {
		this.owner = owner;
	}
}
