/*
 * Counterpart of HideQuickMenuRunnable: finds the quick menu by id under the view's grandparent
 * and shows it, doing nothing when the menu is absent.
 */
package info.oblatia.tetsutomodiaviewer;

import android.view.ViewGroup;

class ShowQuickMenuRunnable
    implements Runnable {

    final StationTimeTableView view;

    ShowQuickMenuRunnable(StationTimeTableView timeTableView) {
        view = timeTableView;
    }

    @Override
    public void run() {
        ViewGroup panel = (ViewGroup) view.getParent().getParent();
        QuickMenuView menu = (QuickMenuView) panel.findViewById(R.id.quickmenu);
        if (menu != null) {
            menu.show();
        }
    }
}
