/*
 * Checks that values written by DataStreamWriter come back unchanged from BinaryStreamReader when
 * read in the order written, and that Timetable turns HMM time text into seconds after midnight
 * and gives the same text back.
 */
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
		// 200 ASCII characters plus one non-ASCII character, so the string round trip covers a
		// long value and a multi-byte character; the empty string written next checks the
		// zero-length case.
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

	/** Files of version 1 hold a train's first and last times as HMM text. */
	@Test
	public void version1TimesReadAsHoursAndMinutes() {
		Timetable train = new Timetable(0);
		train.setFirstTime("930");
		train.setLastTime("2145");
		// 930 is 9 hours 30 minutes: 9 * 3600 + 30 * 60 = 34200 seconds.
		assertEquals(9 * 3600 + 30 * 60, train.firstTime);
		// The text comes back as it was set, with no leading zero added.
		assertEquals("930", train.getFirstTimeText());
		assertEquals("2145", train.getLastTimeText());
	}
}
