/*
 * Converts the time picker's hour and minute to seconds since midnight and passes them to the
 * target TimetableFragment's showTime.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TimePicker;

class TimePickerOkListener implements DialogInterface.OnClickListener{
    final TimePickerDialogFragment dialog;
    private final View view;
    TimePickerOkListener(TimePickerDialogFragment host,View inflatorView){
        this.dialog=host;
        this.view=inflatorView;
    }
    @Override public void onClick(DialogInterface dialog,int which){
        // The picker is looked up in the dialog's inflated view at click time.
        TimePicker timePicker=(TimePicker)view.findViewById(R.id.timepicker);
        int seconds;
        TimetableFragment parent=(TimetableFragment)this.dialog.getTargetFragment();
        // Seconds are always 0, so 13:45 gives 13*3600+45*60 = 49500.
        seconds=(timePicker.getCurrentHour()*3600+timePicker.getCurrentMinute()*60+0);
        parent.showTime(seconds);
    }
}
