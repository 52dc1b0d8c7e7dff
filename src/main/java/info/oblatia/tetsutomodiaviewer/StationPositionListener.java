/*
 * Maps the drum's selected row back to a stop index through stationIndices, makes that stop and
 * the next one the segment ends, and redraws the display.
 */
package info.oblatia.tetsutomodiaviewer;

class StationPositionListener implements DrumSelectorCallback {
    final FixedPointSettingFragment fragment;
    
    StationPositionListener(FixedPointSettingFragment f) {
        fragment = f;
     }

    @Override
    public void onValueChanged(int value) {
    	fragment.drumPosition = value;
    	fragment.previousIndex = (Integer) fragment.stationIndices.get(value);
		fragment.nextIndex = fragment.previousIndex + 1;
		fragment.updateDisplay();
   }

    @Override
    public void onValueScrolled(int value) {
    }
}
