/*
 * Sends the current Tokyo wall-clock time to the target fragment as seconds since midnight.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.DialogInterface;
import android.text.format.Time;

class TimePickerNowListener implements DialogInterface.OnClickListener{
    final TimePickerDialogFragment dialog;
    TimePickerNowListener(TimePickerDialogFragment host){
        this.dialog=host;
    }
    @Override public void onClick(DialogInterface dialog,int which){
        Time ctime=new Time("Asia/Tokyo");
        ctime.setToNow();
        int seconds;
        // The target fragment must be a TimetableFragment.
        TimetableFragment parent=(TimetableFragment)this.dialog.getTargetFragment();
        // At 08:30:15 this gives 8*3600+30*60+15 = 30615.
        seconds=(ctime.hour*3600+ctime.minute*60+ctime.second);
        parent.showTime(seconds);
    }
}
