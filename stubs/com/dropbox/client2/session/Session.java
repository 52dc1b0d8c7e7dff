/* Stand-in for the Dropbox SDK v1 type of that name (not served by any registry): the access type. */
package com.dropbox.client2.session;

public interface Session {
	enum AccessType { DROPBOX }
}
