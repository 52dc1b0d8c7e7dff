/*
 * Base page for the timetable pager. It holds a StationTimeTable, a click listener and a root
 * view, and walks that root's view tree to push preferences to, redraw and recolor every
 * BaseTimeTableView inside it. Several callbacks are empty here and do nothing unless a subclass
 * overrides them. The instance is retained across configuration changes, so onDestroyView drops
 * the view references while the timetable stays until onDestroy.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

public class TimetablePageFragment extends Fragment {
    protected StationTimeTable timetable;
    protected int currentStopIndex;
    protected DiagramItemClickListener listener;
    protected boolean needsRefresh;
    protected View rootView;
    protected Timetable currentEntry;
    /**
     * Ids saveViewSettings looks up; any id missing from the current layout is skipped.
     */
    private static final int[] viewIds={
            R.id.diagram_view,
            R.id.outbound_view,
            R.id.inbound_view,
            R.id.station_view
    };

    public TimetablePageFragment(){
        super();
        setRetainInstance(true);
        this.currentEntry=null;
        this.needsRefresh=false;

    }

    /**
     * Has each view found store its position in the settings; does nothing while rootView is null.
     */
    public void saveViewSettings(){
        View root=rootView;
        if(root!=null){
            for(int i=0; i<viewIds.length; i++){
                // Each id that is found must belong to a BaseTimeTableView, or the cast throws.
                BaseTimeTableView view=(BaseTimeTableView)root.findViewById(viewIds[i]);
                if(view!=null){
                    view.saveSettings(getTimetable().getSettings());
                }
            }
        }
    }

    /**
     * Walks the tree depth-first. A BaseTimeTableView gets loadState and is not searched further,
     * while other ViewGroups are descended into. The root is cast to ViewGroup, so a root that is
     * not a group throws ClassCastException, which applyPreferences catches.
     */
    private void applyToViews(View root,StationTimeTable timetable,SharedPreferences prefs,boolean viewState){
        if(root!=null){
            for(int i=0; i<((ViewGroup)root).getChildCount(); i++){
                View child=((ViewGroup)root).getChildAt(i);
                if(child instanceof BaseTimeTableView){
                    ((BaseTimeTableView)child).loadState(timetable,prefs,viewState);
                }else if(child instanceof ViewGroup){
                    applyToViews(child,timetable,prefs,viewState);
                }
            }
        }
    }
    /**
     * Uses the same walk as applyToViews, invalidating each BaseTimeTableView so that it redraws.
     */
    private void invalidateTimeTableViews(View root){
        if(root!=null){
            for(int i=0; i<((ViewGroup)root).getChildCount(); i++){
                View child=((ViewGroup)root).getChildAt(i);
                if(child instanceof BaseTimeTableView){
                    ((BaseTimeTableView)child).isInteractive();
                    child.invalidate();
                }else if(child instanceof ViewGroup){
                    invalidateTimeTableViews(child);
                }
            }
        }
    }
    /**
     * Every BaseTimeTableView and DrumSelectorView takes the color as its background;
     * other ViewGroups are searched recursively.
     */
    private void applyBackgroundColorToChildren(ViewGroup root,int color){
        if((root instanceof ViewGroup)){
            for(int j=0; j<root.getChildCount(); j++){
                View child=root.getChildAt(j);
                if(child instanceof BaseTimeTableView)
                    ((BaseTimeTableView)child).applyBackgroundColor(color);
                else if(child instanceof DrumSelectorView)
                    ((DrumSelectorView)child).applyColor(color);
                else if(child instanceof ViewGroup)
                    applyBackgroundColorToChildren((ViewGroup)child,color);
            }
        }
    }

    public void jumpToTime(int time){}
    public void onDestroy(){
        super.onDestroy();
        // Clearing these at final destruction releases the data and listener that the retained
        // instance would otherwise keep.
        this.timetable=null;
        this.listener=null;
    }

    /**
     * Works only while rootView is non-null.
     */
    public View findChildView(int ID){
        return rootView.findViewById(ID);
    }

    /**
     * These hooks are empty in this class: savePreferences writes nothing and returns true, and
     * the others ignore their arguments.
     */
    public void onDataChanged(){}
    public void onEntryChanged(Timetable newEntry){}
    public boolean savePreferences(SharedPreferences.Editor editor){return true;}
    public void onPrepare(){}
    public void onUpdate(){}
    public void onEntrySelected(Timetable selected,int stopIndex){}

    /**
     * Exceptions from the walk are printed rather than thrown, so views reached before a failure
     * stay loaded and later ones are skipped.
     */
    public void applyPreferences(StationTimeTable timetable,SharedPreferences prefs,boolean viewState){
        try {
            applyToViews(this.rootView,timetable,prefs,viewState);
        }catch(Exception e){e.printStackTrace();}
    }

    public StationTimeTable getTimetable(){
        return this.timetable;
    }

    public void setTimetable(StationTimeTable timetable){
        try {
            this.timetable=timetable;
        }catch(Exception e){e.printStackTrace();}
    }
    public void refreshAllViews(){
        try {
            invalidateTimeTableViews(this.rootView);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroyView(){
        // Dropping the view and the selected entry here keeps the retained fragment from holding
        // views of a destroyed layout.
        this.rootView=null;
        this.currentEntry=null;
        super.onDestroyView();
    }

    /**
     * Nothing happens while rootView is null; otherwise the color is applied through the recursive
     * walk.
     */
    public void applyBackgroundColor(int color){
        try {
            if(rootView != null){
                this.applyBackgroundColorToChildren((ViewGroup)this.rootView, color);
            }
        }catch(Exception e){e.printStackTrace();}
    }
    public void setListener(DiagramItemClickListener listener){
        this.listener=listener;
    }
}
