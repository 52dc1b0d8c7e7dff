/*
 * Binds FilterEntry items to check-box rows in the filter dialog, reusing row views through a
 * CheckBoxHolder kept in each row's tag.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

public class FilterEntryAdapter extends ArrayAdapter {
    final FilterDialogFragment dialog;
    private final LayoutInflater inflater;

    public FilterEntryAdapter(FilterDialogFragment dialog, Context c) {
        super(c, 0);
        this.dialog = dialog;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        try {
            FilterEntry entry = (FilterEntry) getItem(position);
            CheckBoxHolder holder;
            if (row == null) {
                holder = new CheckBoxHolder(this);
                row = inflater.inflate(R.layout.filter_row, null);

                holder.checkBox = (CheckBox) row.findViewById(R.id.check_box);
                row.setTag(holder);
            } else {
                holder = (CheckBoxHolder) row.getTag();
            }

            // The listener is replaced before setChecked, so the change event it fires writes this
            // entry's own value back to this entry rather than to the entry the recycled row
            // showed before.
            holder.checkBox.setOnCheckedChangeListener(new EntryCheckListener(this, position));
            holder.checkBox.setText(entry.getLabel());
            holder.checkBox.setChecked(entry.isEnabled());
        } catch (Exception e) {
            // A failed bind is only printed, and the row is returned as it stands.
            e.printStackTrace();
        }
        return row;
    }
}
