/*
 * Copies each slider value into the fragment's percent, then redraws the offsets and re-checks
 * whether the insert or update button may be enabled; touch start and stop are ignored.
 */
package info.oblatia.tetsutomodiaviewer;

import android.widget.SeekBar;

class FixedPointSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final FixedPointSettingFragment fragment;
    
    FixedPointSeekBarListener(FixedPointSettingFragment f) {
        fragment = f;
     }

    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		fragment.percent = progress;
		fragment.updateDisplay();
		fragment.updateButtonState();
    }

    public void onStartTrackingTouch(SeekBar seekbar) {
    }
    
    public void onStopTrackingTouch(SeekBar seekbar) {
    }
}
