/* Stand-in for the Dropbox SDK v1 class of that name (not served by any registry): a failed call. */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
	public DropboxException(String message) {
		super(message);
	}
}
