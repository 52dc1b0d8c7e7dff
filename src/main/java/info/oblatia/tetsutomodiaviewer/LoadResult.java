/*
 * Output of LoadTask: status 0 on success, otherwise a nonzero code with errorMessage, plus the
 * loaded timetable.
 */
package info.oblatia.tetsutomodiaviewer;

class LoadResult {
	final TimetableLoaderFragment owner;
	int status;
	StationTimeTable timetable;
	String errorMessage;
	
	LoadResult(TimetableLoaderFragment owner) {
		this.owner = owner;
	}
}
