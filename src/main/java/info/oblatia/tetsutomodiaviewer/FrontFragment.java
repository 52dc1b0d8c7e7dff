/*
 * Shows the start screen: a list whose first rows are fixed action entries (open, favorites, and a
 * Dropbox entry when that preference is on) followed by the history entries, plus buttons and an
 * options menu that forward to MainActivity. Which layout, menu items and buttons appear depends
 * on MainActivity's premium, trial, basic and minimal levels. The CLEARPRIV argument, carried
 * through saved state, makes onCreate clear the stored file through AppUtils. List taps are
 * handled by FrontItemClickListener according to each entry's kind.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

public class FrontFragment extends Fragment implements View.OnClickListener {
    public static String TAG = "FrontFragment";
	public static FrontFragment newInstance(boolean clear) {
		final FrontFragment f = new FrontFragment();
		final Bundle args = new Bundle();
        args.putBoolean("CLEARPRIV", clear);
        f.setArguments(args);
		return f;
    }
    private boolean clearPrivate;
	private ConfirmDialogFragment historyDeleteDialog;
	ProgressDialogFragment progressDialog;
    /**
     * Kept from onCreateOptionsMenu so the About action can later show the activation item; null
     * until the menu exists.
     */
    private Menu optionsMenu = null;

	/**
	 * Rebuilds the adapter on every call: kinds 99, 98 and, when enabled, 97 come first, then each
	 * non-null history entry. E.g. with Dropbox off and three history entries the list has 5 rows
	 * and history entry 0 sits at position 2. Needs getView to be non-null.
	 */
	private void populateList() {
		final ListView listView = (ListView)getView().findViewById(R.id.list);
		if (listView != null) {
			final FileItemAdapter adapter = new FileItemAdapter(this, getActivity(), 0);
			final MainActivity activity = (MainActivity) getActivity();
			final HistoryManager history = activity.getHistory();
			FileEntry fe = new FileEntry();
			fe.setKind(99);
	        fe.path = getActivity().getString(R.string.open_button);
	        adapter.add(fe);
	        fe = new FileEntry();
	        fe.setKind(98);
	        fe.path = getActivity().getString(R.string.button_favorite);
	        adapter.add(fe);
	        boolean dropboxEnabled = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("dropbox_button", false);
	        if (dropboxEnabled) {
				fe = new FileEntry();
				fe.setKind(97);
		        fe.path = getActivity().getString(R.string.button_dropbox);
		        adapter.add(fe);
	        }
			for (int ii = 0; ii < history.size(); ++ii) {
				fe = history.getEntry(ii);
				if (fe != null)
					adapter.add(fe.copy());
			}
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Resets the stored history and redraws the list; does nothing when the activity has no
	 * history.
	 */
	public void clearHistory() {
		final MainActivity activity = (MainActivity) getActivity();
		final HistoryManager history = activity.getHistory();
		if (history != null) {
			final SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			history.reset(prefs);
			populateList();
		}
	}
	
	/**
	 * Starts an ActivationTask with both values and also stores last under common_common0 at once;
	 * commit writes synchronously on the calling thread.
	 */
	public void saveRecentFile(String last, String path) {
		ActivationTask saveTask = new ActivationTask(this);
		saveTask.execute(new ActivationCredentials(this, last, path));
		final SharedPreferences prefs = android.preference.PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putString("common_common0", last);
			editor.commit();
		}
	}

	/**
	 * Only the open, Dropbox and download buttons are toggled, skipping any the current layout
	 * lacks; the ads button is not touched.
	 */
	public void setButtonsClickable(boolean clickable) {
		final View view = getView();
		if (view != null) {
			View button = view.findViewById(R.id.open_button);
			if (button != null)
				button.setClickable(clickable);
			button = view.findViewById(R.id.dropbox_button);
			if (button != null)
				button.setClickable(clickable);
			button = view.findViewById(R.id.download_button);
			if (button != null)
				button.setClickable(clickable);
		}
	}
	
	/**
	 * Open and Dropbox disable the buttons after starting the next screen; download does so only
	 * with a network and otherwise shows an error dialog and leaves them clickable.
	 */
	public void onClick(View v) {
		final MainActivity activity = (MainActivity) getActivity();
		if (activity == null)
			return;
		switch (v.getId()) {
		case R.id.open_button:
			activity.openFileBrowser();
			setButtonsClickable(false);
			break;
		case R.id.dropbox_button:
			activity.openDownloadSelector();
			setButtonsClickable(false);
			break;
		case R.id.download_button:
			if (activity.isNetworkAvailable()) {
				activity.openLinkSelector();
			    setButtonsClickable(false);
			} else {
	            AppUtils.showMessageDialog(getActivity(), this.getString(R.string.errmsg_error), this.getString(R.string.errmsg_internet));				
			}
			break;
		case R.id.ads_button:
			activity.requestNoAds();
			break;
		default:
			break;
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Saved state comes first because onSaveInstanceState stores CLEARPRIV under the same key.
    	Bundle args = savedInstanceState;
    	if (args == null)
    		args = getArguments();
    	clearPrivate = args.getBoolean("CLEARPRIV");
    	// Clearing runs in every onCreate where the flag is true, including a recreation from
    	// saved state.
    	if (clearPrivate) {
            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            AppUtils.clearDiaFile(prefs);    		
    	}
    	setRetainInstance(true);
        setHasOptionsMenu(true);
    }
    
    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
    	// The ad menu is the default and the plain menu is used only at premium level; the
    	// activation item always starts hidden.
    	int menuId = R.menu.front_menu_ads;
    	if (MainActivity.isPremiumLevel())
    		menuId = R.menu.front_menu;
    	inflater.inflate(menuId, menu);
        optionsMenu = menu;
    	MenuItem item = optionsMenu.findItem(R.id.menuItemActivation);
    	if (item != null) {
    		item.setVisible(false);
    	}
    	// Trial level also hides the preferences and open-file items.
    	if (MainActivity.isTrialLevel()) {
    		item = menu.findItem(R.id.menuItemPreference);
    		if (item != null) {
    			item.setVisible(false);
    		}
    		item = menu.findItem(R.id.menuItemOpenFile);
    		if (item != null) {
    			item.setVisible(false);
    		}
    	}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same premium split as the menu: the ad layout unless premium.
        int layout_id = R.layout.front_fragment_ads;
        if (MainActivity.isPremiumLevel()) {
        	layout_id = R.layout.front_fragment;
        }
        View view = inflater.inflate(layout_id, container, false);
    	View button = view.findViewById(R.id.open_button);
    	if (button != null)
    		button.setOnClickListener(this);
    	button = view.findViewById(R.id.dropbox_button);
    	if (button != null)
    		button.setOnClickListener(this);
    	button = view.findViewById(R.id.download_button);
    	if (button != null)
    		button.setOnClickListener(this);
    	button = view.findViewById(R.id.ads_button);
    	if (button != null)
    		button.setOnClickListener(this);
    	// Trial level hides the Dropbox button after its listener is set.
    	if (MainActivity.isTrialLevel()) {
        	button = view.findViewById(R.id.dropbox_button);
        	if (button != null)
        		button.setVisibility(View.GONE);    		
    	}
    	// Basic level changes the ads_restrict text to the restriction label.
    	if (MainActivity.isBasicLevel()) {
        	button = view.findViewById(R.id.ads_restrict);
        	if (button != null)
        		((TextView)button).setText(R.string.menu_restrict);
        	if (MainActivity.isMinimalLevel()) {
            	button = view.findViewById(R.id.open_button);
        	}    		
    	}
        ListView listView = (ListView) view.findViewById(R.id.list);
        if (listView != null) {
            // Single-choice mode lets the list mark the tapped row.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setOnItemClickListener(new FrontItemClickListener(this));
        }
        ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((ActionBarActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Any exception in a handler is printed and control falls to the superclass call; history
    	// clearing breaks rather than returns, so it reaches that call too.
    	try {
	        switch (item.getItemId()) {
	        case R.id.menuItemOpenFile:
	            final MainActivity activity = (MainActivity) getActivity();
	            activity.openFileBrowser();
				setButtonsClickable(false);
				return true;
	        case R.id.menuItemPreference:
	            ((MainActivity) getActivity()).openPreferences();
	            return true;
	        case R.id.menuItemHistoryClear:
	    		historyDeleteDialog = ConfirmDialogFragment.newInstance(this);
	            historyDeleteDialog.show(getChildFragmentManager(), "FileHistoryDeleteDialog");
	            break;
	        case R.id.menuItemAbout:
					try {
						// Each About selection decrements the retries, and the activation item
						// becomes visible once none remain.
						MainActivity.decrementRetries();
						if (optionsMenu != null) {
					    	MenuItem activationItem = optionsMenu.findItem(R.id.menuItemActivation);
					    	if (activationItem != null) {
					    		activationItem.setVisible(MainActivity.noRetriesLeft());
					    	}
						}
					} catch (Exception ee) {
						ee.printStackTrace();
					}
            	((MainActivity)getActivity()).showAboutDialog();
	            return true;
	        case R.id.menuItemActivation:
	    		ActivateDialog.newInstance(this, "").show(getChildFragmentManager(), "ActivateDialog");
        		return true;
	        default:
	            break;
	        }
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu (Menu menu) {
    	super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	// Saves the flag so onCreate finds it after recreation.
    	outState.putBoolean("CLEARPRIV", clearPrivate);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // populateList reads getView, which is available from here.
        populateList();
    }
}
