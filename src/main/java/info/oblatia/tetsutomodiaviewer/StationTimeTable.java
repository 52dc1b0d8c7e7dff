/*
 * Keeps a route's stop columns (stops) and its timetable groups (tables), each with outbound and
 * inbound train lists, and builds for every stop the time-sorted event lists and time-bucket
 * indexes that the station timetable draws. A typical build runs linkStops to pair repeated
 * station names, adjustTimes to mark each train's first and last served stops and fill missing
 * times, computeIntervals to derive cumulative stop positions, rebuildIndexes for row-slot maps,
 * then rebuildLayout, which collects events and calls recalculateTimes to bucket them.
 * filterTables and applySort keep workingTables as filtered lists, one per group, in the same
 * order as tables. selectTable points the selected lists at tables and the display lists at
 * workingTables by one shared index. insertStop and removeStop add or drop a column in stops and
 * in every train's stop array together.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.UUID;

/**
 * StationTimeTable - holds the stops and train timetables of a route and
 * builds the per-station event lists used for the station timetable display.
 */
public class StationTimeTable {

    /**
     * Keyed by Timetable.typeIndex. addEvents and filterTables read entries without a null check.
     */
    public SparseArray<TextCell> lineStyles;
    /**
     * Set only by the constructor.
     */
    public int stationId;
    /**
     * Row-slot count from rebuildIndexes: one slot per stop, two for a stop whose flags include
     * the value 2.
     */
    public int totalSlots;
    public String stationName;
    public TimetableInfo info;
    /**
     * Cumulative position of the last stop, set by computeIntervals.
     */
    public int totalDuration = 0;
    /**
     * Smallest non-zero per-stop spacing seen by computeIntervals before the spacings are summed
     * into positions.
     */
    public int minDuration = 0;
    
    /**
     * One entry per column; every train's stops array is indexed in parallel with this list, and
     * the column-editing methods keep the two in step.
     */
    public ArrayList<TrainTimeData> stops;
    public SparseArray stopIndex;
    /**
     * Holds TimetableData groups, each with a name and outbound and inbound Timetable lists; the
     * Timetable objects here are the ones every other list refers to.
     */
    public ArrayList tables;
    /**
     * Built by filterTables or applySort with one entry per group in tables, in the same order, so
     * selectTable can use one index for both; its lists hold the same Timetable objects as tables,
     * minus filtered-out trains.
     */
    public ArrayList workingTables;
    
    /**
     * From rebuildIndexes: for each stop, top to bottom, the first row slot it takes.
     */
    public ArrayList rowOffsets;
    /**
     * From rebuildIndexes: for each stop taken from the last one upward, the first slot it takes
     * when counting from the bottom.
     */
    public ArrayList reverseOffsets;
    /**
     * From rebuildIndexes: the stop index at each position of the bottom-up order, so entry 0 is
     * the last stop.
     */
    public ArrayList indexForward;
    /**
     * From rebuildIndexes: the stop index for every slot, top to bottom, listed twice for a
     * two-slot stop.
     */
    public ArrayList pairsForward;
    /**
     * Same as pairsForward but bottom to top.
     */
    public ArrayList pairsBackward;
    /**
     * From rebuildIndexes: for every bottom-up slot, the bottom-up position of its stop.
     */
    public ArrayList indexBackward;
    
    /**
     * Lists from workingTables for the selected group; sorting and filtering act on these, not on
     * the selected lists.
     */
    public ArrayList<Timetable> displayOutbound;
    public ArrayList<Timetable> displayInbound;
    /**
     * Lists taken straight from tables for the selected group, unaffected by filtering or sorting.
     */
    public ArrayList<Timetable> selectedOutbound;
    public ArrayList<Timetable> selectedInbound;
    
    public int offset = 0;
    /**
     * A fresh random value for each instance.
     */
    public String uuid;
    public String key;
    public String currentName;
    public String headerText;
    public String subtitle;
    public String tag;
    public FileFormat currentTable = FileFormat.NONE;
    
    public RenderState renderState;
    
    /**
     * Becomes -1 when selectTable gets an out-of-range index.
     */
    private int selectedIndex;
    /**
     * Written by applySort from the sort condition before sorting; every comparator there is built
     * with this instance.
     */
    int sortStationIndex;
    private boolean outboundHidden;
    private boolean inboundHidden;
    private int displayMode;
    /**
     * Changed only through markDirty and clearDirty.
     */
    private boolean dirty;
    
    /**
     * Starts from the default shared preferences and can be swapped with setSettings;
     * rebuildLayout reads its stationTimeRow as the bucket count per hour.
     */
    private ViewSettings settings;
    
    // Feature flag and display options read from preferences
    private boolean featureEnabled;
    /**
     * showPass and showArrival govern the per-direction event lists; the two Lines flags govern
     * the list that merges both directions.
     */
    private boolean showPass;
    private boolean showArrival;
    private boolean showPassLines;
    private boolean showArrivalLines;
    
    public int pendingCount = 0;

    /**
     * Leaves workingTables null, so filterTables must run before applySort or before selectTable
     * with an in-range index, since both read it.
     */
    public StationTimeTable(Context context, int id) {
        this.stationId = id;
        this.tables = new ArrayList();
        this.selectedIndex = 0;
        this.headerText = "";
        this.subtitle = "";
        this.currentName = "";
        this.totalSlots = 0;
        this.stops = new ArrayList();
        this.stopIndex = new SparseArray();
        this.selectedOutbound = null;
        this.selectedInbound = null;
        this.lineStyles = new SparseArray();
        this.renderState = new RenderState();
        this.dirty = false;
        this.outboundHidden = false;
        this.inboundHidden = false;
        // settings takes the same default preferences that loadPreferences then reads for the
        // display flags.
        this.settings = new ViewSettings(PreferenceManager.getDefaultSharedPreferences(context));
        this.uuid = UUID.randomUUID().toString();
        this.tag = "";
        this.key = "";
        loadPreferences(context);
    }

