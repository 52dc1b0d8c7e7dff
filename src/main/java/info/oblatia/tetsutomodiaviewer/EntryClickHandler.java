/*
 * Handles a tapped list entry in the file selector by its type. Types 0 and 1 open a directory
 * view for the entry's path, and type 2 ends the activity with a result describing the entry. Any
 * other type does nothing.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

class EntryClickHandler implements FileSelectListener {
    final FileSelectorActivity activity;

    EntryClickHandler(FileSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFileSelected(ListEntry li) {
        try {
            switch (li.type) {
                case 0:
                case 1:
                    FragmentManager fm = activity.getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    DirectoryFragment df = DirectoryFragment.newInstance(activity.directoryTabIndex, li.getPath());
                    df.setListener(activity.directoryListener);
                    ft.replace(R.id.fragment_container, df);
                    // Adding to the back stack lets Back return to the previous listing.
                    ft.addToBackStack(null);
                    ft.commit();
                    break;
                case 2:
                    Intent intent = new Intent();
                    Bundle extras = new Bundle();
                    // Result mode 2 marks this kind of selection; size goes as a decimal string,
                    // so 1024 becomes "1024".
                    extras.putInt("mode",2);
                    extras.putString("filename", new String(li.getName()));
                    extras.putString("path", new String(li.getPath()));
                    extras.putString("size", new String(Long.toString(li.getSize())));
                    intent.putExtras(extras);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                    break;
            }
        }
        catch (Exception e) {
            // Any failure is only printed; the activity stays open and no result is set.
            e.printStackTrace();
        }
    }
}
