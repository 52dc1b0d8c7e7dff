package info.oblatia.tetsutomodiaviewer;

/**
 * This interface should be implemented if you want to get callback.
 * Usually DrumViewListener class will be registered to DrumSelectorScrollView 
 * to receive the callback.
 * 
 */
interface DrumSelectorListener {

	/**
	 * Called to highlight the selected item
	 * 
	 * @param selectedValue Current selected value
	 * @param oldValue Old selected value
	 */
	public void highlightItem(int selectedValue, int oldValue);
	
	/**
	 * Called when view is fix to a value
	 * 
	 * @param selectedValue Current selected value
	 */
	public void onSelected(int selectedValue);

}
