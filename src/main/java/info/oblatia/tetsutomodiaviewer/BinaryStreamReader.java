package info.oblatia.tetsutomodiaviewer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Binary Stream Reader
 *
 */
public class BinaryStreamReader {
	/**
	 * Reads little-endian numbers and length-prefixed UTF-8 strings. smallBuf, buffer and chunk
	 * are reused by every call, so one instance must not be read from two threads.
	 */
	InputStream input;
	byte[] smallBuf;
	byte[] buffer;
	byte[] chunk;

	public BinaryStreamReader(InputStream inputStream) {
		input = inputStream;
		smallBuf = new byte[4];
		buffer = new byte[8192];
		chunk = new byte[256];
	}

	/**
	 * Loops because read may return fewer bytes than asked for. End of stream before len bytes
	 * throws IOException. On success it returns len.
	 */
	private int readFully(byte[] bs, int off, int len) throws IOException {
		int rest;
		rest = len;
		while(rest > 0) {
			final int readBytes =  input.read(bs, off, rest);
			if ( readBytes == -1) {
				throw new IOException();
			}
			rest -= readBytes;
			off += readBytes;
		}
		return len;
	}

	/*
	 * boolean
	 */
	public boolean readBoolean() throws IOException {
		int readBytes;

		readBytes = readFully(smallBuf, 0, 1);
		if (readBytes == -1) {
			throw new IOException();
		}
		// Only the byte value 1 is true. Every other value is false.
		return (smallBuf[0] == 1);
	}

	/*
	 * byte
	 */
	public byte readByte() {
		try {
			if (readFully(smallBuf, 0, 1) == -1) {
				throw new IOException();
			}
			return (byte)smallBuf[0];
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/*
	 * Short
	 */
	public int readUnsignedShort() throws IOException {
		if (readFully(smallBuf, 0, 2) == -1) {
			throw new IOException();
		}

		// Little-endian: bytes 0x34 0x12 give 0x1234 = 4660.
		return ((smallBuf[0] & 0xff) + (smallBuf[1] & 0xff) * 256);
	}

	/*
	 * Int
	 */
	public int readInt() {
		try {
			if (readFully(smallBuf, 0, 4) == -1) {
				throw new IOException();
			}
			// Little-endian: bytes 01 00 00 00 give 1.
			return ((smallBuf[0] & 0xff) | ((smallBuf[1] & 0xff) << 8 | (smallBuf[2] & 0xff) << 16 | (smallBuf[3] & 0xff) << 24));
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}


	/*
	 * String
	 */
	public String readString() {
		try {
			int exv = 1;
			int slen = 0;
			int bytes;

			// The length is base-128, lowest group first, and a byte with the high bit set
			// continues it. Example: 0x96 0x01 gives 22 + 1*128 = 150.
			while( (bytes = readFully(smallBuf, 0, 1)) != -1) {
				int u = smallBuf[0] & 0xff;
				if (u > 127) {
					// Rejects any length that would pass Integer.MAX_VALUE.
					if ((u & 127) > (Integer.MAX_VALUE - slen) / exv || exv > Integer.MAX_VALUE / 128) {
						throw new IOException();
					}
					slen += (u & 127) * exv;
					exv *= 128;
				} else {
					if (u > (Integer.MAX_VALUE - slen) / exv) {
						throw new IOException();
					}
					slen += exv * u;
					break;
				}
			}

			if (bytes == -1) {
				throw new IOException();
			}

			if (slen == 0) {
				return new String("");
			}

			// Long strings are read through the 256-byte chunk while buffer grows as needed.
			if (slen >= 256) {
				// 分割して read する
				int pos = 0;
				int rest = slen;
				while(rest > 0) {
					int len = (rest > chunk.length) ? chunk.length : rest;

					bytes = readFully(chunk, 0, len);
					if (bytes == -1) {
						throw new IOException();
					}

					if (buffer.length < pos + bytes) {
						// Growth doubles but never past slen. Example: buffer 8192, pos+bytes
						// 8448, slen 10000 gives min(10000, 16384) = 10000.
						buffer = Arrays.copyOf(buffer, Math.min(slen, Math.max(pos + bytes, buffer.length * 2)));
					}
					System.arraycopy(chunk, 0, buffer, pos, bytes);
					rest -= bytes;
					pos += bytes;
				}
			} else {
				if (buffer.length < slen) {
					buffer = new byte[slen];
				}
				if (readFully(buffer, 0, slen) == -1) {
					throw new IOException();
				}
			}

			// Only the first slen bytes are decoded. buffer may be larger from earlier calls.
			return (new String(buffer, 0, slen, "UTF-8"));
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/*
	 * close
	 */
	public void close() {
		// The reader cannot be used afterwards. The stream itself is not closed here.
		input = null;
		smallBuf = null;
		buffer = null;
	}

	// 検査例外を宣言せずにそのまま再送出する
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
