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

    /**
     * Kinds 97 to 99 are the shortcut rows added in populateList. 96 reloads history from
     * preferences, 3 loads a stored entry, 0 does nothing, and any other kind loads the file at
     * fe.path.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileEntry fe = (FileEntry) parent.getItemAtPosition(position);
		switch (fe.getKind()) {
		case 0:
			break;
		case 3:
	        final MainActivity mainActivity = (MainActivity) fragment.getActivity();
            mainActivity.findTimetableFragment().openFavorite(fe.path);
			break;
		case 96:
			{
				final SharedPreferences prefs = PreferenceManager
					      .getDefaultSharedPreferences(fragment.getActivity());
				final MainActivity mainActivity0 = (MainActivity) fragment.getActivity();
				final HistoryManager bt = mainActivity0.getHistory();
				bt.load(prefs);	
			}
			break;
		case 97:
			{
				final MainActivity mainActivity1 = (MainActivity) fragment.getActivity();
				mainActivity1.openDownloadSelector();
			}
			break;
		case 98:
			{
				final MainActivity mainActivity3 = (MainActivity) fragment.getActivity();
				mainActivity3.openFavoriteSelector();
			}
			break;			
		case 99:
			{
			final MainActivity mainActivity2 = (MainActivity) fragment.getActivity();
			mainActivity2.openFileBrowser();
			}
			break;			
		default:
	        final MainActivity mainActivity4 = (MainActivity) fragment.getActivity();
            mainActivity4.findTimetableFragment().loadRecentFile(fe.path);
			break;
		}
    }
}
