package com.dropbox.client2.exception;

/* Stand-in for the Dropbox SDK v1 class of that name (not served by any registry): a failed call. */
public class DropboxException extends Exception {
	public DropboxException(String message) {
		super(message);
	}
}
