package info.oblatia.tetsutomodiaviewer;

import android.content.DialogInterface;

/**
 * Button handler for a confirm dialog. On click it clears history in the dialog's target
 * fragment.
 */
class DialogTargetClickListener implements DialogInterface.OnClickListener {
    final ConfirmDialogFragment fragment;

    DialogTargetClickListener(ConfirmDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The target fragment must be a FrontFragment. Any other target makes the cast throw
     * ClassCastException.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int clickedItem) {
        ((FrontFragment)fragment.getTargetFragment()).clearHistory();
    }
}
