package info.oblatia.tetsutomodiaviewer;

/**
 * Holds one edit. Operations 0 and 1 use name, index and position, and 2 uses index only. Fields
 * an operation does not use keep their defaults.
 */
class FixedPointParams {
    final FixedPointSettingFragment fragment;

    int operation;
    StationTimeTable route;
    String name;
    int index;
    int position;
    public FixedPointParams(FixedPointSettingFragment f, int op, StationTimeTable r, int i) {
        fragment = f;
        operation = op;
        route = r;
        index = i;
    }
    public FixedPointParams(FixedPointSettingFragment f, int op, StationTimeTable r, int i, int p) {
        fragment = f;
        operation = op;
        route = r;
        index = i;
        position = p;
    }
    public FixedPointParams(FixedPointSettingFragment f, int op, StationTimeTable r, String n, int i, int p) {
        fragment = f;
        operation = op;
        route = r;
        name = n;
        index = i;
        position = p;
    }
}
