/*
 * One row of the folder list: type 0 is the parent link, 1 is a subfolder and 2 is a supported
 * file with its byte size.
 */
package info.oblatia.tetsutomodiaviewer;

public class ListEntry {
	String name;
	int type;
	long size;
	final DirectoryFragment fragment;
	public ListEntry(DirectoryFragment fragment, int type, String name, long size) {
		this.fragment = fragment;
		this.name = name;
		this.type = type;
		this.size = size;
	}
	
	public String getName() {
		return this.name;
	}
	// type 0 は親ディレクトリで、name がそのままパス
	public String getPath() {
		// Other types join the name to the fragment's current path, read at call time, with a
		// slash only when the path lacks one: "/a" and "x.oud" give "/a/x.oud", and "/" gives
		// "/x.oud".
		if(type == 0)
		{
			return name;
		}
		else if(fragment.path.endsWith("/"))
			return fragment.path + name;
		else
			return fragment.path + "/" + name;
	}
	public long getSize() {
		return this.size;
	}
}
