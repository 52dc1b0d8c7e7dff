package info.oblatia.tetsutomodiaviewer;

import android.view.View;

/**
 * Implemented by StationFragment. Views report train selection, info requests and quick-menu
 * presses through it.
 */
public interface TimeTableEventListener {
    /**
     * 列車が選択された
     */
    void onTrainSelected(View view, int id, Timetable entry, int index);

    /**
     * QuickMenuボタンが押された
     */
    void onQuickMenuPressed(View view);

    /**
     * 情報表示
     */
    void showTrainInfo(View view, Timetable entry);


    /**
     * QuickMenuボタンが離された
     */
    void onQuickMenuReleased(View view);
}
