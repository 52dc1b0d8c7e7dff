/*
 * Keeps a fixed-size, most-recent-first list of opened files, each a title and a path, mirrored in
 * SharedPreferences under numbered keys. load fills the array from those keys. add puts a new
 * entry at slot 0 and shifts the others down before saving. reset removes the keys and empties the
 * array. Slots after the last entry are null, and save writes only up to the first null.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.SharedPreferences;

import java.io.File;

public class HistoryManager {
	/**
	 * Length is fixed by the constructor; index 0 is the newest entry.
	 */
	FileEntry[] entries;
	public HistoryManager(int size, SharedPreferences preferences) {
		entries = new FileEntry[size];
		for ( int i = 0; i < entries.length; i++ ) {
			entries[i] = null;
		}
		load(preferences);
	}
	public int size() {
		return entries.length;
	}
	/**
	 * Returns null for an index outside the array as well as for an empty slot.
	 */
	public FileEntry getEntry(int index) {
		if ( index < 0  || index >= entries.length ) {
			return null;
		}
		return entries[index];
	}
	/**
	 * Empties every slot first. Stops at the first index missing either key. Entries with
	 * unreadable paths are skipped, and later ones move up, so the array stays packed from slot 0.
	 */
	public void load(SharedPreferences preferences) {
		int count = 0;
		try {
			for ( int i = 0; i < entries.length; i++ ) {
				entries[i] = null;
			}
			for ( int i = 0; i < entries.length; i++ ) {
				// %02d pads the index; for example, 3 gives HISTORY_TITLE03 and HISTORY_PATH03.
				String titleKey = String.format(
						"HISTORY_TITLE%02d", i);
				String pathKey  = String.format(
						"HISTORY_PATH%02d", i);
				if ( !preferences.contains(titleKey) ) {
					break;
				}
				if ( !preferences.contains(pathKey) ) {
					break;
				}
				FileEntry entry = new FileEntry(
						preferences.getString(titleKey, null),
						preferences.getString(pathKey, null));
				File file = new File(entry.path);
				if ( file.canRead() ) {
					entries[count++] = entry;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Any entry with the same path is removed first, so a path appears once. Example with size 3
	 * and [A, B, C]: adding D gives [D, A, B], and C is dropped.
	 */
	public void add(String title, String path, SharedPreferences preferences) {
		try {
			for (int i = 0; i < entries.length; i++ ) {
				if ( entries[i] == null ) {
					continue;
				}
				if (  entries[i].path.equals(path) ) {
					entries[i].title = null;
					entries[i].path = null;
					entries[i] = null;
				}
			}
			FileEntry[] temp = new FileEntry[entries.length];
			int count = 0;
			temp[count++] = new FileEntry(title, path);
			// Copies at most length - 1 old slots, leaving room for the new entry at slot 0.
			for ( int i = 0; i < entries.length - 1; i++ ) {
				if ( entries[i] == null ) {
					continue;
				}
				temp[count++] = entries[i];
				entries[i] = null;
			}
			entries[entries.length - 1] = null;
			entries = temp;
			save(preferences);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	public void clear() {
		try {
			for ( int i = 0; i < entries.length; i++ ) {
				if ( entries[i] == null ) {
					continue;
				}
				entries[i].title = null;
				entries[i].path = null;
				entries[i] = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void save(SharedPreferences preferences) {
		try {
			SharedPreferences.Editor editor = preferences.edit();
			for ( int i = 0; i < entries.length; i++ ) {
				if ( entries[i] == null ) {
					// Stops at the first empty or incomplete slot; keys for higher indices already
					// in the preferences are not removed here.
					break;
				}
				if (entries[i].title == null || entries[i].path == null) {
					break;
				}
				String titleKey = String.format(	"HISTORY_TITLE%02d", i);
				String pathKey  = String.format(	"HISTORY_PATH%02d", i);
				editor.putString(titleKey, entries[i].title);
				editor.putString(pathKey, entries[i].path);
			}
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void reset(SharedPreferences preferences) {
		try {
			String titleKey;
			String pathKey;
			SharedPreferences.Editor editor = preferences.edit();
			// Removes the keys for indices 00 to 29 whatever the array size, then saves the now
			// empty array, which writes no keys.
			for ( int i = 0; i < 30; i++ ) {
				titleKey = String.format("HISTORY_TITLE%02d", i);
				if ( preferences.contains(titleKey) ) {
					editor.remove(titleKey);
				}
				pathKey  = String.format("HISTORY_PATH%02d", i);
				if ( preferences.contains(pathKey) ) {
					editor.remove(pathKey);
				}
			}
			editor.commit();
			for ( int i = 0; i < entries.length; i++ ) {
				if ( entries[i] == null ) {
					continue;
				}
				entries[i].reset();
				entries[i] = null;
			}
			save(preferences);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
