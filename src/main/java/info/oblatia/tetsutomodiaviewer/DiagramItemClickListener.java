package info.oblatia.tetsutomodiaviewer;

import android.view.View;

public interface DiagramItemClickListener {
    void onDiagramItemClick(View view, int entryId, Timetable entry, int count);
}
