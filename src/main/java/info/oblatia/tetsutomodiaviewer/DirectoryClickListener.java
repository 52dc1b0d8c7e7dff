/*
 * Moves the save dialog through directories: a tapped row becomes the dialog's current directory
 * and the list is rebuilt, with the null row standing for the parent directory.
 */
package info.oblatia.tetsutomodiaviewer;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.io.File;

class DirectoryClickListener implements AdapterView.OnItemClickListener {
	final SaveAsDialog dialog;

	DirectoryClickListener(SaveAsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		File newDir = ((File) parent.getItemAtPosition(position));
		// The null row is the parent entry that updateDirectoryList adds below the storage root.
		if (newDir == null) {
			newDir = new File(dialog.currentDir.getParent());
		}

		// An unreadable directory only shows a toast, and currentDir stays unchanged.
		if (newDir.canRead()) {
			dialog.currentDir = newDir;
			dialog.updateDirectoryList();
		} else {
			Toast.makeText(
					dialog.getActivity(),
					dialog.getString(R.string.save_cannotread),
					Toast.LENGTH_SHORT).show();
		}
	}
}
