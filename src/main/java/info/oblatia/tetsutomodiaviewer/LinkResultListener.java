/*
 * Ends the file selector when a link entry is chosen, returning RESULT_OK with mode 3 and the
 * entry's title, size and link as strings.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

class LinkResultListener implements LinkClickCallback {
    final FileSelectorActivity activity;

    LinkResultListener(FileSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFileSelected(LinkEntry entry) {
        try {
            Intent intent = new Intent();
            Bundle extras = new Bundle();
            extras.putInt("mode",3);
            extras.putString("title", new String(entry.title));
            extras.putString("size",new String(entry.size));
            extras.putString("link",new String(entry.link));
            intent.putExtras(extras);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
        catch (Exception e) {
            // If building the result fails, for example when a null field is passed to new String,
            // the error is printed and the activity stays open with no result.
            e.printStackTrace();
        }
    }
}
