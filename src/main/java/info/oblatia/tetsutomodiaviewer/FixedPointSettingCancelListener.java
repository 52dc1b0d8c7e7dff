/*
 * Handles the cancel button by asking the fragment to return to the fixed-point list, at once or
 * when it next resumes.
 */
package info.oblatia.tetsutomodiaviewer;

import android.view.View;

class FixedPointSettingCancelListener implements View.OnClickListener {
    final FixedPointSettingFragment fragment;
    
    FixedPointSettingCancelListener(FixedPointSettingFragment f) {
        fragment = f;
     }

    public void onClick(View view) {
       	fragment.refreshMainActivity();
   }
}
