package info.oblatia.tetsutomodiaviewer;

/**
 * StationTimeTable.renderState: made with the table and dropped in its release; nothing reads it.
 */
public class RenderState {
}
