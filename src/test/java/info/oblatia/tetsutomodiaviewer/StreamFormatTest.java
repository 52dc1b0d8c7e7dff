package info.oblatia.tetsutomodiaviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** The primitives the .ttd and .ttf files are written and read with. */
public class StreamFormatTest {
	@Test
	public void valuesWrittenReadBackInOrder() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataStreamWriter writer = new DataStreamWriter(out);
		String longName = new String(new char[200]).replace('\0', 'x') + "駅";
		writer.writeInt32(-123456).writeBool(true).writeUInt16(0x1234);
		writer.writeString(longName);
		writer.writeString("");
		BinaryStreamReader reader = new BinaryStreamReader(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(-123456, reader.readInt());
		assertTrue(reader.readBoolean());
		assertEquals(0x1234, reader.readUnsignedShort());
		assertEquals(longName, reader.readString());
		assertEquals("", reader.readString());
	}
}
