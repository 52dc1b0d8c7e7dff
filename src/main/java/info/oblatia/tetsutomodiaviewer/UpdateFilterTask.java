/*
 * Reapplies filtering, sorting or preferences to the owner's timetable in the background, then
 * refreshes the matching pages. An UpdateRequest carries the work: type 2 only re-sorts, and type
 * 1 reads bit flags. The same request object passes from doInBackground to onPostExecute, where
 * finishApply picks pages by the same type and flags and then dismisses the progress dialog that
 * onPreExecute stored on the owner.
 */
package info.oblatia.tetsutomodiaviewer;

import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;

class UpdateFilterTask extends AsyncTask implements ProgressDialogCallback {
    final TimetableFragment owner;

    UpdateFilterTask(TimetableFragment host){
        this.owner = host;
    }

    protected UpdateRequest applyInBackground(UpdateRequest... params) {
        UpdateRequest request = params[0];
        try {
            StationTimeTable table = owner.getDiaData();
            ViewSettings settings = table.getSettings();
            SortCondition condition = settings.getSortCondition();
            switch (request.type) {
                case 1: { // set filter
                    int flags = request.flags;
                    // Bit 2 refilters the tables and, unless the sort key is 0, sorts them again
                    // so the filtered order still follows the condition.
                    if ((flags & 2) == 2) {
                        table.filterTables();
                        if (condition.getSortKey() != 0)
                            table.applySort(condition);
                    }
                    // Bit 4 reloads preferences from the activity before rebuilding the layout, so
                    // the rebuild uses the new values. Bit 1 has no background work and only
                    // refreshes page 0 afterward. With flags 6, both steps run.
                    if ((flags & 4) == 4) {
                        table.loadPreferences(owner.getActivity());
                        table.rebuildLayout();
                    }
                    break;
                }
                case 2: // set sort
                    table.applySort(condition);
                    break;
                default:
                    break;
            }
            // succeeded is set true for any type, including unknown ones that do nothing.
            request.succeeded = true;
        } catch (Exception e) {
            e.printStackTrace();
            request.succeeded = false;
        }
        return request;
    }

    public void onProgressCancelled(){
    }

    public void onDialogCreated(ProgressDialogFragment obj) {
        // Keeps the dialog from onPreExecute when one is already recorded.
        if(owner.progressDialog==null)
            owner.progressDialog=obj;
    }
    /**
     * Each set bit refreshes its pages: 1 the diagram, 2 the outbound and inbound pages, 4 the
     * station page.
     */
    protected void finishApply(UpdateRequest result) {
        try {
            switch (result.type) {
                case 1: { // set filter
                    int flags = result.flags;
                    if ((flags & 1) == 1) {
                        owner.pages[0].onUpdate();
                    }
                    if ((flags & 2) == 2) {
                        owner.pages[1].refreshAllViews();
                        owner.pages[1].onUpdate();
                        owner.pages[2].refreshAllViews();
                        owner.pages[2].onUpdate();
                    }
                    if ((flags & 4) == 4) {
                        owner.pages[3].onUpdate();
                    }
                    break;
                }
                case 2: { // set sort
                    owner.pages[1].refreshAllViews();
                    owner.pages[1].onUpdate();
                    owner.pages[2].refreshAllViews();
                    owner.pages[2].onUpdate();
                    break;
                }
                default:
                    break;
            }
        }catch(Exception e){e.printStackTrace();}
        // Dismissal sits in its own try, so a failing page refresh still closes the dialog.
        try {
            if (owner.progressDialog != null) {
                owner.progressDialog.dismiss();
                owner.progressDialog = null;
            }
        }catch(Exception e){e.printStackTrace();}
    }

    @Override
    protected Object doInBackground(Object... params) {
        return applyInBackground((UpdateRequest) params[0]);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object success) {
        finishApply((UpdateRequest)success);
    }

    @Override
    protected void onPreExecute() {
        // The dialog is stored on the owner first so that finishApply can dismiss it.
        owner.progressDialog=ProgressDialogFragment.newInstance(owner,
                0,"",owner.getString(R.string.fixed_processing),null,100,0);
        FragmentManager fragmentManager=owner.getActivity().getSupportFragmentManager();
        owner.progressDialog.show(fragmentManager, "UPDATEFILTER");
    }
}
