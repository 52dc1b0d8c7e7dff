/*
 * Holds the viewer's display settings: the open file and diagram number, diagram spacing and zoom,
 * header offsets and font sizes for the outbound, inbound and station views, station timetable
 * options, direction filters, the filterTrains list and a sort condition.
 * initDefaultsWithoutSaveRestore sets the defaults. loadFromPreferences then overlays stored
 * values, using the current fields as fallbacks, so it must run after filterTrains and
 * sortCondition exist. saveToPreferences writes only the filter and sort entries, taking the
 * filters from a station timetable.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

// this class holds all viewing settings
public class ViewSettings
{
    /**
     * This form creates only the list and the sort condition. Other fields keep Java defaults (0,
     * false, null) until copy or a load fills them.
     */
    public ViewSettings()
    {
        filterTrains = new ArrayList<Integer>();
        sortCondition = new SortCondition();
    }
    
    /**
     * Defaults only; stored preferences are not read.
     */
    public ViewSettings(SharedPreferences pref)
    {
        initDefaultsWithoutSaveRestore(pref);
    }
    
    public ViewSettings(SharedPreferences pref,boolean isSaveRestore)
    {
        // Defaults are set first, so every key missing from the preferences keeps its default.
        initDefaultsWithoutSaveRestore(pref);
        loadFromPreferences(pref);
    }

    private void initDefaultsWithoutSaveRestore(SharedPreferences pref)
    {
        diaFile=new String("");
        diaNum=0;
        viewMode=1;
        hSpacing=0;
        vSpacing=0;
        // Diagram zoom defaults come from DiagramView, and the table font sizes from
        // TimeTableView.
        hMulX=DiagramView.DEFAULT_X_ZOOM;
        hMulX2=DiagramView.DEFAULT_X_ZOOM2;
        hMulY=DiagramView.DEFAULT_Y_ZOOM;
        hMulY2=DiagramView.DEFAULT_Y_ZOOM2;
        outboundHeaderH=0;
        outboundHeaderV=0;
        outboundFontSize=TimeTableView.defaultTextSize;
        inboundHeaderH=0;
        inboundHeaderV=0;
        inboundFontSize=TimeTableView.defaultTextSize;
        stationHeaderH=0;
        stationHeaderV=0;
        stationHeaderLines=0;
        stationHeaderLinesV=0;
        stationId=0;
        stationBound=0;
        stationFontSize=12;
        stationTimeRow=1;
        stationTimetableMode=0;
        try
        {
            // The stored interval is a string, and stationTimeRow becomes 60 divided by it: "15"
            // gives 4. An unlisted value gives 1. A non-numeric string throws, is printed, and
            // leaves the 1 set just above.
            switch(Integer.parseInt(pref.getString("stationtimetable_interval","60"))){
                case 10:
                    stationTimeRow=6;
                    break;
                case 15:
                    stationTimeRow=4;
                    break;
                case 20:
                    stationTimeRow=3;
                    break;
                case 30:
                    stationTimeRow=2;
                    break;
                case 60:
                    stationTimeRow=1;
                    break;
                default:
                    stationTimeRow=1;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        filterOutbound=false;
        filterInbound=false;
        // loadFromPreferences relies on this list and sort condition being non-null.
        filterTrains=new ArrayList<Integer>();
        sortCondition=new SortCondition();
    }

    public void saveToPreferences(Context context,StationTimeTable stt)
    {
        // Writes to the app's default shared preferences; commit blocks until the write completes.
        SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putBoolean("filteroutbound", stt.isOutboundHidden());
        editor.putBoolean("filterinbound", stt.isInboundHidden());
        int l=stt.lineStyles.size();
        // At most 99 entries are saved, matching the 1..99 range loadFromPreferences accepts. Keys
        // are "filtertrain" plus a two-digit index, from filtertrain00 to filtertrain98.
        editor.putInt("filtercount", Math.min(l, 99));
        if(l>0)
        {
            if(l>=99)l=99;
            for(int i=0;i<l;i++)
            {
                // Each entry stores the flags of the station timetable's line style at that index.
                TextCell textCell=stt.lineStyles.get(i);
                String name=new StringBuilder().append("filtertrain").append(String.format("%02d", i)).toString();
                editor.putInt(name, textCell.getFlags());
            }
        }
        
        // The sort entries come from this object's own sort condition, not from stt.
        editor.putInt("sortcondition",sortCondition.getSortKey());
        editor.putBoolean("sortreverse",sortCondition.isDescending());
        editor.putInt("sortstation", sortCondition.getStationIndex());
        editor.putBoolean("sortdirection", sortCondition.isByDeparture());
        
        editor.commit();
    }
    
    public void loadFromPreferences(SharedPreferences preferences)
    {
        // Each key falls back to the field's current value, so missing keys keep the defaults or
        // any values loaded earlier.
        diaFile=preferences.getString("DiaFile", diaFile);
        diaNum=preferences.getInt("DiaNum", diaNum);
        viewMode=preferences.getInt("View", viewMode);
        hSpacing=preferences.getInt("dhValue", hSpacing);
        vSpacing=preferences.getInt("dvValue", vSpacing);
        hMulX=preferences.getInt("dmulX", hMulX);
        hMulX2=preferences.getInt("dmulX2", hMulX2);
        hMulY=preferences.getInt("dmulY", hMulY);
        hMulY2=preferences.getInt("dmulY2", hMulY2);
        outboundHeaderH=preferences.getInt("ohValue", outboundHeaderH);
        outboundHeaderV=preferences.getInt("ovValue", outboundHeaderV);
        outboundFontSize=preferences.getInt("ofontsize", outboundFontSize);
        inboundHeaderH=preferences.getInt("ihValue", inboundHeaderH);
        inboundHeaderV=preferences.getInt("ivValue", inboundHeaderV);
        inboundFontSize=preferences.getInt("ifontsize", inboundFontSize);
        stationHeaderH=preferences.getInt("shValue", stationHeaderH);
        stationHeaderV=preferences.getInt("svValue", stationHeaderV);

        stationHeaderLines=preferences.getInt("shValueLines", stationHeaderLines);
        stationHeaderLinesV=preferences.getInt("svValueLines", stationHeaderLinesV);

        stationId=preferences.getInt("sStation", stationId);
        stationBound=preferences.getInt("sBound", stationBound);
        stationFontSize=preferences.getInt("sfontsize", stationFontSize);
        stationTimeRow=preferences.getInt("sTimeRow", stationTimeRow);
        stationTimetableMode=preferences.getInt("stationtimetable_mode", stationTimetableMode);
        
        filterOutbound=preferences.getBoolean("filteroutbound", filterOutbound);
        filterInbound=preferences.getBoolean("filterinbound", filterInbound);
        // The list is cleared first. A count outside 1..99 leaves it empty, and a missing entry
        // reads as 0.
        int l=preferences.getInt("filtercount",0);
        filterTrains.clear();
        if(l>0&&l<=99){
            for(int i=0;i<l;i++)
            {
                String name=new StringBuilder().append("filtertrain").append(String.format("%02d", i)).toString();
                filterTrains.add(preferences.getInt(name, 0));
            }
        }
        
        // Sort settings fall back to the sort condition's current values in the same way.
        sortCondition.setSortKey(preferences.getInt("sortcondition",  sortCondition.getSortKey()));
        sortCondition.setDescending(preferences.getBoolean("sortreverse",sortCondition.isDescending()));
        sortCondition.setStationIndex(preferences.getInt("sortstation",sortCondition.getStationIndex()));
        sortCondition.setByDeparture(preferences.getBoolean("sortdirection",sortCondition.isByDeparture()));
    }
    
    
    public void refreshSort(String stationName)
    {
        SortCondition sc=getSortCondition();
        // The sort condition is released but stays attached to these settings.
        sc.release();
    }

    /**
     * After clear, filterTrains and sortCondition are null, so copy and loadFromPreferences must
     * not be called on this object.
     */
    public void clear()
    {
        diaFile=null;
        if(filterTrains!=null){
            filterTrains.clear();
            filterTrains=null;
        }
        if(sortCondition!=null){
            sortCondition.reset();
            sortCondition=null;
        }
    }
    
    public SortCondition getSortCondition()
    {
        return sortCondition;
    }

    @Override
    public Object clone()
    {
        // Returns copy() directly, without calling Object.clone.
        return copy();
    }

    public ViewSettings copy()
    {
        // Starts from the no-argument constructor, then overwrites every field.
        ViewSettings vs=new ViewSettings();
        vs.diaFile=diaFile;
        vs.diaNum=diaNum;
        vs.viewMode=viewMode;
        vs.hSpacing=hSpacing;
        vs.vSpacing=vSpacing;
        vs.hMulX=hMulX;
        vs.hMulX2=hMulX2;
        vs.hMulY=hMulY;
        vs.hMulY2=hMulY2;
        vs.outboundHeaderH=outboundHeaderH;
        vs.outboundHeaderV=outboundHeaderV;
        vs.outboundFontSize=outboundFontSize;
        vs.inboundHeaderH=inboundHeaderH;
        vs.inboundHeaderV=inboundHeaderV;
        vs.inboundFontSize=inboundFontSize;
        vs.stationHeaderH=stationHeaderH;
        vs.stationHeaderV=stationHeaderV;
        vs.stationHeaderLines=stationHeaderLines;
        vs.stationHeaderLinesV=stationHeaderLinesV;
        vs.stationId=stationId;
        vs.stationBound=stationBound;
        vs.stationFontSize=stationFontSize;
        vs.stationTimeRow=stationTimeRow;
        vs.stationTimetableMode=stationTimetableMode;
        vs.filterOutbound=filterOutbound;
        vs.filterInbound=filterInbound;
        // The filter list is a new ArrayList, so changing the copy's list leaves this one
        // unchanged. The sort condition is duplicated through its own copy method.
        vs.filterTrains=new ArrayList<Integer>(filterTrains);
        vs.sortCondition=sortCondition.copy();
        return vs;
    }

    String diaFile;
    int diaNum;
    int viewMode;
    int hSpacing;
    int vSpacing;
    int hMulX;
    int hMulX2;
    int hMulY;
    int hMulY2;
    int outboundHeaderH;
    int outboundHeaderV;
    int outboundFontSize;
    int inboundHeaderH;
    int inboundHeaderV;
    int inboundFontSize;
    int stationHeaderH;
    int stationHeaderV;
    int stationHeaderLines;
    int stationHeaderLinesV;
    int stationId;
    int stationBound;
    int stationFontSize;
    /**
     * Set from the interval preference when defaults are built, and from "sTimeRow" on load.
     */
    int stationTimeRow;
    int stationTimetableMode;
    boolean filterOutbound;
    boolean filterInbound;
    ArrayList<Integer> filterTrains;
    private SortCondition sortCondition;
}
