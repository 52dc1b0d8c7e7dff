/*
 * Saves the current timetable off the UI thread while a progress dialog is shown. onPreExecute
 * creates the dialog and stores it in owner.progressDialog. doInBackground writes the data through
 * TetsutomoSerializer in the mode given by SaveParams, and onPostExecute clears the dirty flag on
 * success, posts a toast and dismisses the dialog. Mode 0 writes straight to the given path. Mode
 * 1 first writes a timestamped file in the target directory and then moves it onto the target.
 */
package info.oblatia.tetsutomodiaviewer;

import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.text.format.Time;

import java.io.File;

class SaveTimetableTask extends AsyncTask implements ProgressDialogCallback {
    final TimetableFragment owner;
    SaveTimetableTask(TimetableFragment host){
        this.owner=host;
    }

    protected Boolean saveInBackground(SaveParams... params) {
        boolean result = false;
        RecordList warnings = new RecordList();
        try {

            // Modes other than 0 and 1 leave result false, and so does any exception, because
            // result starts false.
            switch (params[0].getMode()) {
                case 0: { // save as
                    result = TetsutomoSerializer.saveToFile(owner.getActivity(), owner.getDiaData(), params[0].getPath(), true, warnings);
                    break;
                }
                case 1: { // save
                    Time ctime = new Time("Asia/Tokyo");
                    ctime.setToNow();
                    String filename = params[0].getFileName();
                    // Directory "/d" and file "a.ttd" give "/d/" plus a 14-digit Tokyo timestamp
                    // plus "_a.ttd"; months are zero-based in Time, hence +1.
                    String datfile = String.format("%s/%04d%02d%02d%02d%02d%02d_%s",
                            params[0].getDirectory(), ctime.year, ctime.month + 1, ctime.monthDay,
                            ctime.hour, ctime.minute, ctime.second, filename);
                    File tempFile = new File(datfile);
                    boolean saved = TetsutomoSerializer.saveToFile(owner.getActivity(),
                            owner.getDiaData(), tempFile.getPath(), true, warnings);
                    // The existing target is removed only after the serializer reports success and
                    // the new file exists, so a failed write leaves the old file in place.
                    if (tempFile.exists() && saved) {
                        File targetFile = new File(params[0].getPath());
                        if (targetFile.exists())
                            targetFile.delete();
                        tempFile.renameTo(targetFile);
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    public void onProgressCancelled() {
    }

    public void onDialogCreated(ProgressDialogFragment obj) {
        // A dialog is adopted only when none is recorded, so the one created in onPreExecute is
        // kept.
        if (owner.progressDialog == null)
            owner.progressDialog = obj;
    }

    /**
     * A successful save marks the data clean. The toast is posted to the UI thread. The progress
     * dialog is then dismissed and the owner's reference cleared so the next task can set its own.
     */
    protected void finishSave(Boolean result) {
        try {
            if (result)
                owner.getDiaData().clearDirty();
            int msgid = (result ? R.string.ttd_saved : R.string.ttd_save_fail);
            owner.getActivity().runOnUiThread(new ToastRunnable(this, msgid));
            if (owner.progressDialog != null) {
                owner.progressDialog.dismiss();
                owner.progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Only params[0] is read, and it must be a SaveParams.
        return saveInBackground((SaveParams) params[0]);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object success) {
        finishSave((Boolean) success);
    }

    @Override
    protected void onPreExecute() {
        // The dialog is stored on the owner before it is shown, so finishSave finds it there.
        owner.progressDialog = ProgressDialogFragment.newInstance(owner,
                0, "", owner.getString(R.string.save_processing), null, 100, 0);
        FragmentManager fragmentManager = owner.getActivity().getSupportFragmentManager();
        owner.progressDialog.show(fragmentManager, "SAVETIMETABLE");
    }

}
