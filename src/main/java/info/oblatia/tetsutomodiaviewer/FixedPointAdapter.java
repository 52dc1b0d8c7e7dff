/*
 * Shows each FixedPointItem's name in a one-line text row, reusing rows through a TextViewHolder
 * stored in the row's tag.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class FixedPointAdapter extends ArrayAdapter {
    final FixedPointSelectFragment owner;
    private final LayoutInflater inflater;

    public FixedPointAdapter(FixedPointSelectFragment owner, Context context, int resourceId) {
        super(context, resourceId);
        this.owner = owner;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        try {
            FixedPointItem i = (FixedPointItem) getItem(position);
            TextViewHolder holder;
            if (row == null) {
                // A new holder is made only for a freshly inflated row; a recycled row already
                // carries one.
                holder = new TextViewHolder(this);
                row = inflater.inflate(R.layout.simple_list_item_black, null);

                holder.label = (TextView) row.findViewById(R.id.text1);
                row.setTag(holder);
            } else {
                holder = (TextViewHolder) row.getTag();
            }

            // The name is set on every bind because a recycled row still shows its previous item.
            holder.label.setText(i.name);

        } catch (Exception e) {
			e.printStackTrace();
			// On any failure the base ArrayAdapter builds the row from the resource id given to
			// the constructor.
			return super.getView(position,convertView,parent);
        }
        return row;
    }
}
