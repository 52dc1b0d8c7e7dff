/*
 * Runs the owner's search when a query is submitted, then collapses the search action view.
 */
package info.oblatia.tetsutomodiaviewer;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

class SearchViewListener implements SearchView.OnQueryTextListener {
    private final MenuItem menuItem;
    final TimetableFragment owner;
    SearchViewListener(TimetableFragment host,MenuItem searchMenuItem){
        this.owner = host;
        this.menuItem = searchMenuItem;
    }
    @Override public boolean onQueryTextSubmit(String query){
        owner.searchAndShow(query);
        MenuItemCompat.collapseActionView(menuItem);
        // Returning true marks the submission as handled, so SearchView performs no default
        // action.
        return true;
    }

    @Override public boolean onQueryTextChange(String query){
        // Returning false leaves typing to SearchView's default handling.
        return false;
    }
}
