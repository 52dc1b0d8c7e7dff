/*
 * Ties the action-bar drawer indicator to the owning TimetableFragment and changes which of that
 * fragment's options-menu items are visible as the drawer opens and closes. It reads
 * owner.optionsMenu, which stays null until the fragment has inflated its menu and again after
 * onDestroy; while it is null, both handlers do nothing. Opening the drawer hides the listed items
 * and closing it shows them again, so the action bar holds only the drawer indicator while the
 * drawer is over the content.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class DrawerToggle extends ActionBarDrawerToggle {
  final TimetableFragment owner;
  /**
   * The owner is kept only so the drawer callbacks can reach its options menu; the other arguments
   * go straight to ActionBarDrawerToggle.
   */
  DrawerToggle(TimetableFragment owner,
      Activity activity, DrawerLayout drawerLayout,
      int drawerImageRes, int openDrawerContentDescRes,
      int closeDrawerContentDescRes) {
    super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes,
        closeDrawerContentDescRes);
    this.owner = owner;
  }

  @Override
  public void onDrawerClosed(View drawerView) {
    if (owner.optionsMenu != null) {
      // Search and filter are null-checked, as in the open handler. Every other item must exist
      // in the inflated menu, or setVisible throws.
      if (owner.optionsMenu.findItem(R.id.menuItemSearch) != null) {
        owner.optionsMenu.findItem(R.id.menuItemSearch).setVisible(true);
      }
      if (owner.optionsMenu.findItem(R.id.menuItemFilter) != null) {
        owner.optionsMenu.findItem(R.id.menuItemFilter).setVisible(true);
      }
      owner.optionsMenu.findItem(R.id.menuItemSort).setVisible(true);
      owner.optionsMenu.findItem(R.id.menuItemSelectDia).setVisible(true);
      owner.optionsMenu.findItem(R.id.menuItemClose).setVisible(true);
      owner.optionsMenu.findItem(R.id.menuItemOpenFile).setVisible(true);
      owner.optionsMenu.findItem(R.id.menuItemPreference).setVisible(true);
      owner.optionsMenu.findItem(R.id.menuItemAbout).setVisible(true);
    }
  }

  @Override
  public void onDrawerOpened(View drawerView) {
    // Like the close handler, search and filter are null-checked and each other item must exist in
    // the menu. Sort is not in this list, so opening the drawer leaves its visibility unchanged.
    if (owner.optionsMenu != null) {
      if (owner.optionsMenu.findItem(R.id.menuItemSearch) != null) {
        owner.optionsMenu.findItem(R.id.menuItemSearch).setVisible(false);
      }
      if (owner.optionsMenu.findItem(R.id.menuItemFilter) != null) {
        owner.optionsMenu.findItem(R.id.menuItemFilter).setVisible(false);
      }
      owner.optionsMenu.findItem(R.id.menuItemSelectDia).setVisible(false);
      owner.optionsMenu.findItem(R.id.menuItemClose).setVisible(false);
      owner.optionsMenu.findItem(R.id.menuItemOpenFile).setVisible(false);
      owner.optionsMenu.findItem(R.id.menuItemPreference).setVisible(false);
      owner.optionsMenu.findItem(R.id.menuItemAbout).setVisible(false);
    }
  }

}
