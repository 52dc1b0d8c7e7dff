/*
 * Renders FrontFragment's file list rows, choosing an icon, label and subtitle from each
 * FileEntry's kind. The icons are loaded once in the constructor. Rows reuse inflated views
 * through a FileItemViewHolder kept in each view's tag.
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

public class FileItemAdapter extends ArrayAdapter {
	
    final FrontFragment fragment;

    private final LayoutInflater inflater; 

    private final Drawable folderIcon;
    private final Drawable favoriteFolderIcon;
    private final Drawable fileIcon;
    private final Drawable ttdFileIcon;
    private final Drawable favoriteFileIcon;
    private final Drawable oudFileIcon;
    private final Drawable diaFileIcon;

    public FileItemAdapter(FrontFragment fragment, Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.fragment = fragment;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.folderIcon = context.getResources().getDrawable(R.drawable.ic_folder_tetsu);
        this.favoriteFolderIcon = context.getResources().getDrawable(R.drawable.ic_folder_favorite);
        this.fileIcon = context.getResources().getDrawable(R.drawable.ic_file);
        this.ttdFileIcon = context.getResources().getDrawable(R.drawable.ic_file_ttd);
        this.favoriteFileIcon = context.getResources().getDrawable(R.drawable.ic_file_favorite);
        this.oudFileIcon = context.getResources().getDrawable(R.drawable.ic_file_oud);
        this.diaFileIcon = context.getResources().getDrawable(R.drawable.ic_file_dia);
    }

    /**
     * Row views are recycled, so every branch sets the icon and the name and content text to
     * overwrite stale values. If anything throws, the exception is logged and convertView is
     * returned unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileItemViewHolder holder = null;
        try {
    	FileEntry entry = (FileEntry) this.getItem(position);
        int filetype = entry.getKind();
        View view = convertView;
        // A fresh row is inflated only when nothing is being recycled; its child views are looked
        // up once and cached in the tag.
        if (convertView == null) {
            holder = new FileItemViewHolder(this);
            view = inflater.inflate(R.layout.file_list_item_file, null);
            holder.icon = (ImageView) view.findViewById(R.id.image_icon);
            holder.name = (TextView) view.findViewById(R.id.text_file_name);
            holder.content = (TextView) view.findViewById(R.id.text_file_content);
            view.setTag(holder);
        } else {
            holder = (FileItemViewHolder) view.getTag();
        } // if
        
        // Styling is reset on each call because a recycled view may come from a folder row that
        // enlarged the name and hid the content.
        holder.content.setVisibility(View.VISIBLE);
        holder.name.setTextSize(14.0f);
        switch (filetype) {
    	    // Kinds 97 and 99 use the folder icon and kind 98 the favourite folder icon; all three
    	    // show the path in 18-point text with the content line hidden.
    	    case 97:
    	    case 99:
         	   holder.icon.setImageDrawable(folderIcon);
                holder.name.setText(entry.path);
                holder.name.setTextSize(18.0f);
                holder.content.setVisibility(View.GONE);
           	   break;
    	    case 98:  
         	   holder.icon.setImageDrawable(favoriteFolderIcon);
                holder.name.setText(entry.path);
                holder.name.setTextSize(18.0f);
                holder.content.setVisibility(View.GONE);
           	   break;
  	    	// Kinds 1, 5 and 6 show the file name and title with their own icons; any unlisted
  	    	// kind falls to the generic file icon.
  	    	case 1:
        	   holder.icon.setImageDrawable(ttdFileIcon);
               holder.name.setText(entry.name);
               holder.content.setText(entry.title);
        	   break;
  	    	case 5:
       	   holder.icon.setImageDrawable(oudFileIcon);
              holder.name.setText(entry.name);
              holder.content.setText(entry.title);
              break;
  	    	case 6:
              	  holder.icon.setImageDrawable(diaFileIcon);
                  holder.name.setText(entry.name);
                  holder.content.setText(entry.title);
                  break;
    	    // Kind 3 takes its label from a FavoriteEntry parsed from the path. A parse failure
    	    // blanks the name so no stale text from a recycled row remains.
    	    case 3:
           	   holder.icon.setImageDrawable(favoriteFileIcon);
                  try {
                  FavoriteEntry fe = new FavoriteEntry(entry.path);
                  holder.name.setText(fe.getLabel());
                  }
                  catch (Exception e) {
                	  e.printStackTrace();
                	  holder.name.setText("");
                  }
                  holder.content.setText(entry.title);
            	   break;
    	   default:
        	   holder.icon.setImageDrawable(fileIcon);
        	   holder.name.setText(entry.name);
        	   holder.content.setText(entry.title);
        	   break;
        } // switch
       return view;
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
        return convertView;
    }
}
