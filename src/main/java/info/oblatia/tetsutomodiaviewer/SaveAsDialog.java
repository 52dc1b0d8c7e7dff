/*
 * Non-cancelable dialog fragment for picking a directory and a file name to save timetable data
 * under. newInstance packs the start directory and name into arguments, and onCreateDialog reads
 * them back, or the saved state, then builds the AlertDialog with the name field, the directory
 * list and the Save and Cancel buttons. The helper listeners share state through the package
 * fields currentDir and dialogView: DirectoryClickListener changes currentDir and calls
 * updateDirectoryList, which rebuilds the list and then calls updateSaveButton. Save is enabled
 * only for a readable directory and a non-empty name that AppUtils.isValidFileName accepts, whose
 * ".ttd" file doesn't exist yet.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

public class SaveAsDialog extends DialogFragment {
	TimetableFragment callback;
	View dialogView;
	private String fileName;
	File currentDir;
	StationTimeTable diaData;
	private String rootDir;
	private String favoritesDir;
	private AlertDialog dialog;

	public static SaveAsDialog newInstance(Fragment target, String path,
			String fileName) {
		SaveAsDialog fragment = new SaveAsDialog();

		// An empty path starts browsing at the external storage root.
		if (path.equals(""))
			path = Environment.getExternalStorageDirectory().toString();

		File currentDir = new File(path);

		Bundle args = new Bundle();
		args.putSerializable("mCurrentDir", currentDir);
		args.putString("mFileName", fileName);
		fragment.setArguments(args);
		// Back and outside taps don't close the dialog, so only Save or Cancel ends it.
		fragment.setCancelable(false);
		// onCreateDialog and both button listeners reach the TimetableFragment through this
		// target.
		fragment.setTargetFragment(target, 0);

		return fragment;
	}

	void updateDirectoryList() {
		ListView dirList = (ListView) dialogView.findViewById(R.id.saveas_directory_list);
		SaveAsDirectoryAdapter adapter = new SaveAsDirectoryAdapter(this, getActivity());

		// Paths show relative to the storage root: with root /sdcard and currentDir /sdcard/dia
		// the header reads /dia and a null parent row comes first. At the root itself the header
		// reads "/" and there is no parent row.
		if (currentDir.getPath().length() > rootDir.length()) {
			adapter.add(null);
			((TextView) dialogView.findViewById(R.id.saveas_directory))
					.setText(new String(currentDir.getPath().substring(
							rootDir.length())));
		} else {
			((TextView) dialogView.findViewById(R.id.saveas_directory))
					.setText("/");
		}

		// In the directory MainActivity.getDataPath returns, the favorites subfolder is left out
		// of the list.
		boolean isDataPath = (favoritesDir.equals(currentDir.getPath()));

		// list files into adapter
		if (currentDir.canRead()) {
			for (File f : currentDir.listFiles()) {
				if (f.isDirectory()) {
					if (isDataPath && f.getName().equals("favorites"))
						continue;
					adapter.add(f);
				}
			}
		}

		dirList.setAdapter(adapter);

		// A new directory can change whether the target file already exists.
		updateSaveButton();
	}

	void updateSaveButton() {
		String fileName = ((EditText) dialogView.findViewById(R.id.saveas_edit))
				.getText().toString();

		// The positive button is null until the dialog has been shown, hence the check.
		Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

		if (btn != null) {
			if (fileName.equals("") || !currentDir.canRead()) {
				btn.setEnabled(false);
			} else {
				// E.g. "timetable" becomes "timetable.ttd" and is checked under currentDir; an
				// existing file keeps Save disabled so nothing is overwritten.
				fileName += ".ttd";
				String fullPath = currentDir.getPath() + "/" + fileName;
				boolean enabled = false;

				if (AppUtils.isValidFileName(fileName)) {
					File file = new File(fullPath);
					// If the existence check throws, Save stays disabled.
					try {
						enabled = !file.exists();
					} catch (Exception exception) {
						enabled = false;
					}
				}
				btn.setEnabled(enabled);
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		callback = ((TimetableFragment) getTargetFragment());
		diaData = callback.getDiaData();

		// A fresh dialog reads newInstance's arguments, and a recreated one reads the bundle from
		// onSaveInstanceState, which uses the same keys.
		if (savedInstanceState == null) {
			savedInstanceState = getArguments();
		}

		currentDir = (File) savedInstanceState.getSerializable("mCurrentDir");
		fileName = savedInstanceState.getString("mFileName");
		rootDir = Environment.getExternalStorageDirectory().toString();
		favoritesDir = ((MainActivity) getActivity()).getDataPath();

		dialogView = getActivity().getLayoutInflater().inflate(
				R.layout.saveas_dialog, null);

		EditText edit = ((EditText) dialogView.findViewById(R.id.saveas_edit));
		edit.setText(fileName);
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every edit re-runs the Save checks.
				updateSaveButton();
			}
		});

		edit.setFilters(new InputFilter[] { new FileNameFilter(this) });

		ListView dirList = (ListView) dialogView
				.findViewById(R.id.saveas_directory_list);

		dirList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		dirList.setOnItemClickListener(new DirectoryClickListener(this));

		dialog = new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.menu_saveas))
				.setPositiveButton(R.string.button_save,
						new SaveClickListener(this))
				.setNegativeButton(android.R.string.cancel,
						new SaveAsCancelListener(this)).setView(dialogView)
				.create();

		// Shown before updateDirectoryList so that updateSaveButton can get the positive button.
		dialog.show();

		updateDirectoryList();

		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// The keys must match those read in onCreateDialog.
		bundle.putSerializable("mCurrentDir", currentDir);
		bundle.putString("mFileName", fileName);
		super.onSaveInstanceState(bundle);
	}
}
