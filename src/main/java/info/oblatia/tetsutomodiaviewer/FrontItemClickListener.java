/*
 * Dispatches a tap on a start-screen row by the FileEntry kind: 99, 98 and 97 open the file
 * browser, the favorite selector and the download selector, 3 opens fe.path as a favorite, 96
 * reloads history from preferences, 0 does nothing, and any other kind loads fe.path as a recent
 * file through the timetable fragment.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

class FrontItemClickListener implements AdapterView.OnItemClickListener {
    final FrontFragment fragment;
    
    FrontItemClickListener(FrontFragment f) {
        fragment = f;
     }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileEntry fe = (FileEntry) parent.getItemAtPosition(position);
		switch (fe.getKind()) {
		case 0:
			break;
		case 3:
            ((MainActivity) fragment.getActivity()).findTimetableFragment().openFavorite(fe.path);
			break;
		case 96:
			{
				final SharedPreferences prefs = PreferenceManager
					      .getDefaultSharedPreferences(fragment.getActivity());
				((MainActivity) fragment.getActivity()).getHistory().load(prefs);	
			}
			break;
		case 97:
			{
				((MainActivity) fragment.getActivity()).openDownloadSelector();
			}
			break;
		case 98:
			{
				((MainActivity) fragment.getActivity()).openFavoriteSelector();
			}
			break;			
		case 99:
			{
			((MainActivity) fragment.getActivity()).openFileBrowser();
			}
			break;			
		default:
            ((MainActivity) fragment.getActivity()).findTimetableFragment().loadRecentFile(fe.path);
			break;
		}
    }
}
