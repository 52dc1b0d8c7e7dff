/*
 * Callbacks that receive a Timetable when one is added or removed.
 */
package info.oblatia.tetsutomodiaviewer;

public abstract interface TimetableListener
{
  public abstract void onTimetableAdded(Timetable timetable);

  public abstract void onTimetableRemoved(Timetable timetable);
}
