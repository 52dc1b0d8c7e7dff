/*
 * Callback receiving a clicked view, its id, a timetable entry and an index.
 */
package info.oblatia.tetsutomodiaviewer;

import android.view.View;

public interface DiagramItemClickListener {
    void onDiagramItemClick(View view, int viewId, Timetable entry, int index);
}
