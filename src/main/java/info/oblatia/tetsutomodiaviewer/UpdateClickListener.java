package info.oblatia.tetsutomodiaviewer;

import android.view.View;

class UpdateClickListener implements View.OnClickListener {
    final FixedPointSettingFragment fragment;
    
    UpdateClickListener(FixedPointSettingFragment f) {
        fragment = f;
     }

    /**
     * Moves the existing fixed point to the current slider position, under the name now edited.
     */
    public void onClick(View view) {
    	fragment.updateStation();
   }
}
