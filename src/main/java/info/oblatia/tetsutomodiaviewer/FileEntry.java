/*
 * Holds a titled file path with its file name and a kind derived from that name; copy and clone
 * build a fresh entry from the title and path.
 */
package info.oblatia.tetsutomodiaviewer;

import java.io.File;

public class FileEntry {
    private int kind;
    String path;
    String name;
    String title;

    public FileEntry() {
        reset();
    }
    public FileEntry(String t, String p) {
        try {
            title = new String(t);
            path = new String(p);
            name = new String((new File(p)).getName());
            kind = AppUtils.getFileType(name);
        }
        catch (Exception e) {
            // Any failure, such as a null argument to new String, leaves an entry with empty
            // strings and kind 0.
            e.printStackTrace();
            kind = 0;
            name = "";
            title = "";
            path = "";
        }
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int k) {
        kind = k;
    }

    /**
     * Kind is recomputed from the path, so a value set with setKind is not carried over.
     */
    public FileEntry copy() {
        return new FileEntry(new String(title), new String(path));
    }

    public void reset() {
        kind = 0;
        name = null;
        title = null;
        path = null;
    }
    @Override
    public Object clone() {
        return copy();
    }
}
