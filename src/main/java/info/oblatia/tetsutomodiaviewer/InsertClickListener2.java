package info.oblatia.tetsutomodiaviewer;

import android.view.View;

class InsertClickListener2 implements View.OnClickListener {
    final FixedPointSettingFragment fragment;
    
    InsertClickListener2(FixedPointSettingFragment f) {
        fragment = f;
     }

    /**
     * insertStation repeats the time checks before it starts the task.
     */
    public void onClick(View view) {
    	fragment.insertStation();
   }
}
