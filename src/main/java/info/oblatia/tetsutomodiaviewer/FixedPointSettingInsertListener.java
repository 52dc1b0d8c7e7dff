/*
 * Forwards a click on the insert button to the fragment's insertStation, which checks the input
 * and starts the insert.
 */
package info.oblatia.tetsutomodiaviewer;

import android.view.View;

class FixedPointSettingInsertListener implements View.OnClickListener {
    final FixedPointSettingFragment fragment;
    
    FixedPointSettingInsertListener(FixedPointSettingFragment f) {
        fragment = f;
     }

    public void onClick(View view) {
    	fragment.insertStation();
   }
}
