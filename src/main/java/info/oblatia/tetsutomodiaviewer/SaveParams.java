package info.oblatia.tetsutomodiaviewer;

import java.io.File;

/**
 * Input to SaveTimetableTask: mode 0 writes getPath() straight away, mode 1 writes a temporary
 * file in the directory and renames it onto getPath().
 */
class SaveParams {
	final TimetableFragment owner;
	private int mode;
	private String directory;
	private String fileName;

	SaveParams(TimetableFragment owner, int mode, String directory, String fileName) {
		this.owner = owner;
		this.mode = mode;
		this.directory = directory;
		this.fileName = fileName;
	}

	public int getMode() {
		return mode;
	}

	public String getDirectory() {
		return directory;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Directory "/d" and file "a.ttd" give "/d/a.ttd".
	 */
	public String getPath() {
		return new File(directory, fileName).getPath();
	}
}
