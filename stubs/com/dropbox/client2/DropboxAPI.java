/*
 * Stand-in for the Dropbox SDK v1 class of that name (not served by any registry). The account's
 * storage is a local folder: the system property "dropbox.root", by default
 * ${user.home}/dropbox-standin; a Dropbox path such as "/a/b.dia" names a file under it.
 * metadata lists a folder's entries or describes a file; getFileStream streams a file's bytes;
 * a missing path throws DropboxException.
 */
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DropboxAPI<S extends AndroidAuthSession> {

	/** A file or folder; contents lists a folder's entries when asked for. */
	public static class Entry {
		public String path;
		public boolean isDir;
		public long bytes;
		public List<Entry> contents;

		public String fileName() {
			return path.substring(path.lastIndexOf('/') + 1);
		}
	}

	private final S session;

	public DropboxAPI(S session) {
		this.session = session;
	}

	public S getSession() {
		return session;
	}

	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
		File file = find(path);
		Entry entry = describe(path, file);
		if (list && entry.isDir) {
			File[] children = file.listFiles();
			if (children == null) throw new DropboxException("cannot list " + path);
			if (children.length > fileLimit) throw new DropboxException("more than " + fileLimit + " entries in " + path);
			Arrays.sort(children);
			entry.contents = new ArrayList<Entry>();
			String dir = entry.path.endsWith("/") ? entry.path : entry.path + "/";
			for (File child : children) {
				entry.contents.add(describe(dir + child.getName(), child));
			}
		}
		return entry;
	}

	public InputStream getFileStream(String path, String rev) throws DropboxException {
		File file = find(path);
		if (file.isDirectory()) throw new DropboxException("not a file: " + path);
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			throw new DropboxException(e.getMessage());
		}
	}

	private static File find(String path) throws DropboxException {
		String root = System.getProperty("dropbox.root", System.getProperty("user.home") + "/dropbox-standin");
		File file = new File(root, path);
		if (!file.exists()) throw new DropboxException("not found: " + path);
		return file;
	}

	private static Entry describe(String path, File file) {
		Entry entry = new Entry();
		entry.path = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		entry.isDir = file.isDirectory();
		entry.bytes = entry.isDir ? 0 : file.length();
		return entry;
	}
}
