/*
 * Ends the file selector when a favorite is chosen. The activity finishes right after setting
 * RESULT_OK with mode 1 and the favorite's name under the filename key.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

class ItemResultListener implements FavoriteListener {
    final FileSelectorActivity activity;

    ItemResultListener(FileSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFavoriteSelected(FavoriteItem item) {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putInt("mode",1);
        extras.putString("filename", item.name);
        intent.putExtras(extras);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
