/*
 * A page fragment that shows one direction of the time table. The layout id in the "fragmentid"
 * argument chooses the direction, and onCreate maps it to the id of the time table view inside.
 * onCreateView inflates the layout, links the time table and train info views back to this
 * fragment, hides the quick menu and the train info panel, and attaches the seek bar listener.
 * While no view exists, data callbacks are held in currentEntry, currentStopIndex or needsRefresh
 * and applied later by onStart or onStateRestored.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

public class TimeTableFragment extends TimetablePageFragment implements TimeTableEventListener,TimetableListener
{
    /**
     * The layout resource id from the arguments. It also selects which direction's keys
     * savePreferences writes.
     */
    private int fragmentId;
    private TimeTableView timeTableView;
    private TrainInfoView trainInfoView;
    /**
     * The id of the time table view inside the layout; FragmentSeekListener reads it to find that
     * view. It stays 0 if fragmentId matches neither layout.
     */
    int viewId;
    
    public static TimeTableFragment newInstance()
    {
        TimeTableFragment f=new TimeTableFragment();
        return f;
    }

    @Override
    public void onStateRestored(View v)
    {
        // needsRefresh is cleared after one restore even when v is not a BaseTimeTableView.
        if(needsRefresh)
        {
            if(v instanceof BaseTimeTableView)
            {
                ((BaseTimeTableView)v).onTrainSelectionCleared();
            }
            needsRefresh=false;
        }
    }

    @Override
    public void onTrainSelected(View sourceView,int viewId,Timetable trainInfo,int pos)
    {
        (listener).onDiagramItemClick(sourceView,viewId,trainInfo,pos);
    }

    @Override
    public void showTrainInfo(View sourceView,Timetable trainInfo)
    {
        // Looks up the panel through rootView on every call; rootView is null after onDestroyView.
        TrainInfoView traininfoview=(TrainInfoView)rootView.findViewById(R.id.traininfo);
        traininfoview.setTrain(trainInfo);
    }

    @Override
    public void onTimetableAdded(Timetable timetable)
    {
        try
        {
            // An added timetable is passed on as a selection on the diagram view at the
            // timetable's own index; any failure is printed.
            onTrainSelected(null,R.id.diagram_view,timetable,timetable.index);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onEntrySelected(Timetable info,int index)
    {
        // Without a view, the selection is held and onStart applies it once the view exists.
        if(timeTableView!=null)
        {
            timeTableView.setSelectedTrain(info,index);
        }
        else
        {
            currentEntry=info;
            currentStopIndex=index;
        }
    }

    @Override
    public boolean savePreferences(SharedPreferences.Editor editor)
    {
        // With a view, the view writes its own state. Otherwise this direction's stored settings
        // are written under the same keys ViewSettings.loadFromPreferences reads, such as
        // "ohValue" for the outbound header.
        if(timeTableView!=null)
        {
            timeTableView.saveState(editor);
        }
        else
        {
            ViewSettings vs=getTimetable().getSettings();
            if(vs!=null)
            {
                switch(fragmentId){
                    case R.layout.outbound_fragment:
                        editor.putInt("ohValue", vs.outboundHeaderH);
                        editor.putInt("ovValue", vs.outboundHeaderV);
                        editor.putInt("ofontsize", vs.outboundFontSize);
                        break;
                    case R.layout.inbound_fragment:
                        editor.putInt("ihValue", vs.inboundHeaderH);
                        editor.putInt("ivValue", vs.inboundHeaderV);
                        editor.putInt("ifontsize", vs.inboundFontSize);
                        break;
                }
            }
        }
        return true;
    }

    @Override
    public void onDataChanged()
    {
        if(timeTableView!=null)
        {
            timeTableView.onDataChanged();
        }
    }

    @Override
    public void onStateSaving(View v)
    {
        // Saving state drops any refresh still pending from onPrepare.
        needsRefresh=false;
    }

    @Override
    public void onTimetableRemoved(Timetable timetable)
    {
        try
        {
            // Same handling as onTimetableAdded: a removed timetable is passed on as a selection
            // on the diagram view.
            onTrainSelected(null,R.id.diagram_view,timetable,timetable.index);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpdate()
    {
        if(timeTableView!=null)
        {
            timeTableView.invalidate();
        }
    }

    @Override
    public void onEntryChanged(Timetable timetable)
    {
        if(timeTableView!=null)
        {
            timeTableView.showTrain(timetable);
        }
    }

    @Override
    public void onPrepare()
    {
        // With a view, the selection is cleared now; otherwise onStateRestored clears it on the
        // next restore.
        if(timeTableView!=null)
        {
            timeTableView.onTrainSelectionCleared();
        }
        else
        {
            needsRefresh=true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arg=getArguments();
        fragmentId=arg.getInt("fragmentid");
        switch(fragmentId)
        {
            case R.layout.outbound_fragment:
                viewId=R.id.outbound_view;
                break;
            case R.layout.inbound_fragment:
                viewId=R.id.inbound_view;
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {
        View v=null;
        try
        {
            // attachToRoot is false, so the framework attaches the returned view itself.
            v=inflater.inflate(fragmentId, container,false);
            rootView=v;
            timeTableView=(TimeTableView)v.findViewById(viewId);
            timeTableView.setTimeTable(timetable);
            timeTableView.setOnSelectTrainListener(this);
            trainInfoView=(TrainInfoView)v.findViewById(R.id.traininfo);
            trainInfoView.setTimeTable(timetable);
            trainInfoView.setOnTrainInfoListener(this);
            // The quick menu starts hidden until ShowQuickMenuOnTapTask shows it; the train info
            // panel also starts hidden.
            v.findViewById(R.id.quickmenu).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.traininfo).setVisibility(View.INVISIBLE);
            SeekBar seekbar=(SeekBar)v.findViewById(R.id.seekbar);
            FragmentSeekListener fsl=new FragmentSeekListener(this);
            seekbar.setOnSeekBarChangeListener(fsl);
        }
        catch(Exception e)
        {
            // On any failure no view is returned, and fields assigned before the failure keep
            // their values.
            e.printStackTrace();
            v=null;
        }
        return v;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        try
        {
            // The table view is released and nulled first, so later callbacks take their no-view
            // branches. The quick menu and train info panel under rootView are released after it.
            timeTableView.release();
            timeTableView=null;
            QuickMenuView quickmenuview=(QuickMenuView)rootView.findViewById(R.id.quickmenu);
            if(quickmenuview!=null)quickmenuview.release();
            TrainInfoView traininfoview=(TrainInfoView)rootView.findViewById(R.id.traininfo);
            if(traininfoview!=null)traininfoview.release();
            rootView=null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // super runs even if releasing failed.
        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onPause()
    {
        try
        {
            if(timeTableView!=null)
            {
                // Stores the view's position and font size in the settings before pausing.
                ViewSettings vs=getTimetable().getSettings();
                timeTableView.saveSettings(vs);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        try
        {
            ViewSettings vs;
            // The view is refreshed and recoloured with MainActivity's background colour before
            // any held selection is applied.
            timeTableView.refresh();
            int backgroundColor=((MainActivity)getActivity()).getBackgroundColor();
            timeTableView.applyBackgroundColor(backgroundColor);
            trainInfoView.applyColor(backgroundColor);
            // A selection that arrived while there was no view is applied once, then cleared.
            if(this.currentEntry!=null)
            {
                timeTableView.setSelectedTrain(this.currentEntry,currentStopIndex);
                this.currentEntry=null;
                currentStopIndex=0;
            }
            if(timeTableView!=null)
            {
                // Settings are written back right after start, so they match the view's current
                // position and font size.
                vs=getTimetable().getSettings();
                timeTableView.saveSettings(vs);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }
}
