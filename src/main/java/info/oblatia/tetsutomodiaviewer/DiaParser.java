/*
 * Parses Shift_JIS timetable text into a StationTimeTable. parseDia records the LoadTask in a
 * static field, wraps the stream in a reader and hands over to parseDiaFromReader, which reads
 * line by line. A bracketed header picks the section; station lines become stops, line-type lines
 * set per-type names and styles, and outbound or inbound lines become Timetable rows sized to the
 * stop count at that moment. After the last line the table's settings, sort and rebuild steps run,
 * and progress reaches the task as 0, 10, up to 80, once per eighth of the file read.
 */
package info.oblatia.tetsutomodiaviewer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class DiaParser {

	/**
	 * Returns hhmm times 100: one digit is minutes ("7" gives 700), two digits are minutes carried
	 * into hours ("90" gives 13000), and three or four digits are hhmm with minutes over 59
	 * carried and hours taken modulo 24 ("2575" gives 21500, "2400" gives 0). Other lengths, empty
	 * included, give 0, and a non-digit throws NumberFormatException.
	 */
	static int parseTime(final String time) {
		String normalized = time;
		// When the first '?' is past position 0 every '?' is dropped, so "09?30" becomes "0930".
		if (normalized.indexOf('?') > 0) {
			normalized = normalized.replace("?", "");
		}
		switch (normalized.length()) {
		case 1:
			return Integer.parseInt(normalized) * 100;
		case 2: {
			int raw = Integer.parseInt(normalized);
			int hourPart = raw / 60 * 100;
			return (raw % 60 + hourPart) * 100;
		}
		case 3:
		case 4: {
			int raw = Integer.parseInt(normalized);
			int minutes = raw % 100;
			return ((raw / 100 + minutes / 60) % 24 * 100 + minutes % 60) * 100;
		}
		default:
			return 0;
		}
	}

	/**
	 * Needs at least two comma-separated fields with a non-empty second one, or it throws; each
	 * stop is appended to table.stops, whose size later fixes the slot count of every timetable
	 * row.
	 */
	private static TrainTimeData parseStationEntry(final StationTimeTable table, final String entry) {
		TrainTimeData stop = new TrainTimeData();
		final String[] tokens = entry.split(",");
		stop.flags = 0;
		// Flag letters in the first field: p sets 1, b sets 2, d sets 4, u sets 8.
		if (tokens[0].indexOf("p") != -1) {
			stop.flags |= 1;
		}
		if (tokens[0].indexOf("b") != -1) {
			stop.flags |= 2;
		}
		if (tokens[0].indexOf('d') != -1) {
			stop.flags |= 4;
		}
		if (tokens[0].indexOf('u') != -1) {
			stop.flags |= 8;
		}
		// A leading digit splits the field: the run of digits and dots becomes name and the rest
		// stationName, so "12.5North" gives "12.5" and "North"; U+FFFD, '@' and spaces are
		// stripped from stationName only.
		if (Character.isDigit(tokens[1].charAt(0))) {
			int index;
			for (index = 0; index < tokens[1].length(); index++) {
				if ((tokens[1].charAt(index) != '.'
						&& !Character.isDigit(tokens[1].charAt(index)))) {
					break;
				}
			}
			stop.name = tokens[1].substring(0, index);
			stop.stationName = tokens[1].substring(index);
			stop.stationName = stop.stationName.replaceAll("[\ufffd@ ]", "");
		} else {
			stop.name = "";
			stop.stationName = tokens[1].replaceAll("[\ufffd@ ]", "");
		}
		table.stops.add(stop);
		return stop;
	}

	/**
	 * One field for all parses: the task from the latest parseDia call gets all progress, and it
	 * must be set before parseDiaFromReader reads a line, because notifyProgress calls it without
	 * a null check.
	 */
	private static LoadTask progressListener = null;

	private static void notifyProgress(int progress) {
		progressListener.publishProgressValue(progress);
	}

	/**
	 * Fields are type index, code, name, note, then one per stop in station order. A field starting
	 * with '%' sets remarks and takes no stop slot. More stop fields than row.stops holds ends in
	 * IllegalArgumentException.
	 */
	private static void parseTimetableRow(final Timetable row, final String entry,
			final Direction direction) {
		row.setDirection(direction);
		// fieldCounter stops at 5, so every field after the fourth goes to the default branch.
		int fieldCounter = 1;
		int previousCommaIndex = 0; // code start

		try {
			int index;
			int stopIndex = 0;
			String codeStringSegment;
			// The <= bound lets a trailing comma yield one last empty field, which becomes a type
			// 0 stop; without one, the last field ends at the string end and index + 1 passes the
			// bound.
			while (previousCommaIndex <= entry.length()) {
				index = entry.indexOf(',', previousCommaIndex);
				if (index == -1) {
					if (previousCommaIndex < entry.length()) {
						codeStringSegment = entry.substring(previousCommaIndex, entry.length());
					} else {
						codeStringSegment = "";
					}
					index = entry.length();
				} else {
					codeStringSegment = entry.substring(previousCommaIndex, index);
				}
				switch (fieldCounter) {
				case 1: { // first field - Timetable.typeIndex
					row.typeIndex = row.parseLeadingInt(codeStringSegment);
					fieldCounter++;
				}
					break;
				case 2: // 第2フィールド - row.code
					row.code = codeStringSegment;
					fieldCounter++;
					break;
				case 3: // 第3フィールド - row.name
					row.name = codeStringSegment;
					fieldCounter++;
					break;
				case 4: // 第4フィールド - row.note
					row.note = codeStringSegment;
					fieldCounter++;
					break;
				default: {
					// A lone "%" sets nothing; in both cases stopIndex does not advance.
					if (codeStringSegment.length() > 0 && codeStringSegment.startsWith("%")) {
						if (codeStringSegment.length() > 1) {
							row.remarks = codeStringSegment.substring(1);
						}
					} else {
						// Every other field, empty included, takes the next slot: "-" gives type
						// 2, a time gives type 3, empty gives type 0.
						final StopTime stopTime = new StopTime();
						row.stops[stopIndex++] = stopTime;
						if (codeStringSegment.length() > 0) {
							if (codeStringSegment.startsWith("-")) {
								stopTime.type = 2;
							} else if (codeStringSegment.indexOf('/') >= 0) {
								stopTime.type = 3;
								// "0930/0932" sets arrival 93000 and departure 93200; "/1000" sets
								// departure 100000 and infers arrival; "0930/" splits to one
								// element because split drops trailing empties, so departure is
								// inferred.
								final String[] segments = codeStringSegment.split("/");
								if (segments[0].length() != 0) {
									stopTime.setArrivalHhmm(parseTime(segments[0]));
								}
								if (segments.length > 1 && segments[1].length() != 0) {
									stopTime.setDepartureHhmm(parseTime(segments[1]));
									if (segments[0].length() == 0) {
										stopTime.inferArrivalFromDeparture();
									}
								} else {
									stopTime.inferDepartureFromArrival();
								}
							} else {
								// A bare time such as "1000" is the departure, and arrival is
								// inferred from it.
								stopTime.type = 3;
								stopTime.setDepartureHhmm(parseTime(codeStringSegment));
								stopTime.inferArrivalFromDeparture();
							}
						} else {
							stopTime.type = 0;
						}
					}
				}
					break;
				}
				previousCommaIndex = index + 1;
			}
		} catch (final OutOfMemoryError e) {
			throw e;
		} catch (final Exception e) {
			// Any failure, such as a stop index past the slots or a bad number, surfaces here and
			// makes parseDiaFromReader return false.
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Indexed by train type 0 to 16 and paired entry by entry with trainTypeAbbrevs; the setup
	 * loop reads through index 16, so both arrays need at least 17 entries.
	 */
	private static String[] trainTypeNames = new String[] { "普通",   // local
			"快速",   // rapid
			"新快速", // special rapid
			"急行",   // express
			"特急",   // limited express
			"貨物",   // freight
			"臨時特急", // extra limited express
			"臨時快速", // extra rapid
			"特急",   // limited express
			"寝台特急", // sleeper limited express
			"臨時急行", // extra express
			"通勤急行", // commuter express
			"臨時貨物", // extra freight
			"専用貨物", // dedicated freight
			"回送",   // out of service
			"貨物",   // freight
			"特急貨物電車"//  limited express freight train
	};
	private static String[] trainTypeAbbrevs = new String[] { "普通",   // local
			"快速",   // rapid
			"新快", // special rapid
			"急行",   // express
			"特急",   // limited express
			"貨物",   // freight
			"臨特", // extra limited express
			"臨快", // extra rapid
			"特急",   // limited express
			"寝特", // sleeper limited express
			"臨急", // extra express
			"通急", // commuter express
			"臨貨", // extra freight
			"専貨", // dedicated freight
			"回送",   // out of service
			"貨物",   // freight
			"特貨"//  limited express freight train
	};

	/**
	 * Returns true only if every line parsed and the closing steps ran; any exception gives false.
	 * A fileSize under 8 makes interval zero, so the first progress division throws
	 * ArithmeticException and the result is false.
	 */
	public static boolean parseDiaFromReader(StationTimeTable table,
			BufferedReader reader, CountingInputStream stream,
			final long fileSize) {
		ViewKind currentViewKind = ViewKind.NONE;
		final String winDIA = "[WinDIA]";
		final String station = "[駅]"; //$NON-NLS-1$
		final String line = "[線種]"; //$NON-NLS-1$
		final String outbound = "[下り]"; //$NON-NLS-1$
		final String inbound = "[上り]"; //$NON-NLS-1$
		final String sections[] = new String[] { winDIA, station, line,
				outbound, inbound };
		int trainTypeIndex;
		Direction direction = Direction.INBOUND;
		try {
			String[] styleNames = new String[0];
			table.currentTable = FileFormat.WinDIA;
			// Holds the text of lines ending in '\' until a line without it completes the row.
			String exceedBuffer = ""; // 繰り越しバッファ
			for (trainTypeIndex = 0; trainTypeIndex <= 16; trainTypeIndex++) {
				TextCell cell = new TextCell();
				cell.label = trainTypeNames[trainTypeIndex];
				cell.text = trainTypeAbbrevs[trainTypeIndex];
				// A type that the LINES list leaves out keeps this default style.
				cell.style = new LineStyle();
				table.lineStyles.put(trainTypeIndex, cell);
			}
			// The row lists are the same objects held by the TimetableData entry, so rows added
			// below also appear in table.tables.
			table.selectedOutbound = new ArrayList<Timetable>();
			table.selectedInbound = new ArrayList<Timetable>();
			TimetableData data = new TimetableData();
			data.outbound = table.selectedOutbound;
			data.inbound = table.selectedInbound;
			table.tables.add(data);
			final long interval = fileSize / 8;
			long currentProgress = -1;
			// readLine gives null at the end; ready() is false whenever a network stream has no
			// bytes buffered yet, so it would end a download's parse early.
			while (true) {
				final String trimmed = reader.readLine();
				if (trimmed == null) {
					break;
				}
				// With fileSize 8000, interval is 1000, and 2500 bytes read gives position 2,
				// reported once as 20.
				final long currentPosition = stream.getBytesRead() / interval;
				if (currentPosition > currentProgress) {
					currentProgress = currentPosition;
					notifyProgress((int) (currentProgress * 10));
				}
				if (trimmed.length() == 0) {
					// 空行は読み飛ばす
				} else if (trimmed.charAt(0) == '[') {
					// セクション
					int i = 0;
					// Headers match by prefix; an unknown header leaves i at 5, which no case
					// handles, so the previous section stays in effect.
					while (i < sections.length && !trimmed.startsWith(sections[i])) {
						i++;
					}
					switch (i) {
						case 0: currentViewKind = ViewKind.WinDIA; break;
						case 1: currentViewKind = ViewKind.Station; break;
						case 2: currentViewKind = ViewKind.Line; break;
						case 3: currentViewKind = ViewKind.outbound; break;
						case 4: currentViewKind = ViewKind.inbound; break;
					}
					if (currentViewKind == ViewKind.outbound) {
						direction = Direction.OUTBOUND;
					} else if (currentViewKind == ViewKind.inbound) {
						direction = Direction.INBOUND;
					}
				} else {
					// NONE, before any header, has no case, so such lines are ignored.
					switch (currentViewKind) {
					case Station:
						parseStationEntry(table, trimmed);
						break;
					case WinDIA:
						// Each line of this section overwrites the name, so the last one wins.
						table.currentName = trimmed;
						data.name = trimmed;
						break;
					case Line: // 線種
						if (trimmed.startsWith("LINES=")) {
							// A bare "LINES=" keeps the previous styleNames, empty at first, and
							// applies them again.
							if (trimmed.length() > "LINES=".length()) {
								String lineNames = trimmed
										.substring("LINES=".length());
								styleNames = lineNames.split(",");
							}
							// Styles go by list position, replacing each type's style up to the
							// list length and copying its color to the cell.
							for (trainTypeIndex = 0; trainTypeIndex < styleNames.length; ++trainTypeIndex) {
								TextCell cell = (TextCell) table.lineStyles.get(
										trainTypeIndex);
								if (cell == null) {
									cell = new TextCell();
									table.lineStyles.put(trainTypeIndex,
											cell);
								}
								cell.style = new LineStyle(styleNames[trainTypeIndex]);
								cell.setColor(cell.style.getColor());
							}
						} else if (trimmed.startsWith("Train")) {
							// "Train03=Exp,E" gives index 3, label "Exp" and text "E"; with no
							// comma the label is also the text. Non-digits after "Train" throw
							// NumberFormatException and fail the parse.
							if (trimmed.length() > "Train00=".length()) {
								// The two digits after "Train" give the type index; cells past 16
								// are created on demand, with the default style.
								trainTypeIndex = Integer.parseInt(trimmed
										.substring(5, 7));
								String[] names = trimmed.substring(
										"Train00=".length()).split(",");
								TextCell cell = (TextCell) table.lineStyles.get(
										trainTypeIndex);
								if (cell == null) {
									cell = new TextCell();
									cell.style = new LineStyle();
									table.lineStyles.put(trainTypeIndex,
											cell);
								}
								cell.index = trainTypeIndex;
								cell.label = names[0];
								if (names.length > 1) {
									cell.text = names[1];
								} else {
									cell.text = cell.label;
								}
							}
						}
						break;
					case outbound:
					case inbound: {
						// 行末が \ の行は次の行へ繰り越す
						final String code = trimmed.replace("\t", "");
						if (code.length() > 0) {
							// 繰り越しバッファから開始
							if (code.substring(code.length() - 1,
									code.length()).contentEquals("\\") == true) {
								exceedBuffer += code.substring(0,
										code.length() - 1);
							} else {
								final String rowText = exceedBuffer + code;
								// 繰り越しバッファをリセット
								exceedBuffer = "";
								// Slots equal the stations read so far, so the station section
								// must come first; a row with more stop fields throws and the
								// parse returns false.
								final Timetable row = new Timetable(table
										.stops.size());
								parseTimetableRow(row, rowText, direction);
								if (currentViewKind == ViewKind.outbound) {
									table.selectedOutbound.add(row);
								} else {
									table.selectedInbound.add(row);
								}
							}
						}
						break;
					}
					}

				}
			}
			// These steps run once all lines are read; the sort is applied only when the saved
			// sort key is nonzero.
			table.applySettings(table.getSettings());
			table.filterTables();
			SortCondition c = table.getSettings().getSortCondition();
			int key = c.getSortKey();
			if (key != 0) {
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
		}
	}

	/**
	 * Decodes stream as Shift_JIS and passes it on as a CountingInputStream, so any other stream
	 * type fails the cast and gives false; the readers and the stream are closed afterwards.
	 */
	public static boolean parseDia(StationTimeTable table, InputStream stream,
			final long fileSize, LoadTask task) {
		progressListener = task;
		InputStreamReader streamReader = null;
		BufferedReader reader = null;
		table.currentTable = FileFormat.WinDIA;
		try {
			streamReader = new InputStreamReader(stream, "sjis");
			reader = new BufferedReader(streamReader);
			return parseDiaFromReader(table, reader,
					(CountingInputStream) stream, fileSize);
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
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A close failure returns false from finally, replacing even a true parse result.
				return false;
			}
		}
	}
}
