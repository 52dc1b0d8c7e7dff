/*
 * Applies one fixed-point edit to the route on a background thread: onPreExecute marks the route
 * dirty and shows a progress dialog, doInBackground runs runOperation, and onPostExecute dismisses
 * the dialog and sends the fragment back to the list. The dialog reference lives in
 * fragment.progressDialog, shared with onDialogCreated.
 */
package info.oblatia.tetsutomodiaviewer;

import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;

class FixedPointTask extends AsyncTask<FixedPointParams, Integer, Boolean> implements ProgressDialogCallback {
    final FixedPointSettingFragment fragment;

    FixedPointTask(FixedPointSettingFragment f) {
        fragment = f;
     }

    @Override
    protected Boolean doInBackground(FixedPointParams... params) {
        return runOperation(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        finishTask(result);
    }

    // 0: insert a fixed point, 1: rename and move it, 2: remove it
    protected Boolean runOperation(FixedPointParams... params) {
        switch (params[0].operation) {
        case 0:
            params[0].route.insertStop(params[0].name, params[0].index, params[0].position);
            break;
        case 1:
            params[0].route.stops.get(params[0].index).stationName = params[0].name;
            params[0].route.adjustStopTime(params[0].index, params[0].position);
            break;
        case 2:
            params[0].route.removeStop(params[0].index);
            // removeStop leaves the row indexes and train segments to its caller, as insertStop
            // rebuilds them itself.
            params[0].route.rebuildIndexes();
            params[0].route.updateEvents();
            params[0].route.rebuildLayout();
            break;
        default:
            break;
        }
        // Clears the params' route reference once the edit is applied.
        params[0].route = null;
        // Returns true for every operation, unknown ones included; finishTask does not read the
        // value.
        return true;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the route is marked changed before any
        // edit starts.
        fragment.route.markDirty();
        fragment.progressDialog = ProgressDialogFragment.newInstance(fragment, 0, "", fragment.getString(R.string.fixed_processing), null, 100, 0);
        FragmentManager supportFragmentManager = fragment.getActivity().getSupportFragmentManager();
        fragment.progressDialog.show(supportFragmentManager, "FIXEDPOINT");
    }

    protected void finishTask(Boolean result) {
        try {
            if (fragment.progressDialog != null) {
                fragment.progressDialog.dismiss();
                fragment.progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally so the return to the list happens even when dismissing the dialog throws.
            try {
                fragment.refreshMainActivity();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    public void onProgressCancelled() {
    }

    @Override
    public void onDialogCreated(ProgressDialogFragment dialog) {
        // Adopts the given dialog only when the fragment holds none.
        if (fragment.progressDialog == null) {
            fragment.progressDialog = dialog;
        }
    }
}
