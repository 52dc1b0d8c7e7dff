/*
 * Input filter for the save dialog's name field that drops any typed or pasted chunk holding a
 * rejected character.
 */
package info.oblatia.tetsutomodiaviewer;

import android.text.InputFilter;
import android.text.Spanned;

class FileNameFilter implements InputFilter {
	final SaveAsDialog dialog;

	FileNameFilter(SaveAsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		String fileName = source.toString();

		// The class holds ( < | > : * ? " / \ ), so parentheses and the pipe are refused too;
		// returning "" cancels the whole insertion.
		if (fileName.matches("^.*[(<|>|:|\\*|?|\"|/|\\\\|\\|)].*$")) {
			return "";
		}

		return source;
	}
}
