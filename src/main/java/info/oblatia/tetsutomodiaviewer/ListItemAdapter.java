/*
 * Supplies the menu rows: each String item becomes a label that is black when its row is enabled
 * and light gray when it is disabled. isEnabled reads the owner's current StationTimeTable on
 * every call, so a row's state follows the data; MenuItemClickListener uses the same position
 * indices.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

    public class ListItemAdapter extends ArrayAdapter {
        private final LayoutInflater inflater;
        final TimetableFragment owner;
        /**
         * The resource id 0 is passed because getView inflates its own row layout.
         */
        public ListItemAdapter(TimetableFragment host, Context context) {
            super(context, 0);
            this.owner = host;

            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * A row is inflated only when no convertView is given, and its ListItemViewHolder is stored as
         * the tag so reused rows skip findViewById. Exceptions are only printed, and the current
         * view is still returned.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ListItemViewHolder holder;

            try {
                // Each item must be a String; any other type throws ClassCastException, which the
                // outer catch prints before the view is returned.
                String item = (String) getItem(position);
                if (view == null) {
                    holder = new ListItemViewHolder(this);

                    view = inflater.inflate(R.layout.simple_list_item_black, null);
                    holder.label = (TextView) view.findViewById(R.id.text1);
                    view.setTag(holder);
                } else {
                    holder = (ListItemViewHolder) view.getTag();
                }
                try {

                    holder.label.setText(new String(item));
                    // Coloring from isEnabled keeps the gray rows in step with the same conditions
                    // that disable them.
                    holder.label.setTextColor(isEnabled(position) ? Color.BLACK : Color.LTGRAY);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }catch(Exception e){e.printStackTrace();}
            return(view);
        }

        /**
         * Row 0 is disabled when the station id is 6 or 2. Row 3 is enabled only when the format
         * is TetsutomoBin, the station id is neither 6 nor 2, AppUtils.getFileType of stationName
         * is 1, and the data is dirty, so a clean TetsutomoBin file gives false. Every other row
         * is enabled.
         */
        public boolean isEnabled(int position){
            StationTimeTable diaData;
            diaData = owner.getDiaData();
            switch (position) {
                case 0:
                    if (diaData.stationId == 6 ||
                            diaData.stationId == 2)
                        return false;
                    break;
                case 3:
                    if (diaData.currentTable != FileFormat.TetsutomoBin ||
                        diaData.stationId == 6 ||
                        diaData.stationId == 2 ||
                        AppUtils.getFileType(diaData.stationName)!=1)
                        return
                                false;
                    else
                        return diaData.isDirty();
                default:
                    break;
            }
            return true;
        }
    }
