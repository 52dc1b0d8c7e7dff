/*
 * Binds FavoriteItem objects to list rows, each with a delete button. getView inflates a row once
 * and caches its views in a FavoriteViewHolder kept as the view tag. On every bind it stores the
 * item as the button's tag, so FavoriteDeleteClickListener can read it back and open a delete
 * dialog on the owning fragment.
 */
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
 * Each row shows the label on its first line and the title on its second. Rows are recycled through
 * FavoriteViewHolder.
 */
public class FavoriteAdapter extends ArrayAdapter {
	/**
	 * Read by FavoriteDeleteClickListener to reach the fragment's dialog field and its child
	 * fragment manager.
	 */
	final FavoriteFragment fragment;
	private final Drawable favoriteIcon;
	private final LayoutInflater inflater;

	public FavoriteAdapter(FavoriteFragment fragment,
			Context context) {
		super(context, 0);
		this.fragment = fragment;
		inflater =
			(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Resources res = context.getResources();
		// Loaded once here and reused for every row.
		favoriteIcon = res.getDrawable(R.drawable.ic_file_favorite);
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		FavoriteViewHolder holder;
		// An exception while binding is only printed; the view is returned as far as it got, or
		// null if it was never inflated.
		try {
			FavoriteItem info = (FavoriteItem)getItem(position);
			if (view == null) {
				holder = new FavoriteViewHolder(this);
				view = inflater.inflate(
						R.layout.file_list_item_favorite, null);
				holder.iconView  =
					(ImageView)view.findViewById(R.id.image_icon);
				holder.nameView  =
					(TextView)view.findViewById(R.id.favorite_name);
				holder.routeView =
					(TextView)view.findViewById(R.id.favorite_routename);
				holder.deleteButton =
					(ListItemImageButton)view.findViewById(R.id.delete_button);
				view.setTag(holder);
			} else {
				holder = (FavoriteViewHolder) view.getTag();
			}

			holder.iconView.setImageDrawable(favoriteIcon);
			holder.nameView.setText(new String(info.label));
			holder.routeView.setText(new String(info.title));
			holder.deleteButton.setTag(getItem(position));
			holder.deleteButton.setOnClickListener(new FavoriteDeleteClickListener(this));
		} catch( Exception e ) {
			e.printStackTrace();
		}
		return view;
	}
}
