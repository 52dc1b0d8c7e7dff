/*
 * Reacts to a choice in the file browser. A null file means going up, so a new browser opens on
 * the parent of d. A readable directory opens a new browser on itself, and a readable plain file
 * ends the activity with mode 0 and its path. An unreadable one only shows a short toast.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import java.io.File;

class FileChooserListener implements FileChooserCallback {
    final FileSelectorActivity activity;

    FileChooserListener(FileSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFileSelected(File f, File d) {
        if (f == null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // d must be non-null and have a parent path here, since new File(String) throws on a
            // null path.
            FileBrowserFragment fb = FileBrowserFragment.newInstance(activity.fileTabIndex,activity.startDir,
                    new File(d.getParent()),activity.lastDir, false);
            fb.setListener(activity.fileListener);
            ft.replace(R.id.fragment_container, fb);
            // Each new browser replaces the current one and goes on the back stack, so Back
            // returns to the previous folder.
            ft.addToBackStack(null);
            ft.commit();
        }
        else {
            // Readability is checked first, so an unreadable directory also gets only the toast.
            if (!f.canRead()) {
                Toast.makeText(activity, "読み込めません", Toast.LENGTH_SHORT).show();
            }
            else if (f.isDirectory()) {
                FragmentManager fm = activity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                FileBrowserFragment fb = FileBrowserFragment.newInstance(activity.fileTabIndex,activity.startDir,
                        f,activity.lastDir,false);
                fb.setListener(activity.fileListener);
                ft.replace(R.id.fragment_container, fb);
                ft.addToBackStack(null);
                ft.commit();
            }
            else if (f.isFile()) {
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putInt("mode",0);
                extras.putString("filename", f.getPath());
                intent.putExtras(extras);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }
}
