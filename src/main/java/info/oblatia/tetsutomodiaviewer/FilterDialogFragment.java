/*
 * Modal dialog that edits one filter type for a timetable, with direction check boxes plus a check
 * box for each line style. Separate button listeners apply, cancel or reset the edits. Its state
 * lives in fields that the listeners read and write, seeded from the arguments on first creation
 * and from the saved state after recreation. A dismiss requested while the dialog is not resumed
 * is deferred and carried out in onResume.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;

public class FilterDialogFragment extends DialogFragment {
    private static final String tag = "FilterDialog";
    /**
     * Raw list of FilterEntry items; the row listeners change these same objects in place, so the
     * apply listener sees the edits.
     */
    ArrayList entries;
    boolean outbound;
    boolean inbound;
    int filterType;
    /**
     * Set when dismiss is called while not resumed; it is saved and restored so it survives
     * recreation.
     */
    boolean dismissPending;

    /**
     * The target must be a TimetableFragment. An entry is enabled when its style lacks the filter
     * flag. Direction values are stored inverted, so Outbound is true when the table does not
     * hide outbound trains.
     */
    public static FilterDialogFragment newInstance(Fragment fragment, int filter) {
        StationTimeTable stt = ((TimetableFragment)fragment).getDiaData();
        ArrayList<FilterEntry> list = new ArrayList<FilterEntry>();
        for (int i = 0; i < stt.lineStyles.size(); i++) {
            TextCell tc = (TextCell)stt.lineStyles.get(i);
            list.add(new FilterEntry(i, !tc.hasFlags(filter),tc.label));
        }

        FilterDialogFragment f = new FilterDialogFragment();
        Bundle args = new Bundle();
        args.putInt("Filter", filter);
        args.putBoolean("Outbound", !stt.isOutboundHidden());
        args.putBoolean("Inbound", !stt.isInboundHidden());
        args.putParcelableArrayList("Train", list);
        f.setArguments(args);
        f.setCancelable(false);
        f.setTargetFragment(fragment,0);
        return f;
    }

    @Override
     public void dismiss() {
        // Dismisses only while resumed; otherwise the request is recorded and completed in
        // onResume.
        if (isResumed()) {
            super.dismiss();
        }
        else {
            dismissPending = true;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        Dialog dialog;

        // With no saved state the factory arguments are used; both bundles share the same keys,
        // and a missing mDismissFlag, as in the arguments, reads as false.
        if (state == null) {
            state = getArguments();
        }

        filterType = state.getInt("Filter");
        outbound = state.getBoolean("Outbound");
        inbound = state.getBoolean("Inbound");
        entries = state.getParcelableArrayList("Train");
        dismissPending = state.getBoolean("mDismissFlag");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.filter_dialog, null);
        CheckBox outboundBox = (CheckBox) view.findViewById(R.id.filter_outbound);
        outboundBox.setChecked(outbound);
        // The check listeners only mirror the box state into fields, so changes are kept across a
        // save and restore.
        outboundBox.setOnCheckedChangeListener(new OutboundCheckListener(this));

        CheckBox inboundBox = (CheckBox) view.findViewById(R.id.filter_inbound);
        inboundBox.setChecked(inbound);
        inboundBox.setOnCheckedChangeListener(new InboundCheckListener(this));

        // Direction boxes apply only to filter types 7 and 1; for other types the section is
        // hidden, and the apply and reset listeners also leave direction alone.
        if ((filterType != 7) && (filterType != 1)) {
            view.findViewById(R.id.filter_direction).setVisibility(View.GONE);
            outboundBox.setVisibility(View.GONE);
            inboundBox.setVisibility(View.GONE);
        }

        ListView lv = (ListView) view.findViewById(R.id.list);
        lv.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        FilterEntryAdapter clistAdapter = new FilterEntryAdapter(this, getActivity());
        for (int i = 0; i < entries.size(); i++) {
            clistAdapter.add((FilterEntry)entries.get(i));
        }
        lv.setAdapter(clistAdapter);

        // The positive listener reads the check boxes directly; the dialog is not cancelable, so
        // it closes through one of the three buttons.
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.filter_title))
                .setPositiveButton(getString(android.R.string.ok), new FilterApplyListener(this, outboundBox, inboundBox))
                .setNegativeButton(android.R.string.cancel, new FilterCancelListener(this))
                .setNeutralButton(R.string.filter_reset, new FilterResetListener(this))
                .setView(view)
                .create();

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
    @Override
    public void onResume() {
        // The dialog is looked up by its fixed tag, then dismissed and removed, and the pending
        // flag is cleared only once it is found.
        if (dismissPending) {
            Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
            if (f instanceof DialogFragment) {
                ((DialogFragment)f).dismiss();
                getFragmentManager().beginTransaction().remove(f).commit();
                dismissPending = false;
            }
        }
        super.onResume();
    }

    /**
     * Writes current edits under the argument keys, and a pending dismiss, so onCreateDialog can
     * restore them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Filter", filterType);
        outState.putBoolean("Outbound", outbound);
        outState.putBoolean("Inbound", inbound);
        outState.putParcelableArrayList("Train", entries);
        outState.putBoolean("mDismissFlag", dismissPending);
    }

    // The dialog is always shown under its own fixed tag.
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, FilterDialogFragment.tag);
    }
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, FilterDialogFragment.tag);
    }
}
