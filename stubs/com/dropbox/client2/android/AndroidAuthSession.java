/*
 * Stand-in for the Dropbox SDK v1 class of that name (not served by any registry): a session that
 * is linked once it holds an access token pair. Sign-in is a plain stand-in with no network:
 * startAuthentication marks the session as come back authorised, and finishAuthentication then
 * gives it a newly generated token pair, so the app's own sign-in flow runs.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

public class AndroidAuthSession implements Session {
	private AccessTokenPair accessTokenPair;
	private boolean authorised;

	public AndroidAuthSession(AppKeyPair appKeyPair, Session.AccessType type) {
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, Session.AccessType type, AccessTokenPair accessTokenPair) {
		this.accessTokenPair = accessTokenPair;
	}

	public boolean isLinked() {
		return accessTokenPair != null;
	}

	public void unlink() {
		accessTokenPair = null;
	}

	public void startAuthentication(Context context) {
		authorised = true;
	}

	public boolean authenticationSuccessful() {
		return authorised;
	}

	public void finishAuthentication() {
		if (!authorised) throw new IllegalStateException("authentication not completed");
		authorised = false;
		accessTokenPair = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
	}

	public AccessTokenPair getAccessTokenPair() {
		return accessTokenPair;
	}
}
