package info.oblatia.tetsutomodiaviewer;

/**
 * This listener interface is notified of file selection
 * 
 */
public interface FileSelectListener {
	
	/**
	 * Callback method of file selection
	 * 
	 * @param entry List entry which has info of selected file
	 */
	public void onFileSelected(ListEntry entry);
	
}
