package info.oblatia.tetsutomodiaviewer;

import android.support.v7.app.ActionBar;

class NavigationListener implements ActionBar.OnNavigationListener {
    final FileSelectorActivity activity;

    NavigationListener(FileSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(int p, long id) {
        // Picking the tab that is already shown does nothing. Positions are checked against the
        // activity's index fields, and showTab gets the fixed ids 0 to 3.
        if (p != activity.tabPosition(activity.mode)) {
            if (p == activity.fileTabIndex) {
                activity.showTab(0);
            }
            else if (p == activity.favoriteTabIndex) {
                activity.showTab(1);
            }
            else if (p == activity.directoryTabIndex) {
                activity.showTab(2);
            }
            else if (p == activity.downloadTabIndex) {
                activity.showTab(3);
            }
        }
        return true;
    }
}
