/*
 * Renders LinkEntry items as rows showing one shared file icon and the entry title, and reuses
 * recycled rows through a LinkViewHolder kept in each row's tag.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class DownloadListAdapter extends ArrayAdapter {
	final private LayoutInflater inflater;
	final private Drawable icon;
	final DownloadFragment owner;
	public DownloadListAdapter(DownloadFragment owner, Context context) {
		// Resource id 0 is passed because getView inflates its own row layout; the icon is loaded
		// once here and shared by all rows.
		super(context, 0);
		this.owner = owner;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		icon = context.getResources().getDrawable(R.drawable.ic_file);
	}
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View view = null;
    	try {
	    	final LinkEntry item = (LinkEntry)getItem(position);
	    	final String fileTitle = item.title;
	    	LinkViewHolder holder;
	    	// A new row is inflated and its subviews are looked up once; a recycled row already
	    	// carries its holder as its tag.
	    	if ( convertView == null ) {
		      	holder = new LinkViewHolder(this);
		      	view = inflater.inflate(R.layout.file_list_item_dowload, null);
		      	holder.icon = (ImageView)view.findViewById(R.id.image_icon);
		      	holder.nameView = (TextView)view.findViewById(R.id.text_file_name);
		        view.setTag(holder);
		    } else {
		      	holder = (LinkViewHolder)convertView.getTag();
		      	view = convertView;
		    }
	    	holder.icon.setImageDrawable(icon);
	        holder.nameView.setText(new String(fileTitle));
    	} catch(Exception ex) {
    		ex.printStackTrace();
        	// On any failure the row falls back to the view from the base ArrayAdapter.
        	view = super.getView(position, convertView, parent);
    	}
    	return view;
    }
}
