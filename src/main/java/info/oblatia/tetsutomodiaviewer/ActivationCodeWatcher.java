package info.oblatia.tetsutomodiaviewer;

/**
 * Rechecks the activation dialog's OK button whenever the activation code text changes.
 */
class ActivationCodeWatcher extends ActivationIdWatcher {

	ActivationCodeWatcher(ActivateDialog dialog) {
		super(dialog);
	}
}
