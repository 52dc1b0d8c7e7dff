/*
 * ArrayAdapter that shows each FixedPointViewItem's label in a simple_list_item_black row.
 * Recycled rows keep their FixedPointViewHolder as the view tag, so findViewById runs only when a
 * row is first inflated.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class FixedPointViewAdapter extends ArrayAdapter<FixedPointViewItem>
{
	final FixedPointViewFragment fragment;
	private final LayoutInflater inflater;

	public FixedPointViewAdapter( FixedPointViewFragment fragment, Context context, int resource )
	{
		// getView inflates its own layout, so the resource given here (0 from the fragment) is not
		// used for rows.
		super( context, resource );
		this.fragment = fragment;
		this.inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		return;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		FixedPointViewItem item;
		FixedPointViewHolder holder;

		try {
			item = getItem( position );

			if( convertView == null ) {
				holder = new FixedPointViewHolder( this );
	            convertView = inflater.inflate( R.layout.simple_list_item_black, null );
	            holder.textView = (TextView)convertView.findViewById( R.id.text1 );
	            convertView.setTag( holder );
			}
			else {
				holder = (FixedPointViewHolder)convertView.getTag();
			}
			// The label is set on every call, which overwrites text left from a recycled row's
			// previous item.
			holder.textView.setText( item.label );
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
		return convertView;
	}
}
