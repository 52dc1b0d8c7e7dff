package info.oblatia.tetsutomodiaviewer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Rechecks the activation dialog's OK button whenever the activation id text changes.
 */
class ActivationIdWatcher implements TextWatcher {

	final ActivateDialog dialog;

	ActivationIdWatcher(ActivateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		dialog.updateOkButton();
	}
}
