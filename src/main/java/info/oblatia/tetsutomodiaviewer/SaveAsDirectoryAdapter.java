/*
 * Supplies the rows of the save dialog's directory list, each a File, or null for the parent
 * entry. A row shows a parent-folder icon with no name, a folder icon with the name, or the name
 * alone. Recycled row views are reused, and the ViewHolder in each view's tag keeps its icon and
 * name views so they need no new lookup.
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

import java.io.File;

public class SaveAsDirectoryAdapter extends ArrayAdapter {
	final SaveAsDialog dialog;

	private final LayoutInflater inflater;
	private final Drawable folderIcon;
	private final Drawable parentFolderIcon;

	public SaveAsDirectoryAdapter(SaveAsDialog dialog, Context context) {
		// Resource id 0, because getView inflates each row itself.
		super(context, 0);

		this.dialog = dialog;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.folderIcon = context.getResources().getDrawable(R.drawable.ic_folder);
		this.parentFolderIcon = context.getResources().getDrawable(R.drawable.ic_parent_folder);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final File file = (File) getItem(position);
		// Type 0 is the null parent entry, 1 is a directory and 3 is anything else, e.g. a
		// directory gone since the listing, shown by its name alone.
		final int type = (file == null) ? 0 : (file.isDirectory()) ? 1 : 3;

		// Only a new row inflates the layout; a recycled row takes its held views from the tag.
		if (convertView == null) {
			holder = new ViewHolder(this);
			convertView = inflater.inflate(R.layout.file_list_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.image_icon);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.text_file_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each case sets both the icon and the text, so nothing left over from a recycled row
		// stays visible.
		switch (type) {
		case 0:
			holder.icon.setImageDrawable(parentFolderIcon);
			holder.nameText.setText("");
			break;
		case 1:
			holder.icon.setImageDrawable(folderIcon);
			holder.nameText.setText(file.getName());
			break;
		case 3:
			holder.icon.setImageDrawable(null);
			holder.nameText.setText(file.getName());
			break;
		}
		return convertView;
	}

}
