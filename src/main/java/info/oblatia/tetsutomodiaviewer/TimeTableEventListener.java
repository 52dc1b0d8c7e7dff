package info.oblatia.tetsutomodiaviewer;

import android.view.View;

/**
 * Implemented by the page fragments. Views report train selection, info requests and state
 * saves and restores through it.
 */
public interface TimeTableEventListener {
    /**
     * 列車が選択された
     */
    void onTrainSelected(View view, int id, Timetable entry, int index);

    /**
     * The view has restored its saved state.
     */
    void onStateRestored(View view);

    /**
     * 情報表示
     */
    void showTrainInfo(View view, Timetable entry);


    /**
     * The view is about to save its state.
     */
    void onStateSaving(View view);
}
