/*
 * Turns FileBrowserEntry items into list rows with an icon, a name and a one-line detail. The
 * constructor loads every drawable once, so all rows share them. getView reuses the
 * FileListViewHolder kept in a recycled row's tag, or inflates a new row and stores one. It then
 * picks the icon from the entry's type and, for folders and files, its icon type. Parent and
 * folder rows hide the detail text.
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

public class FileBrowserAdapter extends ArrayAdapter {
	
	final FileBrowserFragment fragment;
	
    private final LayoutInflater inflater; 

    private final Drawable folderIcon;
    private final Drawable parentFolderIcon;
    private final Drawable tetsuFolderIcon;
    private final Drawable fileIcon;
    private final Drawable ttdFileIcon;
    private final Drawable oudFileIcon;
    private final Drawable diaFileIcon;

    public FileBrowserAdapter(FileBrowserFragment fragment, Context context) {
        // The 0 layout resource is not used, because getView always inflates its own row layout.
        super(context, 0);
        this.fragment = fragment;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.folderIcon = context.getResources().getDrawable(R.drawable.ic_folder);
        this.parentFolderIcon = context.getResources().getDrawable(R.drawable.ic_parent_folder);
        this.tetsuFolderIcon = context.getResources().getDrawable(R.drawable.ic_folder_tetsu);
        this.fileIcon = context.getResources().getDrawable(R.drawable.ic_file);
        this.ttdFileIcon = context.getResources().getDrawable(R.drawable.ic_file_ttd);
        this.oudFileIcon = context.getResources().getDrawable(R.drawable.ic_file_oud);
        this.diaFileIcon = context.getResources().getDrawable(R.drawable.ic_file_dia);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileListViewHolder holder = null;
    	FileBrowserEntry entry = (FileBrowserEntry) this.getItem(position);
        int entryType = entry.getType();
        View view = convertView;
        // A recycled row is assumed to come from this adapter, since its tag is read back as a
        // FileListViewHolder.
        if (convertView == null) {
            holder = new FileListViewHolder(this);
            view = inflater.inflate(R.layout.file_list_item_file, null);
            holder.icon = (ImageView) view.findViewById(R.id.image_icon);
            holder.name = (TextView) view.findViewById(R.id.text_file_name);
            holder.content = (TextView) view.findViewById(R.id.text_file_content);
            view.setTag(holder);
        } else {
            holder = (FileListViewHolder) view.getTag();
        } // if
        
        holder.name.setText(entry.getName());
        // Visibility is reset on every call because a recycled row may have been a parent or
        // folder row whose detail was hidden.
        holder.content.setVisibility(View.VISIBLE);
        holder.content.setMaxLines(1);
        holder.content.setText(entry.getDetail());
        // Type 0 is the parent entry, 1 a folder and 2 a file; for example, type 2 with icon type
        // 5 gets the oud file icon.
        switch (entryType) {
    	    case 0:
         	   holder.icon.setImageDrawable(parentFolderIcon);
                holder.content.setVisibility(View.GONE);
           	   break;
    	    case 1:  // folder
    	    	// Only icon type 92 gets the distinct folder icon; any other value uses the plain
    	    	// folder icon.
    	    	if (entry.getIconType() == 92) {
    	    		holder.icon.setImageDrawable(tetsuFolderIcon);
    	    	}
    	    	else {
      	    	holder.icon.setImageDrawable(folderIcon);
    	    	}
            holder.content.setVisibility(View.GONE);
           	break;
    	    case 2: {  // file
    	    	int fileType = entry.getIconType();
    	    	switch (fileType) {
    	    	    case 1:
                	  holder.icon.setImageDrawable(ttdFileIcon);
                      break;
    	    	    case 5:
                  	  holder.icon.setImageDrawable(oudFileIcon);
                      break;
    	    	    case 6:
                    	  holder.icon.setImageDrawable(diaFileIcon);
                        break;
    	    	   // File icon types other than 1, 5 and 6 get the generic file icon.
    	    	   default:
                  	   holder.icon.setImageDrawable(fileIcon);
    	    	   	   break;
    	    	} // switch
          	    break;
    	    }
    	    // Any other type sets no drawable, so a recycled row keeps the icon it showed before.
    	    default: 
    	    	break;
        } // switch
       return view;
    }
}
