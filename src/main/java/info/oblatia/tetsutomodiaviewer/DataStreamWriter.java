/*
 * Writes primitive values to an OutputStream in little-endian order through a small scratch buffer
 * that each write method reuses. The single-byte, 16-bit and 32-bit writers return the writer, so
 * calls can be chained. writeString writes a length prefix and then the UTF-8 bytes;
 * writeTaggedString puts one header byte before that. After close, the stream and buffer
 * references are null, so any further write throws NullPointerException.
 */
package info.oblatia.tetsutomodiaviewer;

import java.io.IOException;
import java.io.OutputStream;

public class DataStreamWriter {
	  OutputStream out;
	  byte[] buffer;

	  public DataStreamWriter(OutputStream out) {
	    this.out = out;
	    // Sized for the widest value written here, a 4-byte int, plus one spare byte.
	    this.buffer = new byte[Integer.SIZE / Byte.SIZE + 1];
	  }

	  public DataStreamWriter writeRawByte(int value) throws IOException {
	    buffer[0] = (byte) (value & 0x00ff);
	    out.write(buffer, 0, 1);
	    return this;
	  }

	  public DataStreamWriter writeUInt16(int value) throws IOException {
	    buffer[0] = (byte) (value & 0x00ff);
	    // Division by 256 gives the high byte, so the value is written low byte first: 0x1234
	    // becomes 0x34, 0x12.
	    buffer[1] = (byte) ((value / 0x0100) & 0x00ff);
	    out.write(buffer, 0, 2);
	    return this;
	  }

	  public DataStreamWriter writeInt32(int value) throws IOException {
	    // Lowest byte first: 0x01020304 is written as 04 03 02 01.
	    buffer[0] = (byte) (value & 0x000000ff);
	    buffer[1] = (byte) ((value >> 8) & 0x000000ff);
	    buffer[2] = (byte) ((value >> 16) & 0x000000ff);
	    buffer[3] = (byte) ((value >> 24) & 0x000000ff);
	    out.write(buffer, 0, 4);
	    return this;
	  }

	  // length as a base-128 varint, then the UTF-8 bytes
	  public int writeString(String value) throws IOException {
	    // The result is the UTF-8 byte count, not the character count, so a string with multibyte
	    // characters returns more than its length().
	    byte[] data = value.getBytes("UTF-8");
	    int count = data.length;
	    if(count == 0) {
	      writeRawByte(0);
	    } else {
	      while (count > 127) {
	          // Each prefix byte holds 7 bits of the length, low group first, with the top bit set
	          // while more bytes follow. A 300-byte string gives 300 % 128 = 44, written as 172,
	          // then 2 on its own.
	          writeRawByte(count % 128 | 128);
	          count /= 128;
	      }
	      writeRawByte(count);
	      out.write(data, 0, data.length);
	    }
	    return data.length;
	  }

	  public void close() {
	    // Only drops the references; close is not called on the stream itself.
	    this.out = null;
	    this.buffer = null;
	  }

	  public int writeTaggedString(int header, String value) throws IOException {
	    writeUInt8(header);
	    // The returned count covers only the string's data bytes, not the header byte or the
	    // length prefix.
	    return writeString(value);
	  }

	  public DataStreamWriter writeBool(boolean value) throws IOException {
	    buffer[0] = (byte) (value ? 1 : 0);
	    out.write(buffer, 0, 1);
	    return this;
	  }

	  public DataStreamWriter writeUInt8(int value) throws IOException {
	    buffer[0] = (byte) (value & 0x00ff);
	    out.write(buffer, 0, 1);
	    return this;
	  }
}
