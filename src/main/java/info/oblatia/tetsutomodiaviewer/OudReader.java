package info.oblatia.tetsutomodiaviewer;

import android.graphics.Color;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads the OuDia text format (.oud) into the model DiaParser fills: Shift_JIS lines of
 * Key=value, where a line "Name." opens a node and a lone "." closes it.
 */
public class OudReader {

	/**
	 * Indexed by the dash bits (0 to 3) that the LINES values of a .dia give.
	 */
	private static final String[] senStyles = { "SenStyle_Jissen", "SenStyle_Hasen",
			"SenStyle_Tensen", "SenStyle_Ittensasen" };

	/**
	 * A colour written 00BBGGRR gives the opaque 0xFFRRGGBB form LineStyle and TextCell hold.
	 */
	private static int parseColor(final String value) {
		int bgr = (int) Long.parseLong(value, 16);
		return 0xff000000 | (bgr & 0xff) << 16 | (bgr & 0xff00) | (bgr >> 16 & 0xff);
	}

	/**
	 * A field is kind[;time]. Kind empty or 0 gives type 0 (no service), 1 type 3 (stops), 2 type
	 * 2 (passes), 3 type 1 (does not run via). The time is dep, arr/dep or arr/, read as
	 * DiaParser reads a .dia field.
	 */
	private static StopTime parseStopTime(final String field) {
		final StopTime stopTime = new StopTime();
		final int separator = field.indexOf(';');
		final String kind = separator == -1 ? field : field.substring(0, separator);
		if (kind.equals("1")) {
			stopTime.type = 3;
		} else if (kind.equals("2")) {
			stopTime.type = 2;
		} else if (kind.equals("3")) {
			stopTime.type = 1;
		} else {
			stopTime.type = 0;
		}
		if (separator != -1 && stopTime.type >= 2) {
			final String time = field.substring(separator + 1);
			if (time.indexOf('/') != -1) {
				final String[] segments = time.split("/");
				if (segments.length > 0 && segments[0].length() != 0) {
					stopTime.setArrivalHhmm(DiaParser.parseTime(segments[0]));
				}
				if (segments.length > 1 && segments[1].length() != 0) {
					stopTime.setDepartureHhmm(DiaParser.parseTime(segments[1]));
					if (segments[0].length() == 0) {
						stopTime.inferArrivalFromDeparture();
					}
				} else {
					stopTime.inferDepartureFromArrival();
				}
			} else if (time.length() != 0) {
				stopTime.setDepartureHhmm(DiaParser.parseTime(time));
				stopTime.inferArrivalFromDeparture();
			}
		}
		return stopTime;
	}

