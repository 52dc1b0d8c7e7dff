/*
 * Runnable that looks up the quickmenu view under the diagram view's parent and hides it
 * immediately; the parent must be a non-null ViewGroup.
 */
package info.oblatia.tetsutomodiaviewer;

import android.view.ViewGroup;

class DiagramQuickMenuHider implements Runnable {
	
	final DiagramView diagramView;
	
	DiagramQuickMenuHider(DiagramView diagramView) {
		this.diagramView = diagramView;
	}
	
	@Override
	public void run() {
        ViewGroup root = (ViewGroup)diagramView.getParent();
        QuickMenuView quickMenu = (QuickMenuView)root.findViewById(R.id.quickmenu);
        if (quickMenu != null) {
           quickMenu.hideNow();      
        }
	}
}
