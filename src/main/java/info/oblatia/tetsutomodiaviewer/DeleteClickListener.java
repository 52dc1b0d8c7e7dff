/*
 * Forwards a click on the delete button to the fragment's deleteStation, which starts removing the
 * edited fixed point.
 */
package info.oblatia.tetsutomodiaviewer;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final FixedPointSettingFragment fragment;
    
    DeleteClickListener(FixedPointSettingFragment f) {
        fragment = f;
     }

    public void onClick(View view) {
    	fragment.deleteStation();
   }
}
