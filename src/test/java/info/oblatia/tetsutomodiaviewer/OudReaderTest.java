package info.oblatia.tetsutomodiaviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The FORMATS.md .oud example (one station named in Japanese) read by OudReader, and the filling of
 * missing times at linked stops that every reader ends with.
 */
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
		assertTrue(beta.showsBothTimes());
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

	/** Stops A, X, A (A linked to A) where stop LAST ends a branch (isLast, kept in .ttd files), and its outbound trains. */
	private static void linked(int last, StopTime[]... trains) {
		StationTimeTable table = newTable();
		for (String name : new String[] { "A", "X", "A" }) {
			TrainTimeData stop = new TrainTimeData();
			stop.stationName = name;
			table.stops.add(stop);
		}
		table.stops.get(last).isLast = true;
		TimetableData data = new TimetableData();
		data.outbound = new ArrayList<Timetable>();
		data.inbound = new ArrayList<Timetable>();
		for (StopTime[] stops : trains) {
			Timetable train = new Timetable(0);
			train.stops = stops;
			data.outbound.add(train);
		}
		table.tables.add(data);
		table.linkStops();
		table.adjustTimes();
	}

	/** A stop of TYPE with its arrival and departure in seconds, -1 for none. */
	private static StopTime at(int type, int arrival, int departure) {
		StopTime stop = new StopTime();
		stop.type = type;
		if (arrival >= 0) stop.setArrival(arrival);
		if (departure >= 0) stop.setDeparture(departure);
		return stop;
	}

	@Test
	public void linkedStopsFillMissingTimesFromTheirOwnTrain() {
		// The first A ends a branch. A train passing X arrives at the second A from X, so the first
		// A's departure stays unknown; a train skipping X takes its arrival at the second A from
		// its departure there.
		StopTime[] passing = { at(3, 600, -1), at(2, -1, -1), at(3, -1, 1200) };
		StopTime[] skipping = { at(3, -1, 1800), at(0, -1, -1), at(3, -1, 2400) };
		linked(0, passing, skipping);
		assertEquals(-1, passing[0].getDeparture());
		assertEquals(2400, skipping[2].getArrival());
		// X ends a branch: a train from the first A to the second takes its arrival there from its
		// departure there.
		StopTime[] across = { at(3, -1, 3000), at(0, -1, -1), at(3, -1, 3600) };
		linked(1, across);
		assertEquals(3600, across[2].getArrival());
	}
}
