/*
 * Action-bar drop-down that switches R.id.fragment_container among four fragments: file browser,
 * favourites, directory tree and downloads. State comes from the saved bundle or, when there is
 * none, the intent extras, under the keys onSaveInstanceState writes. Tab ids 0 to 3 select the
 * fragment in showTab, while drop-down positions go through the four index fields, which depend on
 * fullMode. Each fragment gets one of the listener fields, and the result stays RESULT_CANCELED
 * unless changed later. fullMode and level are static, so every instance and isFullMode see the
 * last restored values.
 */
package info.oblatia.tetsutomodiaviewer;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.ArrayAdapter;

import java.io.File;

public class FileSelectorActivity extends ActionBarActivity {

	/**
	 * Id of the tab shown, 0 to 3, saved under "mode".
	 */
	int mode;

	/**
	 * True until the first fragment is shown; showFragment uses it to choose add or replace.
	 */
	private boolean isFirst;

	String startDir;
	private static boolean fullMode;
	private String favorite;
	String lastDir;

	/**
	 * Static like fullMode. It is passed to DownloadFragment.
	 */
	private static int level;

	int fileTabIndex;
	int favoriteTabIndex;
	int directoryTabIndex;
	int downloadTabIndex;

	/**
	 * Each listener is built on this activity and handed to the fragment created for its tab in
	 * showTab.
	 */
	FileChooserCallback fileListener = new FileChooserListener(this);
	private FavoriteListener favoriteListener = new ItemResultListener(this);
	FileSelectListener directoryListener = new EntryClickHandler(this);
	private LinkClickCallback downloadListener = new LinkResultListener(this);

	private void restoreState(Bundle savedInstanceState) {
		Bundle restoreData = savedInstanceState;
		if(savedInstanceState == null) {
			// The launching intent's extras use the same keys; a missing key reads as 0, false or
			// null, except "first", which defaults to true.
			restoreData = getIntent().getExtras();
		}

		mode = restoreData.getInt("mode");
		isFirst = restoreData.getBoolean("first", true);
		startDir = restoreData.getString("dir");
		favorite = restoreData.getString("favorite");
		lastDir = restoreData.getString("last_dir");
		fullMode = restoreData.getBoolean("mode2");
		level = restoreData.getInt("level");

		// The layout must be set before the action bar and fragment container are used below.
		setContentView(R.layout.fileselector_main);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		String[] lists;
		// The tab order differs between the two lists. Outside full mode, the download tab is at index
		// 1 and favourites at 3.
		if(fullMode) {
			lists = getResources().getStringArray(R.array.fileselect_list);
			fileTabIndex = 0;
			favoriteTabIndex = 1;
			directoryTabIndex = 2;
			downloadTabIndex = 3;
		}else{
			lists = getResources().getStringArray(R.array.fileselect_list_ads);
			fileTabIndex = 0;
			favoriteTabIndex = 3;
			directoryTabIndex = 2;
			downloadTabIndex = 1;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_white, lists);
		actionBar.setListNavigationCallbacks(adapter,
				new NavigationListener(this));

		setResult(RESULT_CANCELED);

		showTab(mode);
		// The fragment is shown first, then the drop-down is moved to the matching list position
		// through tabPosition.
		getSupportActionBar().setSelectedNavigationItem(tabPosition(mode));
	}

	// The list position of tab id 0 to 3; the two lists differ only for ids 1 and 3.
	int tabPosition(int id) {
		// Outside full mode, id 3 gives 1 and id 1 gives 3; ids 0 and 2 pass through in both
		// modes.
		return id == 1 ? favoriteTabIndex : id == 3 ? downloadTabIndex : id;
	}

	private void showFragment(FragmentManager fragmentManager, Fragment fragment) {
		// The first fragment is added without a back-stack entry; later ones replace it and are
		// pushed, so Back returns to the previous tab's fragment.
		if(isFirst) {
			isFirst = false;
			fragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit();
		}else{
			fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
		}
	}

	public static boolean isFullMode() {
		return fullMode;
	}

	final void showTab(int index) {
		mode = index;
		FragmentManager fragmentManager = getSupportFragmentManager();
		switch (mode) {
		// ファイルリスト
		case 0: {
			String safetyPath = Environment.getExternalStorageDirectory().toString();
			String defaultPath = safetyPath;
			if(startDir != null) {
				defaultPath = startDir;
			}

			// アクセス権がない場合やディレクトリが存在しない場合はセーフティディレクトリ( /sdcard など)を指定
			File dir = new File(defaultPath);
			if(!dir.canRead()) {
				dir = new File(safetyPath);
			}

			// The fragment receives startDir unchanged alongside the readable dir chosen above,
			// plus lastDir.
			FileBrowserFragment fragment = FileBrowserFragment.newInstance(fileTabIndex, startDir, dir, lastDir, true);
			fragment.setListener(fileListener);
			showFragment(fragmentManager, fragment);
		} break;
		// お気に入り
		case 1:
			FavoriteFragment favoriteFragment = FavoriteFragment.newInstance(favoriteTabIndex, favorite);
			favoriteFragment.setListener(favoriteListener);
			showFragment(fragmentManager, favoriteFragment);
			break;

		// ディレクトリツリー
		case 2:
			// The directory tree always starts at the filesystem root.
			String rootDir = "/";
			DirectoryFragment directoryFragment = DirectoryFragment.newInstance(directoryTabIndex, rootDir);
			directoryFragment.setListener(directoryListener);
			showFragment(fragmentManager, directoryFragment);
			break;

		case 3:
			DownloadFragment downloadFragment = DownloadFragment.newInstance(downloadTabIndex, level);
			downloadFragment.setOnEntryClickListener(downloadListener);
			showFragment(fragmentManager, downloadFragment);
			break;

		// Any id outside 0 to 3 closes the activity.
		default:
			finish();
			break;
		}
	}

	/**
	 * Takes a drop-down position, not a tab id; tabPosition maps ids to positions.
	 */
	public void selectTab(int index) {
		ActionBar ab = getSupportActionBar();
		ab.setSelectedNavigationItem(index);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		restoreState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys match restoreState; "mode2" holds fullMode.
		outState.putInt("mode", mode);
		outState.putBoolean("first", isFirst);
		outState.putString("dir", startDir);
		outState.putString("favorite", favorite);
		outState.putString("last_dir", lastDir);
		outState.putBoolean("mode2", fullMode);
		outState.putInt("level", level);
	}
}