	/**
	 * Returns false for a stream without a FileType=OuDia line, without stations or timetables,
	 * or that cannot be read. task may be null; otherwise it gets 0, 10 up to 80 as the bytes go
	 * by, as DiaParser reports.
	 */
	public static boolean parseOud(StationTimeTable table, InputStream in, long length,
			LoadTask task) {
		InputStreamReader streamReader = null;
		BufferedReader reader = null;
		table.currentTable = FileFormat.OuDia;
		try {
			final CountingInputStream stream = in instanceof CountingInputStream
					? (CountingInputStream) in : new CountingInputStream(in);
			streamReader = new InputStreamReader(stream, "sjis");
			reader = new BufferedReader(streamReader);
			boolean isOud = false;
			final ArrayList<String> nodes = new ArrayList<String>();
			String node = "";
			TrainTimeData stop = null;
			TextCell cell = null;
			int lineFlags = 0;
			int lineColor = Color.BLACK;
			boolean hasTextColor = false;
			TimetableData data = null;
			Timetable train = null;
			String times = "";
			final long interval = Math.max(length / 8, 1);
			long currentProgress = -1;
			String line;
			while ((line = reader.readLine()) != null) {
				final long currentPosition = stream.getBytesRead() / interval;
				if (currentPosition > currentProgress && currentPosition <= 8) {
					currentProgress = currentPosition;
					if (task != null) {
						task.publishProgressValue((int) (currentProgress * 10));
					}
				}
				if (line.equals(".")) {
					// The node closes: a train type gets its line style, a train its stops.
					if (node.equals("Ressyasyubetsu")) {
						cell.style = new LineStyle(String.valueOf(lineFlags));
						cell.style.setColor(lineColor);
						if (!hasTextColor) {
							cell.setColor(lineColor);
						}
						if (cell.text.length() == 0) {
							cell.text = cell.label;
						}
					} else if (node.equals("Ressya")) {
						// Nobori fields run from the last station to the first.
						final boolean outbound = !nodes.get(nodes.size() - 2).equals("Nobori");
						final String[] fields = times.split(",");
						final int count = train.stops.length;
						for (int i = 0; i < count; i++) {
							train.stops[outbound ? i : count - 1 - i] =
									parseStopTime(i < fields.length ? fields[i] : "");
						}
						if (outbound) {
							train.setDirection(Direction.OUTBOUND);
							data.outbound.add(train);
						} else {
							train.setDirection(Direction.INBOUND);
							data.inbound.add(train);
						}
					}
					nodes.remove(nodes.size() - 1);
					node = nodes.isEmpty() ? "" : nodes.get(nodes.size() - 1);
				} else if (line.endsWith(".") && line.indexOf('=') == -1) {
					node = line.substring(0, line.length() - 1);
					nodes.add(node);
					if (node.equals("Eki")) {
						stop = new TrainTimeData();
						table.stops.add(stop);
					} else if (node.equals("Ressyasyubetsu")) {
						// Train types are indexed from 0 in file order, as Timetable.typeIndex reads.
						cell = new TextCell();
						cell.index = table.lineStyles.size();
						table.lineStyles.put(cell.index, cell);
						lineFlags = 0;
						lineColor = Color.BLACK;
						hasTextColor = false;
					} else if (node.equals("Dia")) {
						data = new TimetableData();
						data.name = "";
						data.outbound = new ArrayList<Timetable>();
						data.inbound = new ArrayList<Timetable>();
						table.tables.add(data);
					} else if (node.equals("Ressya")) {
						train = new Timetable(table.stops.size());
						times = "";
					}
				} else {
					final int separator = line.indexOf('=');
					if (separator == -1) {
						continue;
					}
					final String key = line.substring(0, separator);
					final String value = line.substring(separator + 1);
					if (key.equals("FileType")) {
						isOud = value.startsWith("OuDia");
					} else if (node.equals("Rosen")) {
						if (key.equals("Rosenmei")) {
							table.currentName = value;
							table.subtitle = value;
						}
					} else if (node.equals("Eki")) {
						if (key.equals("Ekimei")) {
							stop.stationName = value;
						} else if (key.equals("Ekijikokukeisiki")) {
							// The flags of a .dia station: b 2 (both times), d 4 and u 8 (arrival
							// outbound, inbound).
							if (value.equals("Jikokukeisiki_Hatsuchaku")) {
								stop.flags |= 2;
							} else if (value.equals("Jikokukeisiki_KudariChaku")) {
								stop.flags |= 4;
							} else if (value.equals("Jikokukeisiki_NoboriChaku")) {
								stop.flags |= 8;
							}
						} else if (key.equals("Ekikibo")) {
							// p 1 (major station)
							if (value.equals("Ekikibo_Syuyou")) {
								stop.flags |= 1;
							}
						}
					} else if (node.equals("Ressyasyubetsu")) {
						if (key.equals("Syubetsumei")) {
							cell.label = value;
						} else if (key.equals("Ryakusyou")) {
							cell.text = value;
						} else if (key.equals("JikokuhyouMojiColor")) {
							cell.setColor(parseColor(value));
							hasTextColor = true;
						} else if (key.equals("DiagramSenColor")) {
							lineColor = parseColor(value);
						} else if (key.equals("DiagramSenStyle")) {
							for (int i = 0; i < senStyles.length; i++) {
								if (value.equals(senStyles[i])) {
									lineFlags = (lineFlags & ~3) | i;
								}
							}
						} else if (key.equals("DiagramSenIsBold")) {
							if (value.equals("1")) {
								lineFlags |= 128;
							}
						}
					} else if (node.equals("Dia")) {
						if (key.equals("DiaName")) {
							data.name = value;
						}
					} else if (node.equals("Ressya")) {
						if (key.equals("Syubetsu")) {
							train.typeIndex = Integer.parseInt(value);
						} else if (key.equals("Ressyabangou")) {
							train.code = value;
						} else if (key.equals("Ressyamei")) {
							train.name = value;
						} else if (key.equals("Gousuu")) {
							train.note = value;
						} else if (key.equals("Bikou")) {
							train.remarks = value;
						} else if (key.equals("EkiJikoku")) {
							times = value;
						}
					}
				}
			}
			if (!isOud || table.stops.size() == 0) {
				return false;
			}
			table.applySettings(table.getSettings());
			table.filterTables();
			SortCondition c = table.getSettings().getSortCondition();
			// Sort key 0 leaves rows in file order.
			if (c.getSortKey() != 0) {
				table.applySort(c);
			}
			table.selectTable(0);
			table.linkStops();
			table.computeIntervals();
			table.rebuildIndexes();
			table.adjustTimes();
			table.updateEvents();
			table.rebuildLayout();
			return true;
		} catch (final OutOfMemoryError e) {
			throw e;
		} catch (final Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (streamReader != null) {
					streamReader.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
