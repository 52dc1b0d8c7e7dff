package info.oblatia.tetsutomodiaviewer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Rechecks the fixed-point buttons whenever the name text changes.
 */
class TextWatcherListener implements TextWatcher {

	final FixedPointSettingFragment fragment;

	TextWatcherListener(FixedPointSettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		fragment.updateButtonState();
	}
}
