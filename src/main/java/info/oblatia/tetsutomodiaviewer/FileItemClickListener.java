/*
 * Turns a tap in the browser list into a listener call with the tapped entry's path as a File and
 * the directory currently shown; taps are ignored while no listener is set.
 */
package info.oblatia.tetsutomodiaviewer;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class FileItemClickListener implements AdapterView.OnItemClickListener {
	
    final FileBrowserFragment fragment;
    
    FileItemClickListener(FileBrowserFragment fragment) {
    	this.fragment = fragment;
    }

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		FileBrowserEntry clicked_item = (FileBrowserEntry) parent.getItemAtPosition(position);
		if (fragment.listener != null)
			fragment.listener.onFileSelected(new File(clicked_item.getPath()), fragment.currentDir);
	}
}
