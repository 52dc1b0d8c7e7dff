package info.oblatia.tetsutomodiaviewer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * This adapter manages file list entries
 * 
 */
public class FileListAdapter extends ArrayAdapter {
	
	/** Reference to owner directory fragment */
	final DirectoryFragment owner;	

	/** Layout inflater to inflate list item view */
	private final LayoutInflater inflater;
	
	/** Parent folder icon */
	private final Drawable parentFolderIcon;
	
	/** Folder icon */
	private final Drawable folderIcon;
	
	/** Dia file icon */
	private final Drawable fileIcon;
	
	/**
	 * Constructor
	 * 
	 * @param owner Owner directory fragment
	 * @param context Activity context
	 */
	public FileListAdapter(DirectoryFragment owner, Context context) {
		// Resource id 0 is passed because getView inflates its own row layout and never uses
		// ArrayAdapter's default view.
		super(context, 0);
		
		this.owner = owner;
		
		// The inflater and the three icons are fetched once here and shared by every row.
		inflater = 
				(LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Set up icons
		Resources rs = context.getResources();
		parentFolderIcon = rs.getDrawable(R.drawable.ic_parent_folder);
		folderIcon = rs.getDrawable(R.drawable.ic_folder);
		fileIcon = rs.getDrawable(R.drawable.ic_file);	
	}

	/**
	 * getView method is called from Android framework to get real view to 
	 * display in the row. If the convertView is null, then inflate layout.
	 * You need to set up icon and file name every time cache is reset.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		try {
		
			// Entry types other than 0, 1 and 2 leave the row's icon and text unchanged.
			ListEntry entry = (ListEntry) this.getItem(position);
	
			FileViewHolder holder;
			
			// Initialize if need
			if (convertView == null) {
			
				// Create view holder
				holder = new FileViewHolder(this);
				
				// Inflate the row
				convertView = inflater.inflate(R.layout.file_list_item_dropbox, 
						null);
				
				// Set components
				holder.icon =
	                (ImageView) convertView.findViewById(R.id.image_icon);
				
				holder.fileName = 
						(TextView) convertView.findViewById(R.id.text_file_name);
				
				// Set tag to row view
				convertView.setTag(holder);
			}
			else {
				
				// Get held UI component
				holder = (FileViewHolder) convertView.getTag();
				
			}

			// Set up icon and file name
			switch (entry.type) {
			// The parent folder row shows its icon and no text.
			case 0:
				// Parent folder
				holder.icon.setImageDrawable(parentFolderIcon);
				holder.fileName.setText("");
				break;
				
			case 1:
				// Folder
				holder.icon.setImageDrawable(folderIcon);
				holder.fileName.setText(entry.getName());
				break;
				
			case 2:
				// Dia file
				holder.icon.setImageDrawable(fileIcon);
				holder.fileName.setText(entry.getName());
				break;
				
			}
			
		}
		catch (Exception err) {
			err.printStackTrace();
		}

		// If an exception was caught, the row is returned as far as it got.
		return convertView;
		
	}
	

}
