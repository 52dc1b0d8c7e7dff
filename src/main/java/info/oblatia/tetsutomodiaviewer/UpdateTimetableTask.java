/*
 * Reloads preferences and rebuilds the timetable layout in the background while a progress dialog
 * is shown. A zero flag skips the work, so only the dialog is shown and dismissed. finishUpdate
 * only dismisses the dialog and refreshes no pages.
 */
package info.oblatia.tetsutomodiaviewer;

import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;

class UpdateTimetableTask extends AsyncTask implements ProgressDialogCallback {
    final TimetableFragment owner;

    UpdateTimetableTask(TimetableFragment host){
        this.owner = host;
    }

    protected Boolean updateInBackground(Integer... params) {
        int updateFlag = params[0];
        StationTimeTable table = owner.getDiaData();
        // Any nonzero value triggers the reload, so 1 and 4 act alike.
        if((updateFlag!=0)) {
            table.loadPreferences(owner.getActivity());
            table.rebuildLayout();
        }
        // The result is always true, and no exception is caught in this method.
        return true;
    }

    public void onProgressCancelled(){
    }

    public void onDialogCreated(ProgressDialogFragment obj) {
        if(owner.progressDialog==null)
            owner.progressDialog=obj;
    }
    protected void finishUpdate(Boolean result) {
        try {
            if(owner.progressDialog!=null){
                owner.progressDialog.dismiss();
                owner.progressDialog=null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // params[0] must be an Integer.
        return updateInBackground((Integer) params[0]);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object success) {
        finishUpdate((Boolean)success);
    }

    @Override
    protected void onPreExecute() {
        // Sets owner.progressDialog before showing, so onDialogCreated keeps this dialog rather than
        // adopting another.
        owner.progressDialog=ProgressDialogFragment.newInstance(owner,
                0,"",owner.getString(R.string.fixed_processing),null,100,0);
        FragmentManager fragmentManager=owner.getActivity().getSupportFragmentManager();
        owner.progressDialog.show(fragmentManager,"UPDATETIMETABLE");
    }
}
