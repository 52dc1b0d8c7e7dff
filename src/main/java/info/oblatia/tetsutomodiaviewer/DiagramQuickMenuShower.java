/*
 * Runnable that looks up the quickmenu view under the diagram view's parent and shows it, doing
 * nothing when the parent holds no such view.
 */
package info.oblatia.tetsutomodiaviewer;

import android.view.ViewGroup;

class DiagramQuickMenuShower implements Runnable {
	final DiagramView diagramView;

	DiagramQuickMenuShower(DiagramView diagramView) {
		this.diagramView = diagramView;
	}
	
	@Override
	public void run() {
        ViewGroup root = (ViewGroup)diagramView.getParent();
        QuickMenuView quickMenu = (QuickMenuView)root.findViewById(R.id.quickmenu);
        if (quickMenu != null) {
           quickMenu.show();      
        }
	}
}
