/*
 * Runnable that hides the quick menu at once; it finds the menu by id under the view's
 * grandparent, which must be a ViewGroup, and does nothing when no menu is found.
 */
package info.oblatia.tetsutomodiaviewer;

import android.view.ViewGroup;

class HideQuickMenuRunnable
    implements Runnable {

    final StationTimeTableView view;

    HideQuickMenuRunnable(StationTimeTableView timeTableView) {
        view = timeTableView;
    }

    @Override
    public void run() {
        ViewGroup panel = (ViewGroup) view.getParent().getParent();
        QuickMenuView menu = (QuickMenuView) panel.findViewById(R.id.quickmenu);
        if (menu != null) {
            menu.hideNow();
        }
    }
}
