/*
 * Passes every call through to another InputStream and keeps a running total of bytes delivered by
 * the three read methods, adding nothing when end of stream (-1) is returned. skip and reset do
 * not change the total, so after skip or mark/reset it counts bytes handed out rather than the
 * position in the source.
 */
package info.oblatia.tetsutomodiaviewer;

import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends InputStream {
	private InputStream source;
	private long bytesRead;
	
	public CountingInputStream(InputStream stream) {
		source = stream;
		bytesRead = 0;
	}
	
	public long getBytesRead() {
		return bytesRead;
	}
	
	@Override
	public int available() throws IOException {
		return source.available();
	}

	@Override
	public void close() throws IOException {
		source.close();
	}

	@Override
	public void mark(int readlimit) {
		source.mark(readlimit);
	}

	@Override
	public boolean markSupported() {
		return source.markSupported();
	}

	@Override
	public int read() throws IOException {
		int b = source.read();
		if (b != -1) {
			bytesRead++;
		}
		return b;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		int n = source.read(buffer);
		if (n != -1) {
			bytesRead += n;
		}
		return n;
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		int n = source.read(buffer, offset, count);
		if (n != -1) {
			bytesRead += n;
		}
		return n;
	}

	@Override
	public synchronized void reset() throws IOException {
		source.reset();
	}

	@Override
	public long skip(long byteCount) throws IOException {
		return source.skip(byteCount);
	}

}
