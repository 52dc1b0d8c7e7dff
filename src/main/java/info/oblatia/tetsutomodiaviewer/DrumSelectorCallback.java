package info.oblatia.tetsutomodiaviewer;

/**
 * This callback interface is used to notify callback event from DrumSelectorView
 * to parent component.
 * 
 */
public interface DrumSelectorCallback {

	/**
	 * Value on the DrumSelectorView is scrolled and stopped
	 * 
	 * @param value Value user selected
	 */
	public void onValueScrolled(int value);
	
	/**
	 * Value changed by scrolling DrumSelectorView
	 * 
	 * @param value Value user selected
	 */
	public void onValueChanged(int value);
}
