/*
 * Collapses the search menu item's action view whenever focus on the watched view changes, whether
 * the view gains focus or loses it.
 */
package info.oblatia.tetsutomodiaviewer;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;

class FocusCollapseListener implements View.OnFocusChangeListener {
    private final MenuItem menuItem;
    final TimetableFragment owner;

    FocusCollapseListener(TimetableFragment host,MenuItem searchMenuItem){
        this.owner = host;
        this.menuItem = searchMenuItem;
    }

    @Override public void onFocusChange(View v,boolean hasFocus){
        MenuItemCompat.collapseActionView(menuItem);
    }
}
