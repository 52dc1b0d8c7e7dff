package info.oblatia.tetsutomodiaviewer;

import android.view.View;

/**
 * Runnable that switches one view's header type; the view must be a TimeTableView or run() throws
 * ClassCastException.
 */
class HeaderTypeSwitchTask implements Runnable {
    private final View view;
    final TimetableFragment owner;
    HeaderTypeSwitchTask(TimetableFragment host, View view_){
        this.owner = host;
        this.view = view_;
    }
    @Override public void run(){
        ((TimeTableView)view).switchHeaderType();
    }
}
