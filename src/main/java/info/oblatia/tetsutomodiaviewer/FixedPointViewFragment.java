/*
 * Reads the current timetable from the loader fragment once in onCreate and, each time the view is
 * built, fills the list from it in onViewCreated. station and seekBarPos are saved under mStation
 * and mSeekBarPos and restored, with defaults 0 and 50, in both onCreate and onCreateView. The
 * list, the insert button and the cancel button each get a listener that holds this fragment and
 * hands the choice on to MainActivity.
 */
package info.oblatia.tetsutomodiaviewer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the timetable's stops that have flag400 set. Picking one or Insert goes to MainActivity.
 * Cancel shows the held timetable again.
 */
public class FixedPointViewFragment extends Fragment
{
	StationTimeTable route;
	int station;
	int seekBarPos;

	static public FixedPointViewFragment newInstance()
	{
		return new FixedPointViewFragment();
	}

	private void populateList()
	{
		ArrayList<TrainTimeData> flaggedStops;
        // getView() is non-null only after onCreateView returns, which is why this runs from
        // onViewCreated.
        ListView listView = (ListView)this.getView().findViewById( R.id.list );

        flaggedStops = new ArrayList<TrainTimeData>();
        for( TrainTimeData stop : this.route.stops ) {
            if( stop.isFlag400() ) {
            	flaggedStops.add( stop );
            }
        }

        FixedPointViewAdapter adapter = new FixedPointViewAdapter( this, this.getActivity(), 0 );

    	// i is the stop's position in route.stops, not the list row.
    	for( int i = 0; i < this.route.stops.size(); i++ ) {
    		TrainTimeData data = this.route.stops.get( i );
    		if( data.isFlag400() ) {
                // If only stops 2 and 5 are flagged, row 0 gets index 2 and row 1 gets index 5.
                adapter.add( new FixedPointViewItem( this, i, data.stationName ) );
    		}
    	}
    	// With no flagged stops the adapter is empty, and the list shows the R.id.empty view
    	// instead.
    	listView.setEmptyView( this.getView().findViewById( R.id.empty ) );
        listView.setAdapter( adapter );
        return;
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		if( savedInstanceState == null ) {
			this.station = 0;
			this.seekBarPos = 50;
		}
		else {
			this.station = savedInstanceState.getInt( "mStation" );
			this.seekBarPos = savedInstanceState.getInt( "mSeekBarPos" );
		}

		// This needs a MainActivity host whose timetable fragment already holds a timetable.
		// Because the instance is retained, this does not run again on rotation, so route stays
		// the one read the first time.
		MainActivity activity = (MainActivity)this.getActivity();
		TimetableLoaderFragment fragment = activity.findTimetableFragment();
		this.route = fragment.getTimetable();

		// Retained, so route survives configuration changes. onCreateView still reloads station
		// and seekBarPos.
		this.setRetainInstance( true );
		return;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View view = inflater.inflate( R.layout.fixedpoint_select, container, false );

		if( savedInstanceState == null ) {
			this.station = 0;
			this.seekBarPos = 50;
		}
		else {
			this.station = savedInstanceState.getInt( "mStation" );
			this.seekBarPos = savedInstanceState.getInt( "mSeekBarPos" );
		}

		ListView listView = (ListView)view.findViewById( R.id.list );
		// Single choice mode keeps at most one row checked.
		listView.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
        listView.setOnItemClickListener( new FixedPointViewItemClickListener( this ) );

		view.findViewById( R.id.fixedpoint_select_insert ).setOnClickListener( new FixedPointInsertListener( this ) );
		view.findViewById( R.id.fixedpoint_select_cancel ).setOnClickListener( new FixedPointCancelListener( this ) );
		return( view );
	}

	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		outState.putInt( "mStation", this.station );
		outState.putInt( "mSeekBarPos", this.seekBarPos );
		super.onSaveInstanceState( outState );
		return;
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );
		this.populateList();
		return;
	}
}
