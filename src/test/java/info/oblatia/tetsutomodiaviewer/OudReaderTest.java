package info.oblatia.tetsutomodiaviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The FORMATS.md .oud example (one station named in Japanese) read by OudReader. */
@RunWith(RobolectricTestRunner.class)
public class OudReaderTest {
	private static final String OUD = "FileType=OuDia.1.02\r\nRosen.\r\nRosenmei=Sample Line\r\n"
			+ "Eki.\r\nEkimei=Alpha\r\nEkijikokukeisiki=Jikokukeisiki_Hatsu\r\nEkikibo=Ekikibo_Ippan\r\n.\r\n"
			+ "Eki.\r\nEkimei=乙駅\r\nEkijikokukeisiki=Jikokukeisiki_Hatsuchaku\r\nEkikibo=Ekikibo_Ippan\r\n.\r\n"
			+ "Eki.\r\nEkimei=Gamma\r\nEkijikokukeisiki=Jikokukeisiki_Hatsu\r\nEkikibo=Ekikibo_Syuyou\r\n.\r\n"
			+ "Ressyasyubetsu.\r\nSyubetsumei=Local\r\nRyakusyou=L\r\nJikokuhyouMojiColor=00000000\r\n"
			+ "DiagramSenColor=00FF0000\r\nDiagramSenStyle=SenStyle_Jissen\r\n.\r\n"
			+ "Dia.\r\nDiaName=Weekday\r\nKudari.\r\nRessya.\r\nHoukou=Kudari\r\nSyubetsu=0\r\n"
			+ "Ressyabangou=101\r\nEkiJikoku=1;600,1;610/612,1;620/\r\n.\r\n.\r\n"
			+ "Nobori.\r\nRessya.\r\nHoukou=Nobori\r\nSyubetsu=0\r\nRessyabangou=102\r\n"
			+ "EkiJikoku=1;700,2,1;720/\r\n.\r\n.\r\n.\r\nKitenJikoku=400\r\n.\r\n";

	private static boolean read(StationTimeTable table, String text) throws Exception {
		byte[] bytes = text.getBytes("Shift_JIS");
		return OudReader.parseOud(table, new CountingInputStream(new ByteArrayInputStream(bytes)),
				bytes.length, null);
	}

	private static StationTimeTable newTable() {
		return new StationTimeTable(RuntimeEnvironment.getApplication(), 1);
	}

	@Test
	public void readsStationsTrainsAndTimes() throws Exception {
		StationTimeTable table = newTable();
		assertTrue(read(table, OUD));
		assertEquals(FileFormat.OuDia, table.currentTable);
		assertEquals("Sample Line", table.subtitle);
		assertEquals(1, table.getTableCount());
		assertEquals("Weekday", table.getTableName(0));

		assertEquals(3, table.stops.size());
		TrainTimeData beta = (TrainTimeData) table.stops.get(1);
		assertEquals("乙駅", beta.stationName);
		assertTrue(beta.isFlag2());
		assertEquals(1, ((TrainTimeData) table.stops.get(2)).flags & 1);

		TextCell local = (TextCell) table.lineStyles.get(0);
		assertEquals("Local", local.label);
		assertEquals("L", local.text);
		assertEquals(0xFF0000FF, local.style.getColor());

		assertEquals(1, table.selectedOutbound.size());
		Timetable down = (Timetable) table.selectedOutbound.get(0);
		assertEquals("101", down.code);
		assertEquals(6 * 3600, down.stops[0].getDeparture());
		assertEquals(6 * 3600 + 10 * 60, down.stops[1].getArrival());
		assertEquals(6 * 3600 + 12 * 60, down.stops[1].getDeparture());
		assertEquals(6 * 3600 + 20 * 60, down.stops[2].getArrival());

		// Nobori fields run from the last station: Gamma 7:00, pass at 乙駅, Alpha 7:20.
		assertEquals(1, table.selectedInbound.size());
		Timetable up = (Timetable) table.selectedInbound.get(0);
		assertEquals("102", up.code);
		assertEquals(7 * 3600, up.stops[2].getDeparture());
		assertTrue(up.stops[1].isTypeTwo());
		assertEquals(7 * 3600 + 20 * 60, up.stops[0].getArrival());
	}

	@Test
	public void badInputReturnsFalse() throws Exception {
		assertFalse(read(newTable(), OUD.replace("FileType=OuDia.1.02\r\n", "")));
		assertFalse(read(newTable(), "FileType=OuDia.1.02\r\nRosen.\r\nRosenmei=Empty\r\n.\r\n"));
		InputStream broken = new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("unreadable");
			}
		};
		assertFalse(OudReader.parseOud(newTable(), broken, 100, null));
	}
}
