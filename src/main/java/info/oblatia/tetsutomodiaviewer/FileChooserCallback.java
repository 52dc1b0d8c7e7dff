/*
 * Callback receiving a tapped entry's file and the directory being shown.
 */
package info.oblatia.tetsutomodiaviewer;

import java.io.File;

public interface FileChooserCallback {
	
	void onFileSelected(File selectedFile, File currentDir);

}
