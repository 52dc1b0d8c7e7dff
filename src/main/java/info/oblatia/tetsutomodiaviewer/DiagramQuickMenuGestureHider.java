/*
 * Runnable that finds the view with id quickmenu under the diagram view's parent and hides it at
 * once; nothing happens when no such view exists.
 */
package info.oblatia.tetsutomodiaviewer;

import android.view.ViewGroup;

class DiagramQuickMenuGestureHider implements Runnable {
	
	final DiagramView diagramView;
	
	DiagramQuickMenuGestureHider(DiagramView diagramView) {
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
