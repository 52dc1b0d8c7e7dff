/*
 * Holds one file browser row: its kind (0 parent, 1 folder, 2 file, as FileBrowserAdapter reads
 * it), icon type, path, name and detail.
 */
package info.oblatia.tetsutomodiaviewer;

class FileBrowserEntry {
	
	final FileBrowserFragment owner;
	int type;  // 0 = parent/up, 1 = folder/directory, 2 = file
	int iconType;  // icon type, used to represent file type
	String path;
	String name;
	String detail;
	
	/**
	 * This constructor stores an empty detail, so getDetail does not return null.
	 */
	public FileBrowserEntry(FileBrowserFragment owner, int type, int iconType, String path, String name) {
		this.owner = owner;
		setFields(type, iconType, path, name, "");
	}
	
	public FileBrowserEntry(FileBrowserFragment owner, int type, int iconType, String path, String name, String detail) {
		this.owner = owner;
		setFields(type, iconType, path, name, detail);
	}
	
	private void setFields(int type, int iconType, String path, String name, String detail) {
		this.type = type;
		this.iconType = iconType;
		// Each string is copied; a null path, name or detail throws NullPointerException here.
		this.path = new String(path);
		this.name = new String(name);
		this.detail = new String(detail);
	}
	
	public int getType() { return this.type; }
	public String getPath() { return this.path; }
	public String getName() { return this.name; }
	public String getDetail() { return this.detail; }
	public int getIconType() { return this.iconType; }
	
}