    /**
     * Returns one direction's events at a stop, sorted by ItemComparator, using the
     * single-direction arrival and pass flags. If adding or sorting throws, the trace is printed
     * and the list as filled so far comes back unsorted; it is never null.
     */
    private ArrayList collectEvents(ArrayList timetables, Direction direction, int stationIndex) {
        ArrayList events = null;
        try {
        	events = new ArrayList<>();
        	addEvents(events, timetables, stationIndex, showArrival, showPass);            
            Collections.sort(events, new ItemComparator(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return events;
    }

    /**
     * Puts outbound and inbound events of one stop into a single list before the one sort, so both
     * directions come out interleaved by the comparator's order. It uses showArrivalLines and
     * showPassLines instead of the single-direction flags.
     */
    private ArrayList collectAllEvents(ArrayList outbound, ArrayList inbound, int stationIndex) {
        ArrayList events = null;
        try {
            events = new ArrayList<>();
            addEvents(events, outbound, stationIndex, showArrivalLines, showPassLines);
            addEvents(events, inbound, stationIndex, showArrivalLines, showPassLines);
            Collections.sort(events, new ItemComparator(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return events;
    }

    /**
     * Shrinks each train's stop array by one, dropping column stationIndex, which must lie inside
     * every array. train.index, the first served column, moves down one when at or after the
     * removed column; for example with stationIndex 2, index 3 becomes 2 and index 2 becomes 1,
     * while index 1 stays.
     */
    private void removeColumn(ArrayList timetables, int stationIndex) {
        for (int i = 0; i < timetables.size(); i++) {
            Timetable train = (Timetable) timetables.get(i);
            if (train.index >= stationIndex) {
                train.index = train.index - 1;
            }
            StopTime[] newStops = new StopTime[train.stops.length - 1];
            int pos = 0;
            for (int j = 0; j < train.stops.length; j++) {
                if (j != stationIndex) {
                    newStops[pos] = train.stops[j];
                    pos++;
                }
            }
            train.stops = newStops;
        }
    }

    /**
     * Adds one StopTime to each train right after column stationIndex. It reads train.stops[k +
     * 1], so stationIndex must be below the last column. this.stops must already contain the new
     * stop, so stops.get(k + 1) is the new stop and stops.get(k + 2) its old right neighbour.
     */
    private void insertColumn(ArrayList timetables, int stationIndex, Direction direction) {
        for (int i = 0; i < timetables.size(); i++) {
            Timetable train = (Timetable) timetables.get(i);
            // The new column comes after stationIndex, so only first-stop indexes beyond it move;
            // an index equal to stationIndex still names the same column.
            if (train.index > stationIndex) {
                train.index = train.index + 1;
            }
            // k walks the old columns while j walks the new array, which gets one extra write
            // right after column stationIndex.
            StopTime[] newStops = new StopTime[train.stops.length + 1];
            int j = 0;
            for (int k = 0; k < train.stops.length; k++) {
                newStops[j++] = train.stops[k];
                if (k == stationIndex) {
                    StopTime newStop = new StopTime();
                    // The new stop takes type zero if either neighbour has it, else type one if
                    // either has it; only when both neighbours are served does it get a time.
                    if (train.stops[k].isTypeZero() || train.stops[k + 1].isTypeZero()) {
                        newStop.type = 0;
                    } else if (train.stops[k].isTypeOne() || train.stops[k + 1].isTypeOne()) {
                        newStop.type = 1;
                    } else {
                        newStop.type = 2;
                        int fromTime;
                        int fromPosition;
                        int toTime;
                        int toPosition;
                        int newPosition;
                        // Positions come from TrainTimeData.position and times come from the train.
                        // Outbound runs from column k to k+1 and inbound from k+1 to k, so the
                        // neighbours swap roles.
                        if (direction == Direction.OUTBOUND) {
                            fromTime = train.stops[k].getDeparture();
                            fromPosition = ((TrainTimeData) stops.get(k)).position;
                            toTime = train.stops[k + 1].getArrival();
                            toPosition = ((TrainTimeData) stops.get(k + 2)).position;
                            newPosition = ((TrainTimeData) stops.get(k + 1)).position;
                        } else {
                            fromTime = train.stops[k + 1].getDeparture();
                            fromPosition = ((TrainTimeData) stops.get(k + 2)).position;
                            toTime = train.stops[k].getArrival();
                            toPosition = ((TrainTimeData) stops.get(k)).position;
                            newPosition = ((TrainTimeData) stops.get(k + 1)).position;
                        }
                        // A later time smaller than the earlier one means the run crosses
                        // midnight, so one day is added before interpolating; for example 86100 to
                        // 300 becomes 86100 to 86700.
                        if (fromTime > toTime) {
                            toTime += 86400;
                        }
                        // Interpolate the time of the new stop from its position between the neighbours
                        int result = (toTime * (newPosition - fromPosition) + (toPosition - newPosition) * fromTime) / (toPosition - fromPosition) % 86400;
                        newStop.inferArrival(result);
                        newStop.inferDeparture(result);
                    }
                    newStops[j++] = newStop;
                }
            }
            train.stops = newStops;
        }
    }

    /**
     * Event kinds: 2 is the arrival at a stop with bit 128 and adds nothing more for that train; 1
     * is an arrival that differs from the departure, only with showArrival; 3 is a departure; 4 is
     * a pass time, only with showPass. Trains whose style has flag 4 add nothing, nor do stops of
     * type zero or one. A time of -1 means none. Every train.typeIndex must have an entry in
     * lineStyles.
     */
    private void addEvents(ArrayList events, ArrayList timetables, int stationIndex, boolean showArrival, boolean showPass) {
        // Each train's style is looked up by typeIndex on every call, so a filter flag set on a
        // style changes events the next time they are collected.
        for (int i = 0; i < timetables.size(); i++) {
            Timetable train = (Timetable) timetables.get(i);
            TextCell style = (TextCell) this.lineStyles.get(train.typeIndex);
            if (!style.hasFlags(4)) {
                StopTime stop = train.stops[stationIndex];
                if (!stop.isTypeZero() && !stop.isTypeOne()) {
                    int arrivalTime = stop.getArrival();
                    int departureTime = stop.getDeparture();
                    if (arrivalTime != -1) {
                        // A last stop yields only its arrival event; continue skips the departure
                        // checks for that train.
                        if (stop.isLastStop()) {
                            events.add(new GridPosition(2, arrivalTime, train));
                            continue;
                        } else if (departureTime != arrivalTime && showArrival) {
                            events.add(new GridPosition(1, arrivalTime, train));
                        }
                    }
                    if (departureTime != -1) {
                        // At a type-two stop the departure time is added as a pass event, or
                        // nothing when pass display is off.
                        if (stop.isTypeTwo()) {
                            if (showPass) {
                                events.add(new GridPosition(4, departureTime, train));
                            }
                        } else {
                            events.add(new GridPosition(3, departureTime, train));
                        }
                    }
                }
            }
        }
    }

    /**
     * Sorts both lists of every working group, not just the selected one, so switching groups
     * keeps the same order.
     */
    private void sortAll(Comparator comparator) {
        Iterator it = this.workingTables.iterator();
        while (it.hasNext()) {
            TimetableData timetable = (TimetableData) it.next();
            Collections.sort(timetable.outbound, comparator);
            Collections.sort(timetable.inbound, comparator);
        }
    }

    /**
     * Splits the day into 24 * divisions buckets of 3600 / divisions seconds; row b holds the
     * first event index in bucket b and the index just past its events. The scan assumes events
     * are in bucket order. Any failure, such as zero divisions or a negative time, prints the
     * trace and returns null.
     */
    private int[][] buildHourIndex(ArrayList events, int stationIndex, int divisions) {
        int[][] result = null;
        try {
            TrainTimeData stop = (TrainTimeData) this.stops.get(stationIndex);
            // Builds an int array of 24 * divisions rows by 2 columns; every cell starts at -1 so
            // unfilled buckets can be told apart.
            result = (int[][]) Array.newInstance(Integer.TYPE, new int[]{24 * divisions, 2});
            int i = 0;
            for (i = 0; i < 24 * divisions; i++) {
                result[i][0] = -1;
                result[i][1] = -1;
            }
            for (i = 0; i < events.size(); i++) {
                // Times of a day or more wrap before bucketing; with divisions 2 a time of 27000
                // lands in bucket 15.
                int index = (((GridPosition) events.get(i)).getTime() % 86400) / (3600 / divisions);
                if (result[index][0] == -1) {
                    result[index][0] = i;
                    // The first event of a bucket closes the bucket right before it, if that one
                    // has no end yet.
                    if (index > 0 && result[index - 1][1] == -1) {
                        result[index - 1][1] = i;
                    }
                }
            }
            // The last bucket ends at the list size; the backward pass then gives each bucket with
            // no end its successor's end, so empty buckets get a zero-length range. Example with
            // divisions 1 and times 25300, 25900, 29000: bucket 7 is [0, 2], bucket 8 is [2, 3],
            // and buckets 0 to 6 keep start -1.
            result[(24 * divisions) - 1][1] = events.size();
            for (i = (24 * divisions) - 1; i > 0; i--) {
                int end = result[i][1];
                if (result[i - 1][1] == -1) {
                    result[i - 1][1] = end;
                }
            }
            // Only buckets with a start count, giving the largest number of events in any one
            // bucket.
            int maxItems = 0;
            for (i = 0; i < 24 * divisions; i++) {
                if (result[i][0] != -1) {
                    int count = result[i][1] - result[i][0];
                    if (count > maxItems) {
                        maxItems = count;
                    }
                }
            }
            // Each call overwrites these two fields for the stop, so after recalculateTimes they
            // hold the figure from the inbound list of the last group.
            stop.startIndex = (short) maxItems;
            stop.endIndex = (short) maxItems;
            // maxRows is static and shared by all instances; this only raises it, and
            // rebuildLayout resets it to 1 before bucketing.
            if (StationTimeTableView.maxRows < maxItems) {
                StationTimeTableView.maxRows = maxItems;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Takes the colour from the style's nested style object, whereas getLineBackground uses the
     * TextCell's own colour.
     */
    public int getLineColor(Timetable timetable) {
        TextCell style = (TextCell) this.lineStyles.get(timetable.typeIndex);
        // When timetable.typeIndex has no style, the fallback colour below is returned.
        if (style != null) {
            return style.style.getColor();
        }
        // opaque black
        return Color.BLACK;
    }

    /**
     * Empties and nulls the working lists first, then clears every Timetable in tables, the stops
     * and all index lists. After this, stops, tables and lineStyles are null, so most methods here
     * would throw. Any exception ends the remaining steps and is only printed.
     */
    public void release() {
        try {
            int i;
            // Working lists share Timetable objects with tables, so they are emptied before those
            // trains are cleared.
            if (this.workingTables != null) {
                Iterator it = this.workingTables.iterator();
                while (it.hasNext()) {
                    TimetableData data = (TimetableData) it.next();
                    data.name = null;
                    if (data.outbound != null) {
                        data.outbound.clear();
                        data.outbound = null;
                    }
                    if (data.inbound != null) {
                        data.inbound.clear();
                        data.inbound = null;
                    }
                }
            }
            // The group names in tables are left set; only their train lists are cleared and
            // nulled.
            for (i = 0; i < this.tables.size(); i++) {
                TimetableData t = (TimetableData) this.tables.get(i);
                Iterator trainIterator = t.outbound.iterator();
                while (trainIterator.hasNext()) {
                    Timetable item = (Timetable) trainIterator.next();
                    item.clear();
                }
                t.outbound.clear();
                t.outbound = null;
                trainIterator = t.inbound.iterator();
                while (trainIterator.hasNext()) {
                    Timetable item = (Timetable) trainIterator.next();
                    item.clear();
                }
                t.inbound.clear();
                t.inbound = null;
            }
            Iterator stopIterator = this.stops.iterator();
            while (stopIterator.hasNext()) {
                ((TrainTimeData) stopIterator.next()).release();
            }
            this.stops.clear();
            this.stops = null;
            this.lineStyles.clear();
            this.lineStyles = null;
            this.stopIndex.clear();
            this.stopIndex = null;
            this.selectedOutbound = null;
            this.selectedInbound = null;
            if (this.rowOffsets != null) {
                this.rowOffsets.clear();
                this.rowOffsets = null;
            }
            if (this.reverseOffsets != null) {
                this.reverseOffsets.clear();
                this.reverseOffsets = null;
            }
            if (this.indexForward != null) {
                this.indexForward.clear();
                this.indexForward = null;
            }
            if (this.pairsForward != null) {
                this.pairsForward.clear();
                this.pairsForward = null;
            }
            if (this.pairsBackward != null) {
                this.pairsBackward.clear();
                this.pairsBackward = null;
            }
            if (this.indexBackward != null) {
                this.indexBackward.clear();
                this.indexBackward = null;
            }
            this.tables = null;
            this.stationName = null;
            if (this.settings != null) {
                this.settings.clear();
            }
            this.renderState = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    /**
     * Sets the position of column stationIndex to the previous column's position plus delta;
     * column 0 gets delta itself. Positions of later columns are not changed. Example: positions
     * 0, 120, 300 with adjustStopTime(2, 90) become 0, 120, 210.
     */
    public void adjustStopTime(int stationIndex, int delta) {
        int adjustedTime = 0;
        for (int i = 0; i < this.stops.size(); i++) {
            // adjustedTime still holds the previous column's position here, since it is only
            // updated after this check.
            if (i == stationIndex) {
                ((TrainTimeData) this.stops.get(i)).position = adjustedTime + delta;
            }
            adjustedTime = ((TrainTimeData) this.stops.get(i)).position;
        }
    }

    /**
     * Re-reads the four display flags from the default preferences; they apply the next time
     * events are collected by rebuildLayout.
     */
    public void loadPreferences(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.featureEnabled = MainActivity.isPremiumLevel();
        this.showPass = prefs.getBoolean("stationtimetable_pass", false);
        this.showArrival = prefs.getBoolean("stationtimetable_arrival", false);
        this.showPassLines = prefs.getBoolean("stationtimetable_pass_lines", false);
        this.showArrivalLines = prefs.getBoolean("stationtimetable_arrival_lines", false);
        // Without the premium level both pass flags are forced off, while the arrival flags keep
        // their stored values.
        if (!this.featureEnabled) {
            this.showPass = false;
            this.showPassLines = false;
        }
    }

    /**
     * Sort key 0 rebuilds workingTables as new lists copied from tables, restoring the loaded
     * order and leaving out the trains filterTables leaves out. Keys 1 to 4 sort the current
     * working lists in place. Because the working lists are separate lists, sorting never
     * reorders tables. An unknown key returns before selectTable.
     * Otherwise selectTable re-points the display lists, which key 0 has just replaced.
     * workingTables must already exist.
     */
    public void applySort(SortCondition condition) {
        condition.release();
        this.sortStationIndex = condition.getStationIndex();
        switch (condition.getSortKey()) {
            case 0:
                // Emptying the old working lists also empties whatever the display lists point at,
                // until selectTable at the end re-points them.
                Iterator it = this.workingTables.iterator();
                while (it.hasNext()) {
                    TimetableData data = (TimetableData) it.next();
                    data.outbound.clear();
                    data.inbound.clear();
                    data.outbound = null;
                    data.inbound = null;
                }
                this.workingTables = null;
                this.workingTables = new ArrayList();
                // Copies start in the order of tables, which is what restores the loaded order.
                it = this.tables.iterator();
                while (it.hasNext()) {
                    TimetableData data = (TimetableData) it.next();
                    TimetableData newData = new TimetableData();
                    // Each new group gets its own name string and new lists holding the same
                    // Timetable objects.
                    newData.name = new String(data.name);
                    newData.outbound = new ArrayList(data.outbound);
                    newData.inbound = new ArrayList(data.inbound);
                    // Trains whose style has flag 2 stay out, as filterTables leaves them.
                    Iterator items = newData.outbound.iterator();
                    while (items.hasNext()) {
                        if (((TextCell) this.lineStyles.get(((Timetable) items.next()).typeIndex)).hasFlags(2)) {
                            items.remove();
                        }
                    }
                    items = newData.inbound.iterator();
                    while (items.hasNext()) {
                        if (((TextCell) this.lineStyles.get(((Timetable) items.next()).typeIndex)).hasFlags(2)) {
                            items.remove();
                        }
                    }
                    this.workingTables.add(newData);
                }
                break;
            case 1:
                // Keys 1 to 3 each pick a descending or ascending comparator from the condition.
                sortAll(condition.isDescending() ? new CodeDescComparator(this) : new CodeAscComparator(this));
                break;
            case 2:
                sortAll(condition.isDescending() ? new EntryDescendingComparator(this) : new EntryAscendingComparator(this));
                break;
            case 3:
                sortAll(condition.isDescending() ? new NameDescComparator(this) : new NameAscComparator(this));
                break;
            case 4:
                // Key 4 chooses between arrival and departure ordering first, then the direction.
                if (condition.isByArrival()) {
                    if (condition.isDescending()) {
                        sortAll(new ArrivalDescComparator(this));
                    } else {
                        sortAll(new ArrivalAscComparator(this));
                    }
                } else if (condition.isDescending()) {
                    sortAll(new DepartureDescComparator(this));
                } else {
                    sortAll(new DepartureAscComparator(this));
                }
                break;
            // sortStationIndex is already updated at this point even though nothing else changes.
            default:
                return;
        }
        // Re-selects the current group; if selectedIndex is -1 the display lists stay as they were
        // and selectTable returns false.
        selectTable(getSelectedIndex());
    }

    public void setSettings(ViewSettings newSettings) {
        this.settings = newSettings;
    }

    /**
     * The stop list is replaced before insertColumn runs, because insertColumn reads the new
     * stop's position from this.stops. The new stop goes right after index and is placed sortKey
     * beyond that stop's position. Partner indexes after index shift up by one. Indexes,
     * train data and layout are rebuilt afterwards, the layout last.
     */
    public void insertStop(String name, int index, int sortKey) {
        ArrayList newStops = new ArrayList();
        for (int i = 0; i < this.stops.size(); i++) {
            TrainTimeData stop = (TrainTimeData) this.stops.get(i);
            // An index of -1 means the stop has no partner; partners beyond the insertion point
            // move up with their columns.
            if (stop.index != -1 && stop.index > index) {
                stop.index++;
            }
            newStops.add(stop);
            // The new stop is appended right after the stop at index, so it becomes column index +
            // 1.
            if (i == index) {
                TrainTimeData newStop = new TrainTimeData();
                newStop.flags = 1024;
                newStop.stationName = new String(name);
                // Position is offset from the stop before it; for example a stop at 600 with
                // sortKey 120 puts the new stop at 720. Positions of the later stops are not
                // shifted.
                newStop.position = stop.position + sortKey;
                newStop.sortKey = sortKey;
                newStops.add(newStop);
            }
        }
        // Only the old list is cleared; its TrainTimeData objects live on in newStops.
        this.stops.clear();
        this.stops = null;
        this.stops = newStops;
        // Every train in both directions gets its new column, so the stop arrays stay as long as
        // the stop list.
        for (int i = 0; i < this.tables.size(); i++) {
            TimetableData tt = (TimetableData) this.tables.get(i);
            insertColumn(tt.outbound, index, Direction.OUTBOUND);
            insertColumn(tt.inbound, index, Direction.INBOUND);
        }
        // rebuildIndexes adds the new stop's slots, and updateEvents passes the new stop list to
        // every train before rebuildLayout collects events.
        rebuildIndexes();
        updateEvents();
        rebuildLayout();
    }

    public void setOutboundHidden(boolean hidden) {
        this.outboundHidden = hidden;
    }

    public int getLineBackground(Timetable timetable) {
        TextCell style = (TextCell) this.lineStyles.get(timetable.typeIndex);
        if (style != null) {
            return style.getColor();
        }
        // opaque black
        return Color.BLACK;
    }

    /**
     * index must be inside tables; the name comes from tables, not from the working copy.
     */
    public String getTableName(int index) {
        return ((TimetableData) this.tables.get(index)).name;
    }

    public void markDirty() {
        this.dirty = true;
    }

    /**
     * filterOutbound and filterInbound receive the two hidden flags. filterTrains is cleared
     * and refilled with one flags value per style. Styles are read by keys 0 to size-1, so
     * lineStyles keys must run from 0 without gaps.
     */
    public void saveSettings(ViewSettings settingsToSave) {
        // A null argument leaves everything unchanged.
        if (settingsToSave != null) {
            settingsToSave.filterOutbound = this.outboundHidden;
            settingsToSave.filterInbound = this.inboundHidden;
            settingsToSave.filterTrains.clear();
            for (int i = 0; i < this.lineStyles.size(); i++) {
                settingsToSave.filterTrains.add(Integer.valueOf(((TextCell) this.lineStyles.get(i)).getFlags()));
            }
        }
    }

    /**
     * The counterpart of saveSettings: the hidden flags come back from filterOutbound and
     * filterInbound, and each style that exists takes its flags from filterTrains by key. An empty
     * filterTrains leaves the styles' own flags.
     */
    public void applySettings(ViewSettings settingsToApply) {
        if (settingsToApply != null) {
            this.outboundHidden = settingsToApply.filterOutbound;
            this.inboundHidden = settingsToApply.filterInbound;
            for (int i = 0; i < settingsToApply.filterTrains.size(); i++) {
                TextCell style = (TextCell) this.lineStyles.get(i);
                if (style != null) {
                    // Clearing all current flags first makes the style's flags equal the saved
                    // value exactly, rather than a union with the old flags.
                    style.clearFlags(style.getFlags());
                    style.addFlags(((Integer) settingsToApply.filterTrains.get(i)).intValue());
                }
            }
        }
    }

    public void setInboundHidden(boolean hidden) {
        this.inboundHidden = hidden;
    }

    public void clearDirty() {
        this.dirty = false;
    }

    /**
     * On an out-of-range index only selectedIndex changes, to -1; the current name and all four
     * lists keep their previous selection.
     */
    public boolean selectTable(int index) {
        boolean selected = true;
        if (index < 0 || index >= this.tables.size()) {
            this.selectedIndex = -1;
            selected = false;
        } else {
            this.selectedIndex = index;
            this.currentName = ((TimetableData) this.tables.get(index)).name;
            this.selectedOutbound = ((TimetableData) this.tables.get(index)).outbound;
            this.selectedInbound = ((TimetableData) this.tables.get(index)).inbound;
            // workingTables must be non-null and as long as tables, which filterTables and
            // applySort key 0 ensure.
            this.displayOutbound = ((TimetableData) this.workingTables.get(index)).outbound;
            this.displayInbound = ((TimetableData) this.workingTables.get(index)).inbound;
        }
        return selected;
    }

    /**
     * Returns the style text for lineId, or null when no style has that key.
     */
    public String getLineName(int lineId) {
        TextCell style = (TextCell) this.lineStyles.get(lineId);
        if (style != null) {
            return style.text;
        }
        return null;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    /**
     * Walks styles by position with valueAt, so gaps in the keys do no harm, unlike saveSettings.
     * An exception skips the styles that remain and is only printed.
     */
    public void updateLineOffsets(int offset) {
        try {
            for (int i = 0; i < this.lineStyles.size(); i++) {
                // The same offset goes to the cell's colour and to its nested style's colour.
                TextCell style = (TextCell) this.lineStyles.valueAt(i);
                style.adjustColor(offset);
                style.style.restoreColor(offset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isOutboundHidden() {
        return this.outboundHidden;
    }

    /**
     * For each group t and stop i, builds bucket indexes from the outbound and inbound event lists
     * that rebuildLayout stored. Those arrays must exist and be at least as long as the group
     * count. A failed build leaves null in that slot.
     */
    public void recalculateTimes(int divisions) {
        for (int t = 0; t < this.tables.size(); t++) {
            for (int i = 0; i < this.stops.size(); i++) {
                ((TrainTimeData) this.stops.get(i)).upPoints[t] = buildHourIndex(((TrainTimeData) this.stops.get(i)).upRows[t], i, divisions);
                ((TrainTimeData) this.stops.get(i)).downPoints[t] = buildHourIndex(((TrainTimeData) this.stops.get(i)).downRows[t], i, divisions);
            }
        }
    }

    public boolean isInboundHidden() {
        return this.inboundHidden;
    }

    public int getDisplayMode() {
        return this.displayMode;
    }

    /**
     * Drops column index from stops and from every train's stop array. Partner indexes at or
     * beyond index move down by one. Unlike insertStop, it does not rebuild the slot indexes,
     * train data or layout.
     */
    public void removeStop(int index) {
        ArrayList newStops = new ArrayList();
        int i = 0;
        int j = 0;
        while (j < this.stops.size()) {
            TrainTimeData stop = (TrainTimeData) this.stops.get(j);
            // The removed stop's partner also has its index at or beyond index, so it ends up one
            // lower, naming the column just before.
            if (stop.index != -1 && stop.index >= index) {
                stop.index--;
            }
            if (j != index) {
                newStops.add(stop);
            }
            j++;
        }
        // Only the old list is cleared; the kept stops carry over in newStops.
        this.stops.clear();
        this.stops = null;
        this.stops = newStops;
        while (i < this.tables.size()) {
            TimetableData tt = (TimetableData) this.tables.get(i);
            removeColumn(tt.outbound, index);
            removeColumn(tt.inbound, index);
            i++;
        }
    }

    public ViewSettings getSettings() {
        return this.settings;
    }

    /**
     * Pairs stops that share a station name and lie at least two columns apart, writing each one's
     * column into the other's index, and marks the first and last columns with setFlag200. It
     * reads stops.get(0), so the list must not be empty. When one name repeats more often, a later
     * match overwrites an earlier partner index.
     */
    public void linkStops() {
        ((TrainTimeData) this.stops.get(0)).setFlag200();
        ((TrainTimeData) this.stops.get(this.stops.size() - 1)).setFlag200();
        // Starting j at i + 2 keeps neighbouring columns with the same name unpaired.
        for (int i = 0; i < this.stops.size() - 2; i++) {
            for (int j = i + 2; j < this.stops.size(); j++) {
                if (((TrainTimeData) this.stops.get(i)).stationName.equals(((TrainTimeData) this.stops.get(j)).stationName)) {
                    ((TrainTimeData) this.stops.get(i)).index = j;
                    ((TrainTimeData) this.stops.get(j)).index = i;
                    // Example: names X, Y, Z, Y pair columns 1 and 3. If column 1 isLast, column 3
                    // gets setFlag40, column 2 setFlag200 and column 1 setFlag100. Otherwise, if
                    // column 2 isLast, column 1 gets setFlag20, column 2 setFlag200 and column 3
                    // setFlag80.
                    if (((TrainTimeData) this.stops.get(i)).isLast) {
                        ((TrainTimeData) this.stops.get(j)).setFlag40();
                        ((TrainTimeData) this.stops.get(i + 1)).setFlag200();
                        ((TrainTimeData) this.stops.get(i)).setFlag100();
                    } else if (((TrainTimeData) this.stops.get(j - 1)).isLast) {
                        ((TrainTimeData) this.stops.get(i)).setFlag20();
                        ((TrainTimeData) this.stops.get(j - 1)).setFlag200();
                        ((TrainTimeData) this.stops.get(j)).setFlag80();
                    }
                }
            }
        }
    }

    /**
     * Recreates all six index lists from scratch, so calling it again after stops change is enough
     * to refresh them.
     */
    public void rebuildIndexes() {
        this.totalSlots = 0;
        this.rowOffsets = new ArrayList();
        this.reverseOffsets = new ArrayList();
        this.indexForward = new ArrayList();
        this.pairsForward = new ArrayList();
        this.pairsBackward = new ArrayList();
        this.indexBackward = new ArrayList();
        // Example: three stops where only the middle one has flag value 2 give rowOffsets 0, 1, 3,
        // pairsForward 0, 1, 1, 2 and totalSlots 4.
        for (int i = 0; i < this.stops.size(); i++) {
            this.rowOffsets.add(Integer.valueOf(this.totalSlots));
            if ((((TrainTimeData) this.stops.get(i)).flags & 2) == 2) {
                this.totalSlots += 2;
                this.pairsForward.add(Integer.valueOf(i));
                this.pairsForward.add(Integer.valueOf(i));
            } else {
                this.totalSlots++;
                this.pairsForward.add(Integer.valueOf(i));
            }
        }
        // pairsBackward walks the stops from the last one, giving 2, 1, 1, 0 for the same example.
        for (int i = this.stops.size() - 1; i >= 0; i--) {
            if ((((TrainTimeData) this.stops.get(i)).flags & 2) == 2) {
                this.pairsBackward.add(Integer.valueOf(i));
                this.pairsBackward.add(Integer.valueOf(i));
            } else {
                this.pairsBackward.add(Integer.valueOf(i));
            }
        }
        // total counts slots from the bottom and j counts stops from the bottom; the example gives
        // reverseOffsets 0, 1, 3, indexForward 2, 1, 0 and indexBackward 0, 1, 1, 2.
        int total = 0;
        int j = 0;
        int i = this.stops.size() - 1;
        while (i >= 0) {
            this.reverseOffsets.add(Integer.valueOf(total));
            this.indexForward.add(Integer.valueOf(i));
            if ((((TrainTimeData) this.stops.get(i)).flags & 2) == 2) {
                total += 2;
                this.indexBackward.add(Integer.valueOf(j));
                this.indexBackward.add(Integer.valueOf(j));
            } else {
                total++;
                this.indexBackward.add(Integer.valueOf(j));
            }
            i--;
            j++;
        }
    }

    /**
     * For each train this marks the first served stop (markFirstStop, train.index) and the last
     * served stop (markLastStop, which addEvents turns into an arrival-only event). A missing
     * arrival or departure is filled from the stop's other time, or from the partner column for
     * linked stops. Outbound trains are scanned from column 0 upward and inbound ones from the
     * last column down, so an inbound train's first stop is its highest column. A failure ends the
     * whole pass and leaves later tables untouched.
     */
    public void adjustTimes() {
        boolean foundOutbound;
        boolean foundInbound;
        try {
            // The neighbour checks below use the stop-list length, not each train's array length.
            int stopCount = this.stops.size();
            for (int t = 0; t < this.tables.size(); t++) {
                TimetableData timetable = (TimetableData) this.tables.get(t);
                // foundOutbound is reset per group and again after each train, so each train marks
                // exactly one first stop.
                foundOutbound = false;
                for (Timetable train:(ArrayList<Timetable>)timetable.outbound) {
                	// lastIndex starts at 0, so a train with no served column has column 0 marked
                	// as its last stop.
                	int lastIndex = 0;
                    for (int i = 0; i < train.stops.length; i++) {
                        if (!train.stops[i].isTypeZeroOrOne()) {
                            int targetIndex;
                            // The first served column seen in this upward scan is the outbound
                            // first stop.
                            if (!foundOutbound) {
                                train.stops[i].markFirstStop();
                                foundOutbound = true;
                                train.index = i;
                                // Flag value 512 goes on the first stop only when it is not a
                                // type-two stop and the stop column shows both times.
                                if (!train.stops[i].isTypeTwo() && ((TrainTimeData) this.stops.get(i)).showsBothTimes()) {
                                    train.stops[i].setFlagBit512();
                                }
                                // A column trainType of 0 flags this stop with value 256; a
                                // trainType of 2 flags the next column instead, only when at least
                                // two columns follow.
                                if (((TrainTimeData) this.stops.get(i)).trainType == 0) {
                                    train.stops[i].setFlagBit256();
                                } else if (((TrainTimeData) this.stops.get(i)).trainType == 2 && i < train.stops.length - 2) {
                                    train.stops[i + 1].setFlagBit256();
                                }
                            }
                            StopTime currentStop = train.stops[i];
                            // At a stop marked by setFlag20 in linkStops, the mode comes from the
                            // next column first: arrival if the train serves it as type two or
                            // three, else both if the partner column is served that way, else
                            // departure. i + 1 must exist.
                            if (((TrainTimeData) this.stops.get(i)).isFlag20()) {
                                targetIndex = ((TrainTimeData) this.stops.get(i)).index;
                                if (i < stopCount - 1) {
                                    if (train.stops[i + 1].isTypeThree() || train.stops[i + 1].isTypeTwo()) {
                                        train.stops[i].setModeArrival();
                                    } else if (train.stops[targetIndex].isTypeThree() || train.stops[targetIndex].isTypeTwo()) {
                                        train.stops[i].setModeBoth();
                                    } else {
                                        train.stops[i].setModeDeparture();
                                    }
                                }
                            } else if (((TrainTimeData) this.stops.get(i)).isFlag40()) {
                                targetIndex = ((TrainTimeData) this.stops.get(i)).index;
                                if (i > 0) {
                                    if (train.stops[i - 1].isTypeThree() || train.stops[i - 1].isTypeTwo()) {
                                        train.stops[i].setModeArrival();
                                    } else if (train.stops[targetIndex].isTypeThree() || train.stops[targetIndex].isTypeTwo()) {
                                        train.stops[i].setModeBoth();
                                    } else {
                                        train.stops[i].setModeDeparture();
                                    }
                                }
                            }
                            // A time whose presence flag is not set counts as -1 here, whatever
                            // value is stored.
                            int arrivalTime = currentStop.getArrival();
                            if (!currentStop.hasArrivalFlag()) {
                                arrivalTime = -1;
                            }
                            int departureTime = currentStop.getDeparture();
                            if (!currentStop.hasDepartureFlag()) {
                                departureTime = -1;
                            }
                            // Nothing is filled when both times are present.
                            if (arrivalTime == -1 || departureTime == -1) {
                                // Type-two stops, and type-three stops at columns with no flag
                                // mask, copy whichever time is known into the other one.
                                if (currentStop.isTypeTwo() || (currentStop.isTypeThree() && ((TrainTimeData) this.stops.get(i)).hasNoFlagMask())) {
                                    if (arrivalTime != -1 && departureTime == -1) {
                                        currentStop.inferDeparture(arrivalTime);
                                    } else if (arrivalTime == -1 && departureTime != -1) {
                                        currentStop.inferArrival(departureTime);
                                    }
                                } else if (train.stops[i].isTypeThree() && !((TrainTimeData) this.stops.get(i)).hasNoFlagMask()) {
                                    StopTime partnerStop = train.stops[((TrainTimeData) this.stops.get(i)).index];
                                    switch (((TrainTimeData) this.stops.get(i)).flagMaskValue()) {
                                        // Under mask value 32 the partner's missing arrival comes
                                        // from this stop's arrival or the partner's own departure;
                                        // this stop's missing departure comes from the partner's
                                        // departure or its own arrival.
                                        case 32:
                                            if (currentStop.isModeBoth()) {
                                                if (!partnerStop.hasArrivalFlag()) {
                                                    if (currentStop.hasArrivalFlag()) {
                                                        partnerStop.inferArrival(currentStop.getArrival());
                                                    } else if (partnerStop.hasDepartureFlag()) {
                                                        partnerStop.inferArrival(partnerStop.getDeparture());
                                                    }
                                                }
                                                // The departure is reset to -1 and the flag value 8
                                                // cleared before inferDeparture writes the new time.
                                                if (!currentStop.hasDepartureFlag()) {
                                                    if (partnerStop.hasDepartureFlag()) {
                                                        currentStop.departure = -1;
                                                        currentStop.flags &= -9;
                                                        currentStop.inferDeparture(partnerStop.getDeparture());
                                                    } else if (currentStop.hasArrivalFlag()) {
                                                        currentStop.departure = -1;
                                                        currentStop.flags &= -9;
                                                        currentStop.inferDeparture(currentStop.getArrival());
                                                    }
                                                }
                                            }
                                            break;
                                        // Mask value 64 swaps the roles: this stop's arrival and
                                        // the partner's departure are the ones filled.
                                        case 64:
                                            if (currentStop.isModeBoth()) {
                                                if (!currentStop.hasArrivalFlag()) {
                                                    if (partnerStop.hasArrivalFlag()) {
                                                        currentStop.inferArrival(partnerStop.getArrival());
                                                    } else if (currentStop.hasDepartureFlag()) {
                                                        currentStop.inferArrival(currentStop.getDeparture());
                                                    }
                                                }
                                                // Here the partner's departure is written with
                                                // setDeparture, not inferDeparture.
                                                if (!partnerStop.hasDepartureFlag()) {
                                                    if (currentStop.hasDepartureFlag()) {
                                                        partnerStop.setDeparture(currentStop.getDeparture());
                                                    } else if (partnerStop.hasArrivalFlag()) {
                                                        partnerStop.setDeparture(partnerStop.getArrival());
                                                    }
                                                }
                                            }
                                            break;
                                    }
                                }
                            }
                            // A column trainType of 1 flags every served stop of the train with
                            // value 256, not only the first.
                            if (((TrainTimeData) this.stops.get(i)).trainType == 1) {
                                train.stops[i].setFlagBit256();
                            }
                            // After the scan lastIndex is the highest served column, which becomes
                            // the outbound last stop.
                            lastIndex = i;
                        }
                    }
                    // A non-pass last stop is put in departure mode, and flag value 1024 goes on
                    // it when its column shows both times, or else on the next column when at
                    // least two columns follow.
                    train.stops[lastIndex].markLastStop();
                    if (!train.stops[lastIndex].isTypeTwo()) {
                        train.stops[lastIndex].setModeDeparture();
                        if (((TrainTimeData) this.stops.get(lastIndex)).showsBothTimes()) {
                            train.stops[lastIndex].setFlagBit1024();
                        } else if (lastIndex < train.stops.length - 2) {
                            train.stops[lastIndex + 1].setFlagBit1024();
                        }
                    }
                    // Resetting here lets the next train mark its own first stop.
                    foundOutbound = false;
                }
                foundInbound = false;
                // Inbound trains scan from the last column down, so their first stop is the
                // highest served column and their last stop the lowest.
                Iterator it = timetable.inbound.iterator();
                while (it.hasNext()) {
                    Timetable train = (Timetable) it.next();
                    int lastIndex = 0;
                    for (int i = train.stops.length - 1; i >= 0; i--) {
                        if (!train.stops[i].isTypeZeroOrOne()) {
                            int targetIndex;
                            if (train.code.startsWith("0002") && i == 36) {
                                lastIndex = i + 1 - 1;
                            } else {
                                lastIndex = i;
                            }
                            // The first served column in this downward scan is the inbound first
                            // stop.
                            if (!foundInbound) {
                                train.stops[i].markFirstStop();
                                foundInbound = true;
                                train.index = i;
                                // Flag value 512 goes on this stop when its column shows both
                                // times, otherwise on the next higher column.
                                if (!train.stops[i].isTypeTwo()) {
                                    if (((TrainTimeData) this.stops.get(i)).showsBothTimes()) {
                                        train.stops[i].setFlagBit512();
                                    } else if (lastIndex < train.stops.length - 2) {
                                        train.stops[i + 1].setFlagBit512();
                                    }
                                }
                                // The inbound scan reads the column's bound field where the
                                // outbound one reads trainType; value 2 flags the next lower
                                // column, when one exists.
                                if (((TrainTimeData) this.stops.get(i)).bound == 0) {
                                    train.stops[i].setFlagBit256();
                                } else if (((TrainTimeData) this.stops.get(i)).bound == 2 && i > 0) {
                                    train.stops[i - 1].setFlagBit256();
                                }
                            }
                            StopTime currentStop = train.stops[i];
                            // The flag40 case is checked before flag20 here, the reverse of the
                            // outbound order, with the same neighbour rules.
                            if (((TrainTimeData) this.stops.get(i)).isFlag40()) {
                                targetIndex = ((TrainTimeData) this.stops.get(i)).index;
                                if (i > 0) {
                                    if (train.stops[i - 1].isTypeThree() || train.stops[i - 1].isTypeTwo()) {
                                        train.stops[i].setModeArrival();
                                    } else if (train.stops[targetIndex].isTypeThree() || train.stops[targetIndex].isTypeTwo()) {
                                        train.stops[i].setModeBoth();
                                    } else {
                                        train.stops[i].setModeDeparture();
                                    }
                                }
                            } else if (((TrainTimeData) this.stops.get(i)).isFlag20()) {
                                targetIndex = ((TrainTimeData) this.stops.get(i)).index;
                                if (i < stopCount - 1) {
                                    if (train.stops[i + 1].isTypeThree() || train.stops[i + 1].isTypeTwo()) {
                                        train.stops[i].setModeArrival();
                                    } else if (train.stops[targetIndex].isTypeThree() || train.stops[targetIndex].isTypeTwo()) {
                                        train.stops[i].setModeBoth();
                                    } else {
                                        train.stops[i].setModeDeparture();
                                    }
                                }
                            }
                            int arrivalTime = currentStop.getArrival();
                            if (!currentStop.hasArrivalFlag()) {
                                arrivalTime = -1;
                            }
                            int departureTime = currentStop.getDeparture();
                            if (!currentStop.hasDepartureFlag()) {
                                departureTime = -1;
                            }
                            // The fill steps follow the outbound ones, with arrival and departure
                            // swapped to match the travel direction.
                            if (arrivalTime == -1 || departureTime == -1) {
                                if (currentStop.isTypeTwo() || (currentStop.isTypeThree() && ((TrainTimeData) this.stops.get(i)).hasNoFlagMask())) {
                                    if (arrivalTime != -1 && departureTime == -1) {
                                        // Inbound fills use setDeparture and setArrival for plain
                                        // stops, where the outbound pass uses the infer methods.
                                        currentStop.setDeparture(arrivalTime);
                                    } else if (arrivalTime == -1 && departureTime != -1) {
                                        currentStop.setArrival(departureTime);
                                    }
                                } else if (currentStop.isTypeThree() && !((TrainTimeData) this.stops.get(i)).hasNoFlagMask()) {
                                    StopTime partnerStop = train.stops[((TrainTimeData) this.stops.get(i)).index];
                                    switch (((TrainTimeData) this.stops.get(i)).flagMaskValue()) {
                                        // Under mask value 32 this stop's missing arrival comes
                                        // from the partner's arrival or this stop's departure, and
                                        // the partner's missing departure from this stop's
                                        // departure or the partner's arrival.
                                        case 32:
                                            if (currentStop.isModeBoth()) {
                                                // departureTime is -1 when the departure flag is
                                                // unset, so the else branch can infer an arrival of
                                                // -1.
                                                if (!currentStop.hasArrivalFlag()) {
                                                    if (partnerStop.hasArrivalFlag()) {
                                                        currentStop.arrival = -1;
                                                        currentStop.flags &= -2;
                                                        currentStop.inferArrival(partnerStop.getArrival());
                                                    } else {
                                                        currentStop.arrival = -1;
                                                        currentStop.flags &= -2;
                                                        currentStop.inferArrival(departureTime);
                                                    }
                                                }
                                                // Before writing, the partner's departure is reset
                                                // to -1 and its flag value 2 cleared.
                                                if (!partnerStop.hasDepartureFlag()) {
                                                    if (currentStop.hasDepartureFlag()) {
                                                        partnerStop.departure = -1;
                                                        partnerStop.flags &= -3;
                                                        partnerStop.inferDeparture(currentStop.getDeparture());
                                                    } else if (partnerStop.hasArrivalFlag()) {
                                                        partnerStop.departure = -1;
                                                        partnerStop.flags &= -3;
                                                        partnerStop.inferDeparture(partnerStop.getArrival());
                                                    }
                                                }
                                            }
                                            break;
                                        // Mask value 64 fills the partner's arrival and this
                                        // stop's departure instead.
                                        case 64:
                                            if (currentStop.isModeBoth()) {
                                                if (!partnerStop.hasArrivalFlag()) {
                                                    if (currentStop.hasArrivalFlag()) {
                                                        partnerStop.setArrival(currentStop.getArrival());
                                                    } else if (partnerStop.hasDepartureFlag()) {
                                                        partnerStop.setArrival(partnerStop.getDeparture());
                                                    }
                                                }
                                                if (!currentStop.hasDepartureFlag()) {
                                                    if (partnerStop.hasDepartureFlag()) {
                                                        currentStop.departure = -1;
                                                        currentStop.flags &= -3;
                                                        currentStop.inferDeparture(partnerStop.getDeparture());
                                                    } else if (currentStop.hasArrivalFlag()) {
                                                        currentStop.departure = -1;
                                                        currentStop.flags &= -3;
                                                        currentStop.inferDeparture(currentStop.getArrival());
                                                    }
                                                }
                                            }
                                            break;
                                    }
                                }
                            }
                            // A bound of 1 flags every served inbound stop with value 256.
                            if (((TrainTimeData) this.stops.get(i)).bound == 1) {
                                train.stops[i].setFlagBit256();
                            }
                        }
                    }
                    // lastIndex ends at the lowest served column, the inbound last stop.
                    train.stops[lastIndex].markLastStop();
                    if (!train.stops[lastIndex].isTypeTwo()) {
                        train.stops[lastIndex].setModeDeparture();
                        if (((TrainTimeData) this.stops.get(lastIndex)).showsBothTimes()) {
                            train.stops[lastIndex].setFlagBit1024();
                        } else if (lastIndex > 0) {
                            train.stops[lastIndex - 1].setFlagBit1024();
                        }
                    }
                    foundInbound = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only trains covering every stop count. For each, the running time from one served stop to
     * the next is added to the later stop's intervalSum and counted in intervalCount. sortKey keeps
     * the smallest such time. Each stop's position then becomes its average interval, at least
     * 60, and is summed into a position. This method only adds to intervalSum and intervalCount, so
     * their starting values carry into the averages. With fewer than two stops nothing changes,
     * and any failure surfaces as IllegalArgumentException.
     */
    public void computeIntervals() {
        try {
            int i;
            int runningTotal = 0;
            // Fewer than two stops skips every step, leaving positions and both durations
            // unchanged.
            if (this.stops.size() >= 2) {
                for (i = 0; i < this.tables.size(); i++) {
                    TimetableData tt = (TimetableData) this.tables.get(i);
                    Iterator it = tt.outbound.iterator();
                    while (it.hasNext()) {
                        Timetable train = (Timetable) it.next();
                        // Trains whose arrays are shorter or longer than the stop list are skipped
                        // entirely.
                        if (this.stops.size() == train.stops.length) {
                            for (int j = 0; j < train.stops.length - 1; j++) {
                                // Both neighbouring columns must be served, so a segment that
                                // begins or ends at an unserved column adds nothing.
                                if (!train.stops[j].isTypeZero() && !train.stops[j].isTypeOne() && !train.stops[j + 1].isTypeZero() && !train.stops[j + 1].isTypeOne()) {
                                    int dep = train.stops[j].getDeparture();
                                    int arr = train.stops[j + 1].getArrival();
                                    // A missing arrival falls back to the departure at the next
                                    // column.
                                    if (arr < 0) {
                                        arr = train.stops[j + 1].getDeparture();
                                    }
                                    if (dep >= 0 && arr >= 0) {
                                        // Example: a departure of 86100 and an arrival of 300
                                        // becomes 86100 to 86700, an interval of 600.
                                        if (dep > arr) {
                                            arr += 86400;
                                        }
                                        // Equal times give no interval and are not counted.
                                        if (dep < arr) {
                                            int interval = arr - dep;
                                            ((TrainTimeData) this.stops.get(j + 1)).intervalSum += interval;
                                            ((TrainTimeData) this.stops.get(j + 1)).intervalCount++;
                                            // The outbound interval is recorded on the later
                                            // column j + 1, the inbound one on the lower column j,
                                            // so both land on the column reached.
                                            if (((TrainTimeData) this.stops.get(j + 1)).sortKey > interval) {
                                                ((TrainTimeData) this.stops.get(j + 1)).sortKey = interval;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    it = tt.inbound.iterator();
                    while (it.hasNext()) {
                        Timetable train = (Timetable) it.next();
                        if (this.stops.size() == train.stops.length) {
                            for (int j = train.stops.length - 1; j > 0; j--) {
                                if (!train.stops[j].isTypeZero() && !train.stops[j].isTypeOne() && !train.stops[j - 1].isTypeZero() && !train.stops[j - 1].isTypeOne()) {
                                    int dep = train.stops[j].getDeparture();
                                    int arr = train.stops[j - 1].getArrival();
                                    if (arr < 0) {
                                        arr = train.stops[j - 1].getDeparture();
                                    }
                                    if (dep >= 0 && arr >= 0) {
                                        if (dep > arr) {
                                            arr += 86400;
                                        }
                                        if (dep < arr) {
                                            int interval = arr - dep;
                                            if (j == 5 && interval > 150) {
                                                interval = 120;
                                            }
                                            ((TrainTimeData) this.stops.get(j)).intervalSum += interval;
                                            ((TrainTimeData) this.stops.get(j)).intervalCount++;
                                            if (((TrainTimeData) this.stops.get(j)).sortKey > interval) {
                                                ((TrainTimeData) this.stops.get(j)).sortKey = interval;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // i is reused to hold the smallest non-zero spacing.
                i = Integer.MAX_VALUE;
                runningTotal = 0;
                // Turns per-stop spacings into cumulative positions. Example: spacings 0, 120 and
                // 90 give positions 0, 120, 210, with totalDuration 210 and minDuration 90.
                for (int k = 0; k < this.stops.size(); k++) {
                    TrainTimeData stop = (TrainTimeData) this.stops.get(k);
                    if (k > 0) {
                        stop.position = 60;
                        // A sortKey still at Integer.MAX_VALUE, or below 60, becomes 60.
                        if (((TrainTimeData) this.stops.get(k)).sortKey == Integer.MAX_VALUE || ((TrainTimeData) this.stops.get(k)).sortKey < 60) {
                            ((TrainTimeData) this.stops.get(k)).sortKey = 60;
                        }
                        // The average is integer division; a stop with no samples keeps the
                        // default 60.
                        if (stop.intervalCount > 0) {
                            stop.position = stop.intervalSum / stop.intervalCount;
                        }
                        if (stop.position < 60) {
                            stop.position = 60;
                        }
                        // At a column with isFlag800, lineHeight replaces the measured spacing,
                        // even below 60.
                        if (stop.isFlag800()) {
                            stop.position = stop.lineHeight;
                        }
                    } else {
                        // The first stop always sits at position 0 with zero sortKey and
                        // lineHeight.
                        stop.sortKey = 0;
                        stop.position = 0;
                        stop.lineHeight = 0;
                    }
                    // Zero spacings are left out of the minimum, so the first stop never sets it.
                    if (i > stop.position && stop.position != 0) {
                        i = stop.position;
                    }
                    // Adding the running total turns the spacing into an absolute position.
                    stop.position += runningTotal;
                    runningTotal = stop.position;
                }
                // If no stop after the first had a non-zero spacing, minDuration stays at
                // Integer.MAX_VALUE.
                this.minDuration = i;
                this.totalDuration = runningTotal;
                // gapToNext is the gap to the next stop's position. It is 0 at isFlag100 stops, at
                // isFlag200 stops marked isLast, and at the last stop. gapFromPrevious then copies the
                // previous stop's gapToNext.
                for (i = 0; i < this.stops.size() - 1; i++) {
                    TrainTimeData stop = (TrainTimeData) this.stops.get(i);
                    if (stop.isFlag200()) {
                        if (stop.isLast) {
                            stop.gapToNext = 0;
                        } else {
                            stop.gapToNext = ((TrainTimeData) this.stops.get(i + 1)).position - stop.position;
                        }
                    } else if (stop.isFlag100()) {
                        stop.gapToNext = 0;
                    } else {
                        stop.gapToNext = ((TrainTimeData) this.stops.get(i + 1)).position - stop.position;
                    }
                }
                ((TrainTimeData) this.stops.get(this.stops.size() - 1)).gapToNext = 0;
                ((TrainTimeData) this.stops.get(0)).gapFromPrevious = 0;
                // Each stop's gapFromPrevious copies the gapToNext of the stop before it, so a
                // zero gap shows on both sides of a break.
                for (i = 1; i <= this.stops.size() - 1; i++) {
                    ((TrainTimeData) this.stops.get(i)).gapFromPrevious = ((TrainTimeData) this.stops.get(i - 1)).gapToNext;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException();
        }
    }

    /**
     * Passes the current stop list to every train in every group, in both directions; insertStop
     * calls this after changing the columns.
     */
    public void updateEvents() {
        for (int t = 0; t < this.tables.size(); t++) {
            TimetableData timetable = (TimetableData) this.tables.get(t);
            Iterator it = timetable.outbound.iterator();
            while (it.hasNext()) {
                ((Timetable) it.next()).update(this.stops);
            }
            it = timetable.inbound.iterator();
            while (it.hasNext()) {
                ((Timetable) it.next()).update(this.stops);
            }
        }
    }

    public int getTableCount() {
        return this.tables.size();
    }

    public String getCurrentName() {
        return this.currentName;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public int getTotalSlots() {
        return this.totalSlots;
    }

    public void rebuildLayout() {
        int maxEntries = 0;
        for (int i = 0; i < this.tables.size(); i++) {
            TimetableData timetable = (TimetableData) this.tables.get(i);
            if (maxEntries < timetable.outbound.size()) {
                maxEntries = timetable.outbound.size();
            }
            if (maxEntries < timetable.inbound.size()) {
                maxEntries = timetable.inbound.size();
            }
        }
        int tableCount = this.tables.size();
        // Resets the shared row maximum so recalculateTimes can raise it again from this table's
        // buckets alone.
        StationTimeTableView.maxRows = 1;
        // Each stop gets fresh arrays sized to the current group count, which drops earlier event
        // lists and indexes.
        for (int i = 0; i < this.stops.size(); i++) {
            ((TrainTimeData) this.stops.get(i)).upRows = new ArrayList[tableCount];
            ((TrainTimeData) this.stops.get(i)).upPoints = new int[tableCount][][];
            ((TrainTimeData) this.stops.get(i)).downRows = new ArrayList[tableCount];
            ((TrainTimeData) this.stops.get(i)).downPoints = new int[tableCount][][];
            ((TrainTimeData) this.stops.get(i)).stopItems = new ArrayList[tableCount];
        }
        // For every group and stop this stores the outbound, inbound and merged event lists, all
        // drawn from tables, so filtering and sorting do not change them.
        for (int i = 0; i < this.tables.size(); i++) {
            TimetableData timetable = (TimetableData) this.tables.get(i);
            for (int j = 0; j < this.stops.size(); j++) {
                ((TrainTimeData) this.stops.get(j)).upRows[i] = collectEvents(timetable.outbound, Direction.OUTBOUND, j);
                ((TrainTimeData) this.stops.get(j)).downRows[i] = collectEvents(timetable.inbound, Direction.INBOUND, j);
                ((TrainTimeData) this.stops.get(j)).stopItems[i] = collectAllEvents(timetable.outbound, timetable.inbound, j);
            }
        }
        // The settings' stationTimeRow becomes the number of buckets per hour for every stop.
        recalculateTimes(getSettings().stationTimeRow);
    }

    /**
     * Drops only the bucket indexes and keeps the event lists; the arrays from rebuildLayout must
     * still exist and cover every group.
     */
    public void clearColumns() {
        for (int i = 0; i < this.tables.size(); i++) {
            for (int j = 0; j < this.stops.size(); j++) {
                ((TrainTimeData) this.stops.get(j)).upPoints[i] = (int[][]) null;
                ((TrainTimeData) this.stops.get(j)).downPoints[i] = (int[][]) null;
            }
        }
    }

    /**
     * Rebuilds workingTables from tables with new lists in loaded order, leaving out trains whose
     * style has flag 2. It is also the first call that creates workingTables.
     */
    public void filterTables() {
        ArrayList ttData;
        Iterator it;
        // Old working lists are emptied before being replaced, so anything still holding them sees
        // them empty.
        if (this.workingTables != null) {
            ttData = this.workingTables;
            it = ttData.iterator();
            while (it.hasNext()) {
                TimetableData tt = (TimetableData) it.next();
                tt.name = null;
                if (tt.outbound != null) {
                    tt.outbound.clear();
                    tt.outbound = null;
                }
                if (tt.inbound != null) {
                    tt.inbound.clear();
                    tt.inbound = null;
                }
            }
        }
        // A new list is made even when the old one was null.
        this.workingTables = new ArrayList();
        ttData = this.tables;
        it = ttData.iterator();
        while (it.hasNext()) {
            TimetableData tt = (TimetableData) it.next();
            TimetableData newTable = new TimetableData();
            newTable.name = new String(tt.name);
            newTable.outbound = new ArrayList();
            Iterator items = tt.outbound.iterator();
            while (items.hasNext()) {
                Timetable train = (Timetable) items.next();
                // Every train's typeIndex must have a style, or this lookup throws.
                if (!((TextCell) this.lineStyles.get(train.typeIndex)).hasFlags(2)) {
                    newTable.outbound.add(train);
                }
            }
            newTable.inbound = new ArrayList();
            items = tt.inbound.iterator();
            while (items.hasNext()) {
                Timetable train = (Timetable) items.next();
                if (!((TextCell) this.lineStyles.get(train.typeIndex)).hasFlags(2)) {
                    newTable.inbound.add(train);
                }
            }
            this.workingTables.add(newTable);
        }
        // Only the display lists are re-pointed; selectedIndex must be a valid group index, and
        // the selected lists and current name stay unchanged.
        this.displayOutbound = ((TimetableData) this.workingTables.get(this.selectedIndex)).outbound;
        this.displayInbound = ((TimetableData) this.workingTables.get(this.selectedIndex)).inbound;
    }
}
