/*
 * A checked exception with an optional message; neither constructor adds any other state.
 */
package info.oblatia.tetsutomodiaviewer.errors;

public class FeedException extends Exception {
    public FeedException() {}

    public FeedException(String message) {
        super(message);
    }
}
