/*
 * Reads and writes a timetable file made of an uncompressed header followed by a body of
 * tag-delimited sections, filling or reading a StationTimeTable. saveToFile writes the header with
 * writeHeader and then a gzip-compressed body with writeTable, which nests writeColumn, writeItem
 * and writeRecord (with writeCell and writeGroupRun). loadFile reads the header, wraps the rest in
 * a GZIPInputStream when the header says so, and hands off to readTable, which dispatches each
 * section tag to readHeader, readColumns, readItems or readGroups, with readRecord and readCoords
 * for each row and cell. Every writer has a reader that must consume the same fields in the same
 * order. Listeners, the file version and progress counters live in static fields set by loadFile
 * or saveToFile for the length of one call, so only one load or save may run at a time.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Time;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class TetsutomoSerializer {
    /**
     * Bytes of the counted stream per progress tick; loadFile sets it to fileSize / 6.
     */
    static long tickInterval;
    /**
     * Ticks already reported in the current load; updateProgress only reports when this rises.
     */
    static long tickCount;
    /**
     * The stream whose byte count drives progress; set by loadFile just before readTable and
     * cleared after it.
     */
    static CountingInputStream source;
    /**
     * Receives every failure as (256, a code for the method, a code for the failure point,
     * message); readers use positive method codes 1 to 8 and writers negative ones from -128 to
     * -121. Set at the start of loadFile and saveToFile and cleared at their end.
     */
    private static RecordList errorListener;
    /**
     * Progress sink for the current load; reportProgress calls it without a null check.
     */
    private static LoadTask progressListener = null;
    /**
     * First unsigned short of both the outer header and the body.
     */
    private static int MAGIC = 0xAA55;
    /**
     * Newest header version loadFile and readFileTitle accept, and the version every save writes.
     */
    private static int MAX_VERSION = 2;
    /**
     * Written into the header by writeHeader; loadFile and readFileTitle skip it.
     */
    private static int formatFlag = 1;
    /**
     * Written into the header by writeHeader; loadFile and readFileTitle skip it.
     */
    private static int appCode = 1031;
    /**
     * Header version of the file being loaded, or MAX_VERSION during a save; decides whether
     * lineHeight is present and how row times are stored.
     */
    private static int fileVersion;

    /**
     * Reads one row after its opening 49 tag, which readGroups has already consumed, and fills
     * entry. Returns the number of stop cells read, or -1 after logging an error. The cell list
     * opens with 50, holds single cells (tag 51) and runs (tag 52), and ends with 50 followed by
     * 49; readGroups requires the count to equal the column count.
     */
    private static int readRecord(BinaryStreamReader dis, Timetable entry) {
        try {
            // Each row may cross a tick boundary of the counted stream, so progress is checked per
            // row.
            updateProgress();
            IntPair pair = new IntPair();
            entry.typeIndex = dis.readInt();
            entry.code = dis.readString();
            if (entry.code.equals("2621M")) {
                entry.name = dis.readString();
                entry.note = dis.readString();
            } else {
                entry.name = dis.readString();
                entry.note = dis.readString();
            }
            entry.remarks = dis.readString();
            entry.lineIndex = dis.readInt();
            // Version 2 stores the first and last times as ints; version 1 stored them as strings,
            // which setFirstTime and setLastTime convert.
            if (fileVersion > 1) {
                entry.station = dis.readString();
                entry.firstTime = dis.readInt();
                entry.via = dis.readString();
                entry.lastTime = dis.readInt();
            } else {
                entry.station = dis.readString();
                entry.setFirstTime(dis.readString());
                entry.via = dis.readString();
                entry.setLastTime(dis.readString());
            }
            entry.index = dis.readInt();
            entry.title = dis.readString();
            // Without the opening 50 the row logs failure 1 and falls through to return -1.
            if (dis.readByte() == 50) {
                // i counts cells for the return value and cellIndex is the next free slot in
                // entry.stops; both advance by the same amounts.
                int i = 0;
                int cellIndex = 0;

                while (true) {
                    byte firstByte = dis.readByte();
                    // The closing 50 must be followed by 49, the tag that ends the whole row.
                    if (firstByte == 50) {
                        if (dis.readByte() != 49) {
                            errorListener.addItem((short) 256, (byte) 7, (byte) 7, "");
                            return -1;
                        }
                        return i;
                    }
                    StopTime cell;
                    switch (firstByte) {
                        case 51:
                            cell = new StopTime();
                            // Codes 3 to 6 mean a type-2 cell and 7 to 10 a type-3 cell; the
                            // offset within each group tells readCoords which of arrival and
                            // departure carries the high flag, as writeCell chose it.
                            byte cellType = dis.readByte();
                            switch (cellType) {
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                    cell.type = 2;
                                    break;
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                    cell.type = 3;
                                    break;
                                default:
                                    errorListener.addItem((short) 256, (byte) 7, (byte) 2, "");
                                    return -1;
                            }

                            // readCoords logs its own IOException and returns without touching
                            // pair, so pair then still holds the values of the previous cell.
                            readCoords(cellType, dis, pair);
                            cell.setArrival(pair.first);
                            cell.setDeparture(pair.second);
                            cell.flags = dis.readInt();
                            cell.setOrder(dis.readInt());
                            if (dis.readByte() != 51) {
                                errorListener.addItem((short) 256, (byte) 7, (byte) 3, "");
                                return -1;
                            }

                            // A cell count larger than entry.stops throws an array index
                            // exception, which the catch below logs as failure 8.
                            entry.stops[cellIndex] = cell;
                            ++i;
                            ++cellIndex;
                            break;
                        case 52:
                            // A run of cells sharing one type, stored once with its length
                            cell = new StopTime();
                            switch (dis.readByte()) {
                                case 1:
                                    cell.type = 0;
                                    break;
                                case 2:
                                    cell.type = 1;
                                    break;
                                default:
                                    errorListener.addItem((short) 256, (byte) 7, (byte) 4, "");
                                    return -1;
                            }

                            int groupLength = dis.readInt();
                            if (dis.readByte() != 52) {
                                errorListener.addItem((short) 256, (byte) 7, (byte) 5, "");
                                return -1;
                            }

                            for (int j = 0; j < groupLength; ++j) {
                                // Only the first slot holds the cell read here; every later slot
                                // holds what copy() returns. Example: a run of type 1 with length
                                // 3 starting at slot 4 fills slots 4, 5 and 6 and adds 3 to i.
                                entry.stops[cellIndex++] = (j == 0) ? cell : cell.copy();
                            }

                            i += groupLength;
                            break;
                        default:
                            errorListener.addItem((short) 256, (byte) 7, (byte) 6, "");
                            return -1;
                    }

                }
            } else {
                errorListener.addItem((short) 256, (byte) 7, (byte) 1, "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            errorListener.addItem((short) 256, (byte) 7, (byte) 8, ex.getMessage());
        } catch (OutOfMemoryError ex){
            ex.printStackTrace();
            errorListener.addItem((short) 256, (byte) 7, (byte) 9, ex.getMessage());
        }

        return -1;
    }

    /**
     * Writes data to path and returns whether every step succeeded, logging failures to listener,
     * which is held in errorListener only for this call. The header goes straight to the file and
     * the body through a GZIPOutputStream opened on the same FileOutputStream, so the compressed
     * part starts right after the header bytes.
     */
    public static Boolean saveToFile(Context c, StationTimeTable data, String path, boolean compressStream, RecordList listener) {
        boolean result = false;
        errorListener = listener;
        FileOutputStream fos = null;
        DataStreamWriter dos = null;
        GZIPOutputStream gos = null;
        try {
            fos = new FileOutputStream(path);
            dos = new DataStreamWriter(fos);
            // The header is always marked as compressed, matching the gzip stream the body is
            // written to.
            boolean headerResult = writeHeader(dos, data, true);
            if (headerResult) {
                dos.close();
                gos = new GZIPOutputStream(fos);
                dos = new DataStreamWriter(gos);
                // writeTable logs its own failure point; failure 2 here records that the save as a
                // whole failed.
                result = writeTable(dos, data);
                if (!result) {
                    errorListener.addItem((short) 256, (byte) -128, (byte) 2, "");
                    result = false;
                }
            } else {
                errorListener.addItem((short) 256, (byte) -128, (byte) 1, "");
                result = false;
            }
            dos.close();
            // finish writes the remaining gzip data and trailer; a failure in finish or close
            // still lets the later closes run and clears result.
            if (gos != null) {
                try {
                    gos.finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorListener.addItem((short) 256, (byte) -128, (byte) 3, "");
                    result = false;
                } finally {
                    if (gos != null) {
                        try {
                            gos.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            errorListener.addItem((short) 256, (byte) -128, (byte) 4, "");
                            result = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            errorListener.addItem((short) 256, (byte) -128, (byte) 5, "");
            result = false;
        } finally {
            // The file stream is closed whether the header, the body or the gzip steps failed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    errorListener.addItem((short) 256, (byte) -128, (byte) 6, "");
                    result = false;
                }
            }
        }

        errorListener = null;
        return result;
    }

    /**
     * Formats a packed ARGB int as eight lowercase hex digits, alpha first; masking with 255 after
     * the arithmetic shift drops the sign bits a high alpha would bring. Example: 0x80FF0000 gives
     * "80ff0000". parseColor reads this form back.
     */
    private static String toHex(int argb) {
        return String.format("%02x%02x%02x%02x", argb >> 24 & 255, argb >> 16 & 255, argb >> 8 & 255, argb & 255);
    }

    /**
     * Reads only the uncompressed header and returns the subtitle stored in it, without using the
     * listeners or fileVersion. Returns an empty string when the magic differs, the version is
     * above MAX_VERSION, or any read fails. The skipped fields are the compression flag, three
     * more shorts and five ints, in the order writeHeader writes them.
     */
    public static String readFileTitle(String path) {
        String title = "";
        FileInputStream fis = null;
        BinaryStreamReader hdis = null;

        try {
            fis = new FileInputStream(path);
            hdis = new BinaryStreamReader(new BufferedInputStream(fis));
            if (hdis.readUnsignedShort() == MAGIC) {
                if (hdis.readUnsignedShort() <= MAX_VERSION) {
                    hdis.readUnsignedShort();
                    hdis.readUnsignedShort();
                    hdis.readUnsignedShort();
                    hdis.readUnsignedShort();
                    hdis.readInt();
                    hdis.readInt();
                    hdis.readInt();
                    hdis.readInt();
                    hdis.readInt();
                    title = hdis.readString();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }

        return title;
    }

    /**
     * Converts the bytes read from source into ticks of tickInterval bytes and reports 10 per tick
     * whenever the tick count rises. Example: fileSize 6000 gives tickInterval 1000; after 2500
     * bytes count is 2 and 20 is reported once. Needs source set and tickInterval nonzero; a
     * fileSize below 6 makes the interval 0 and the long division throws ArithmeticException.
     */
    private static void updateProgress() {
        final long count = source.getBytesRead() / tickInterval;
        if (count > tickCount) {
            tickCount = count;
            reportProgress((int) (tickCount * 10L));
        }

    }

    /**
     * Splits a stop value into a 16-bit index and a selected flag, the inverse of readCoords. -1
     * becomes selected with index Integer.MAX_VALUE, whose low 16 bits are 65535, the stored value
     * readCoords turns back into -1. Example: 65836 gives selected, 300, and 300 gives unselected,
     * 300; since Java division truncates toward zero, a negative value other than -1, such as -5,
     * comes out unselected with index -5.
     */
    private static void decodeIndex(int index, TimeTableState struct) {
        if (index == -1) {
            struct.selected = true;
            struct.index = 2147483647;
        } else if (index / 65536 != 0) {
            struct.selected = true;
            struct.index = index % 65536;
        } else {
            struct.selected = false;
            struct.index = index % 65536;
        }

    }

    /**
     * Reads a cell's arrival and departure as two unsigned shorts and rebuilds the full values
     * decodeIndex split. A flagged value gets 65536 added, except 65535, which becomes -1; an
     * unflagged value is kept as read. Example: type 8 with stored 120 and 300 yields 120 and
     * 65836; type 6 with stored 65535 and 10 yields -1 and 65546.
     */
    private static void readCoords(Byte type, BinaryStreamReader dis, IntPair result) {
        try {
            boolean firstFlagged = false;
            boolean secondFlagged = false;
            int storedFirst = dis.readUnsignedShort();
            int storedSecond = dis.readUnsignedShort();
            byte t = type.byteValue();

            // The cell type says which of the two values carry the high (65536) flag
            if (t == 3 || t == 7) {
                firstFlagged = false;
                secondFlagged = false;
            } else if (t == 4 || t == 8) {
                firstFlagged = false;
                secondFlagged = true;
            } else if (t == 5 || t == 9) {
                firstFlagged = true;
                secondFlagged = false;
            } else {
                firstFlagged = true;
                secondFlagged = true;
            }

            if (!firstFlagged) {
                result.first = storedFirst;
            } else if (firstFlagged && storedFirst != 65535) {
                result.first = 65536 + storedFirst;
            } else {
                result.first = -1;
            }

            if (!secondFlagged) {
                result.second = storedSecond;
            } else if (secondFlagged && storedSecond != 65535) {
                result.second = 65536 + storedSecond;
            } else {
                result.second = -1;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            errorListener.addItem((short) 256, (byte) 8, (byte) 1, ex.getMessage());
        }

    }

    /**
     * Reads the section whose opening 17 readTable has consumed: subtitle, three ints and a
     * closing 17, in the order writeTable writes them. A wrong closing byte or a read failure
     * returns false.
     */
    private static boolean readHeader(BinaryStreamReader dis, StationTimeTable data) {
        boolean result = false;

        try {
            data.subtitle = dis.readString();
            data.totalDuration = dis.readInt();
            data.minDuration = dis.readInt();
            data.offset = dis.readInt();
            if (dis.readByte() != 17) {
                errorListener.addItem((short) 256, (byte) 3, (byte) 1, "");
                result = false;
            } else {
                result = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            errorListener.addItem((short) 256, (byte) 3, (byte) 2, ex.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Writes a run of groupSize equal cells as tag 52, a type code (1 for type 0, 2 for type 1),
     * the length as an int, and a closing 52; readRecord expands it back into groupSize slots.
     * Other group types are refused with failure 1.
     */
    private static boolean writeGroupRun(DataStreamWriter dos, int index, int groupType, int groupSize) {
        boolean result = false;

        try {
            dos.writeUInt8(52);
            switch (groupType) {
                case 0:
                    dos.writeRawByte(1);
                    break;
                case 1:
                    dos.writeRawByte(2);
                    break;
                default:
                    errorListener.addItem((short) 256, (byte) -121, (byte) 1, "");
                    return false;
            }

            dos.writeInt32(groupSize);
            dos.writeUInt8(52);
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errorListener.addItem((short) 256, (byte) -121, (byte) 2, ex.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Writes one column between two 35 tags; readColumns reads the same fields in this order, so a
     * change must be made on both sides. lineHeight is written only when fileVersion is at least
     * MAX_VERSION, which writeHeader sets before writeTable runs.
     */
    private static boolean writeColumn(DataStreamWriter dos, int index, TrainTimeData col) {
        boolean result = false;

        try {
            dos.writeUInt8(35);
            dos.writeInt32(col.flags);
            dos.writeString(col.name);
            dos.writeString(col.stationName);
            dos.writeRawByte(col.trainType);
            dos.writeRawByte(col.bound);
            dos.writeBool(col.isLast);
            dos.writeInt32(col.position);
            dos.writeInt32(col.intervalSum);
            dos.writeInt32(col.intervalCount);
            dos.writeInt32(col.index);
            dos.writeInt32(col.gapToNext);
            dos.writeInt32(col.gapFromPrevious);
            dos.writeInt32(col.sortKey);
            dos.writeBool(col.isSelected);
            if (fileVersion >= MAX_VERSION) {
                dos.writeInt32(col.lineHeight);
            }

            dos.writeUInt8(35);
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errorListener.addItem((short) 256, (byte) -125, (byte) 1, ex.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Writes one row: tag 49, the scalar fields, the cells between two 50 tags, and a final 49.
     * The times are always written as ints, the layout readRecord expects for version 2.
     */
    private static boolean writeRecord(DataStreamWriter dos, int index, Timetable entry) {
        boolean result = true;

        try {
            dos.writeUInt8(49);
            dos.writeInt32(entry.typeIndex);
            dos.writeString(entry.code);
            dos.writeString(entry.name);
            dos.writeString(entry.note);
            dos.writeString(entry.remarks);
            dos.writeInt32(entry.lineIndex);
            dos.writeString(entry.station);
            dos.writeInt32(entry.firstTime);
            dos.writeString(entry.via);
            dos.writeInt32(entry.lastTime);
            dos.writeInt32(entry.index);
            dos.writeString(entry.title);
            dos.writeUInt8(50);
            // Consecutive cells of type 0 or 1 are written as one run; 4 means no run is open
            int runLength = 0;
            int currentGroupType = 4;

            // Each cell is examined until it is consumed: a type-0 or type-1 cell opens or extends
            // a run, while any other cell, or one of the other run type, first flushes the open
            // run and is then examined again. Example: types 0, 0, 2, 1 write a run of two type-0
            // cells, a single cell, and after the loop a run of one type-1 cell.
            for (int i = 0; i < entry.stops.length; ++i) {
                while (true) {
                    if (entry.stops[i].isTypeZero() || entry.stops[i].isTypeOne()) {
                        if (currentGroupType == 4) {
                            currentGroupType = entry.stops[i].type;
                            runLength = 1;
                            break;
                        }
                        if (currentGroupType == entry.stops[i].type) {
                            ++runLength;
                            break;
                        }
                    }

                    // The cell cannot join the open run; after flushing, continue re-examines the
                    // same cell with no run open, so it either starts a new run or is written
                    // singly.
                    if (currentGroupType != 4) {
                        if (!writeGroupRun(dos, i + 1 - runLength, currentGroupType, runLength)) {
                            errorListener.addItem((short) 256, (byte) -123, (byte) 1, "");
                            return false;
                        }

                        runLength = 0;
                        currentGroupType = 4;
                        continue;
                    }

                    // Only cells outside runs reach here; writeCell accepts those for which
                    // isTypeTwo or isTypeThree holds and logs failure 1 for anything else.
                    if (!writeCell(dos, entry.stops[i])) {
                        errorListener.addItem((short) 256, (byte) -123, (byte) 2, "");
                        return false;
                    }
                    break;
                }
            }

            // A run still open after the last cell is flushed here, before the closing tags.
            if (currentGroupType != 4 && !writeGroupRun(dos, entry.stops.length - runLength, currentGroupType, runLength)) {
                errorListener.addItem((short) 256, (byte) -123, (byte) 3, "");
                return false;
            }

            dos.writeUInt8(50);
            dos.writeUInt8(49);
        } catch (Exception ex) {
            ex.printStackTrace();
            errorListener.addItem((short) 256, (byte) -123, (byte) 4, "");
            result = false;
        }

        return result;
    }

    /**
     * Writes one style item between two 36 tags, with both colours as eight-digit hex strings from
     * toHex. readItems reads the same order and parses the colours with parseColor; the value from
     * getOriginalColor is restored there through setColor.
     */
    private static boolean writeItem(DataStreamWriter dos, int index, TextCell item) {
        boolean result = false;

        try {
            dos.writeUInt8(36);
            dos.writeInt32(item.index);
            dos.writeString(item.label);
            dos.writeString(item.text);
            dos.writeString(toHex(item.getOriginalColor()));
            dos.writeInt32(item.scale);
            dos.writeString(toHex(item.style.getColor()));
            dos.writeInt32(item.style.flags);
            dos.writeBool(item.style.thick);
            dos.writeRawByte(item.kind);
            dos.writeUInt8(36);
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errorListener.addItem((short) 256, (byte) -124, (byte) 1, "");
            result = false;
        }

        return result;
    }

    /**
     * Writes the body in the order readTable expects: magic, a version byte of 1, then sections
     * each framed by its tag at both ends (17 header, 18 columns, 19 items, 20 groups), the key
     * under tag 21, and the end marker. Columns come before groups because readGroups checks each
     * row's cell count against the columns already read.
     */
    private static boolean writeTable(DataStreamWriter dos, StationTimeTable data) {
        boolean result;

        try {
            dos.writeUInt16(MAGIC);
            dos.writeUInt8(1);
            dos.writeUInt8(17);
            dos.writeString(data.subtitle);
            dos.writeInt32(data.totalDuration);
            dos.writeInt32(data.minDuration);
            dos.writeInt32(data.offset);
            dos.writeUInt8(17);
            dos.writeUInt8(18);
            for (int i = 0; i < data.stops.size(); ++i) {
                if (!writeColumn(dos, i, (TrainTimeData) data.stops.get(i))) {
                    errorListener.addItem((short) 256, (byte) -126, (byte) 1, "");
                    return false;
                }
            }
            dos.writeUInt8(18);
            dos.writeUInt8(19);
            // lineStyles must hold an entry at every position from 0 to size() - 1, since items
            // are fetched by position.
            for (int i = 0; i < data.lineStyles.size(); ++i) {
                if (!writeItem(dos, i, (TextCell) data.lineStyles.get(i))) {
                    errorListener.addItem((short) 256, (byte) -126, (byte) 2, "");
                    return false;
                }
            }
            dos.writeUInt8(19);
            dos.writeUInt8(20);
            // Inside section 20, tag 33 wraps the display mode and all groups; each group is 34,
            // its name, outbound rows between 37 tags, inbound rows between 38 tags, and a closing
            // 34.
            dos.writeUInt8(33);
            dos.writeInt32(data.getDisplayMode());
            for (int i = 0; i < data.tables.size(); ++i) {
                TimetableData group = (TimetableData) data.tables.get(i);
                dos.writeUInt8(34);
                dos.writeString(group.name);
                dos.writeUInt8(37);
                for (int j = 0; j < group.outbound.size(); ++j) {
                    if (!writeRecord(dos, j, (Timetable) group.outbound.get(j))) {
                        errorListener.addItem((short) 256, (byte) -126, (byte) 3, "");
                        return false;
                    }
                }
                dos.writeUInt8(37);
                dos.writeUInt8(38);
                for (int j = 0; j < group.inbound.size(); ++j) {
                    if (!writeRecord(dos, j, (Timetable) group.inbound.get(j))) {
                        errorListener.addItem((short) 256, (byte) -126, (byte) 4, "");
                        return false;
                    }
                }
                dos.writeUInt8(38);
                dos.writeUInt8(34);
            }
            dos.writeUInt8(33);
            dos.writeUInt8(20);
            dos.writeTaggedString(21, data.key);
            // End-of-file marker
            dos.writeUInt8(-15);
            // readTable compares the int after the -15 tag with this same constant and rejects the
            // file if they differ.
            dos.writeInt32(-16777473);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errorListener.addItem((short) 256, (byte) -126, (byte) 5, "");
            result = false;
        }

        return result;
    }

    /**
     * Writes the uncompressed header that loadFile and readFileTitle parse: magic, version,
     * compression flag, the constant 2, formatFlag, appCode, five zero ints, subtitle, uuid and a
     * save timestamp. loadFile keeps the uuid and stores the timestamp in data.tag.
     */
    private static boolean writeHeader(DataStreamWriter dos, StationTimeTable data, Boolean compressed) {
        boolean result;

        try {
            result = true;
            dos.writeUInt16(MAGIC);
            dos.writeUInt16(MAX_VERSION);
            fileVersion = MAX_VERSION; // the body written next (writeColumn) follows the version stated here
            dos.writeUInt16(compressed.booleanValue() ? 1 : 0);
            dos.writeUInt16(2);
            dos.writeUInt16(formatFlag);
            dos.writeUInt16(appCode);
            dos.writeInt32(0);
            dos.writeInt32(0);
            dos.writeInt32(0);
            dos.writeInt32(0);
            dos.writeInt32(0);
            dos.writeString(data.subtitle);
            String uuid = data.uuid;
            // An empty uuid is replaced in the file by a fresh random UUID, while data.uuid itself
            // stays empty; a null uuid throws here and is logged as failure 2.
            dos.writeString(uuid.equals("") ? UUID.randomUUID().toString() : uuid);
            // Time counts months from 0, hence month + 1; the string is year/month/day
            // hour:minute.second in Tokyo time, with a dot before the seconds.
            Time time = new Time("Asia/Tokyo");
            time.setToNow();
            dos.writeString(String.format("%04d/%02d/%02d %02d:%02d.%02d", time.year, time.month + 1,
                    time.monthDay, time.hour, time.minute, time.second));
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            errorListener.addItem((short) 256, (byte) -127, (byte) 1, "");
            result = false;
        } catch (Exception ex) {
            ex.printStackTrace();
            errorListener.addItem((short) 256, (byte) -127, (byte) 2, "");
            result = false;
        }

        return result;
    }

    /**
     * Writes a single cell as tag 51, a type code, arrival and departure as unsigned shorts,
     * flags, order and a closing 51. decodeIndex splits each time into index and selected flag;
     * the code is 3 to 6 for type-2 and 7 to 10 for type-3 cells, the base meaning neither
     * selected, +1 departure only, +2 arrival only, +3 both, which readCoords decodes. Example: a
     * type-3 cell with arrival 65836 and departure 50 writes code 9, then 300 and 50.
     */
    private static boolean writeCell(DataStreamWriter dos, StopTime st) {
        boolean result = false;

        try {
            dos.writeUInt8(51);
            TimeTableState ar = new TimeTableState();
            TimeTableState dp = new TimeTableState();

            if (st.isTypeTwo()) {
                decodeIndex(st.getArrival(), ar);
                decodeIndex(st.getDeparture(), dp);
                if (!ar.selected && !dp.selected) {
                    dos.writeRawByte(3);
                } else if (!ar.selected && dp.selected) {
                    dos.writeRawByte(4);
                } else if (ar.selected && !dp.selected) {
                    dos.writeRawByte(5);
                } else {
                    dos.writeRawByte(6);
                }

                dos.writeUInt16(ar.index);
                dos.writeUInt16(dp.index);
            } else {
                // Type-0 and type-1 cells never come here from writeRecord, which writes them as
                // runs.
                if (!st.isTypeThree()) {
                    errorListener.addItem((short) 256, (byte) -122, (byte) 1, "");
                    return false;
                }

                decodeIndex(st.getArrival(), ar);
                decodeIndex(st.getDeparture(), dp);
                if (!ar.selected && !dp.selected) {
                    dos.writeRawByte(7);
                } else if (!ar.selected && dp.selected) {
                    dos.writeRawByte(8);
                } else if (ar.selected && !dp.selected) {
                    dos.writeRawByte(9);
                } else {
                    dos.writeRawByte(10);
                }

                dos.writeUInt16(ar.index);
                dos.writeUInt16(dp.index);
            }

            dos.writeInt32(st.flags);
            dos.writeInt32(st.getOrder());
            dos.writeUInt8(51);
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errorListener.addItem((short) 256, (byte) -122, (byte) 2, ex.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Parses the body after the header: magic, a version byte that must be 1, then a loop
     * dispatching on each tag byte until the end marker. The loop accepts sections in any order
     * and more than once, but readColumns appends on each 18 and readGroups needs the columns read
     * first. After the end marker it links paired columns and runs data's setup steps, reporting
     * 80, 90 and 100.
     */
    private static boolean readTable(StationTimeTable data, BinaryStreamReader dis) {
        data.currentTable = FileFormat.TetsutomoBin;
        boolean end = false;

        try {
            int size = dis.readUnsignedShort();
            if (size != MAGIC) {
                errorListener.addItem((short) 256, (byte) 2, (byte) 1, "");
                return false;
            }

            // Read as a signed byte, unlike the unsigned-short version in the outer header;
            // writeTable writes 1.
            int version = dis.readByte();
            if (version != 1) {
                errorListener.addItem((short) 256, (byte) 2, (byte) 2, "");
                return false;
            }

            while (!end) {
                updateProgress();
                switch (dis.readByte()) {
                    // -15 is the end tag from writeTable; the int after it must match the constant
                    // written there.
                    case -15:
                        int key = dis.readInt();
                        if (key != -16777473) {
                            errorListener.addItem((short) 256, (byte) 2, (byte) 7, "");
                            return false;
                        }
                        end = true;
                        break;
                    case 17:
                        if (!readHeader(dis, data)) {
                            errorListener.addItem((short) 256, (byte) 2, (byte) 3, "");
                            return false;
                        }
                        break;
                    case 18:
                        if (!readColumns(dis, data)) {
                            errorListener.addItem((short) 256, (byte) 2, (byte) 4, "");
                            return false;
                        }
                        break;
                    case 19:
                        if (!readItems(dis, data)) {
                            errorListener.addItem((short) 256, (byte) 2, (byte) 5, "");
                            return false;
                        }
                        break;
                    case 20:
                        if (!readGroups(dis, data)) {
                            errorListener.addItem((short) 256, (byte) 2, (byte) 6, "");
                            return false;
                        }
                        break;
                    // Tag 21 is followed by the key string; no closing tag is read.
                    case 21:
                        data.key = dis.readString();
                        break;
                    default:
                        errorListener.addItem((short) 256, (byte) 2, (byte) 8, "");
                        return false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            errorListener.addItem((short) 256, (byte) 2, (byte) 9, ex.getMessage());
            return false;
        }

        boolean result;
        if (!end) {
            errorListener.addItem((short) 256, (byte) 2, (byte) 10, "");
            result = false;
        } else {
            try {
                int i;
                TrainTimeData col;
                // For each column for which isFlag20 or isFlag40 holds, the column at position
                // col.index is marked with setFlag80 or setFlag100 and its index is set to i, so
                // the two refer to each other. An out-of-range col.index throws and is logged as
                // failure 11.
                for (i = 0; i < data.stops.size(); ++i) {
                    col = (TrainTimeData) data.stops.get(i);
                    if (col.isFlag20()) {
                        ((TrainTimeData) data.stops.get(col.index)).setFlag80();
                        ((TrainTimeData) data.stops.get(col.index)).index = i;
                    } else if (col.isFlag40()) {
                        ((TrainTimeData) data.stops.get(col.index)).setFlag100();
                        ((TrainTimeData) data.stops.get(col.index)).index = i;
                    }
                }

                data.applySettings(data.getSettings());
                data.filterTables();
                SortCondition sort = data.getSettings().getSortCondition();
                // A sort key of 0 leaves the stored order as read.
                if (sort.getSortKey() != 0) {
                    data.applySort(sort);
                }

                data.selectTable(0);
                reportProgress(80);
                if (!MainActivity.isPremiumLevel()) {
                    // Remove flagged stops one at a time, rescanning after each removal
                    boolean removed = true;
                    while (removed) {
                        removed = false;

                        for (i = 0; i < data.stops.size(); ++i) {
                            col = (TrainTimeData) data.stops.get(i);
                            if (col.isFlag400()) {
                                // removeStop shifts later positions down, so the scan restarts
                                // from 0 after each removal instead of carrying on with i.
                                data.removeStop(i);
                                removed = true;
                                break;
                            }
                        }
                    }
                }

                // These steps run after any removal, so they work on the final column list.
                data.linkStops();
                data.computeIntervals();
                data.rebuildIndexes();
                reportProgress(90);
                data.adjustTimes();
                data.rebuildLayout();
                reportProgress(100);
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                errorListener.addItem((short) 256, (byte) 2, (byte) 11, ex.getMessage());
                result = false;
            }
        }

        return result;
    }

    /**
     * Loads a file from stream into data and returns whether it succeeded, logging failures to
     * listener and publishing progress to task, both held in static fields for this call. stream
     * must be a CountingInputStream because progress is measured on it; any other type fails the
     * cast and is logged as failure 3. The header is parsed here and the body in readTable.
     */
    public static boolean loadFile(StationTimeTable data, InputStream stream, long fileSize, LoadTask task, RecordList listener) {
        boolean result = false;
        errorListener = listener;
        BufferedInputStream bis = null;
        GZIPInputStream zis = null;
        BinaryStreamReader dis = null;

        try {
            progressListener = task;
            // Progress starts at 10, rises by 10 per sixth of fileSize read, and readTable ends it
            // at 100.
            reportProgress(10);
            bis = new BufferedInputStream(stream);
            dis = new BinaryStreamReader(bis);
            if (dis.readUnsignedShort() != MAGIC) {
                errorListener.addItem((short) 256, (byte) 1, (byte) 1, "");
                result = false;
                return result;
            }

            int version = dis.readUnsignedShort();
            if (version > MAX_VERSION) {
                errorListener.addItem((short) 256, (byte) 1, (byte) 2, "");
                result = false;
                return result;
            }

            // Stored statically before the body is read, because readRecord and readColumns branch
            // on it. writeColumn reads this same static value, which writeHeader sets to MAX_VERSION.
            fileVersion = version;
            // Nonzero means the body after the header was written through gzip; the three shorts
            // and five ints that follow are skipped.
            boolean doDecompression = dis.readUnsignedShort() != 0;
            dis.readUnsignedShort();
            dis.readUnsignedShort();
            dis.readUnsignedShort();
            dis.readInt();
            dis.readInt();
            dis.readInt();
            dis.readInt();
            dis.readInt();
            // The header copy of the subtitle is skipped; readHeader reads the one in the body.
            dis.readString();
            data.uuid = dis.readString();
            // The header's last string is the save timestamp from writeHeader.
            data.tag = dis.readString();
            // The body after the header may be gzip-compressed
            BufferedInputStream zbis;
            if (doDecompression) {
                dis.close();
                dis = null;
                zis = new GZIPInputStream(bis);
                zbis = new BufferedInputStream(zis);
                dis = new BinaryStreamReader(zbis);
            } else {
                zis = null;
                zbis = null;
            }

            // All three fields must be set before readTable, because its updateProgress calls read
            // source and divide by tickInterval.
            source = (CountingInputStream) stream;
            tickInterval = fileSize / 6L;
            tickCount = 0L;
            result = readTable(data, dis);
            source = null;
            if (zbis != null) {
                zbis.close();
            }
        } catch (OutOfMemoryError ex) {
            // Out-of-memory goes to the caller instead of being logged; the finally block still
            // closes the streams.
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
            errorListener.addItem((short) 256, (byte) 1, (byte) 3, ex.getMessage());
            result = false;
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }

                if (bis != null) {
                    bis.close();
                }

                if (zis != null) {
                    zis.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                errorListener.addItem((short) 256, (byte) 1, (byte) 4, ex.getMessage());
            }
        }

        errorListener = null;
        return result;
    }

    /**
     * Parses the first eight hex digits of s as alpha, red, green and blue, the layout toHex
     * writes; characters after the eighth are ignored. Example: "80ff0000" gives alpha 128 and red
     * 255. A shorter or non-hex string yields Color.BLACK.
     */
    private static int parseColor(String s) {
        int color = Color.BLACK;

        try {
            int alpha = Integer.parseInt(s.substring(0, 2), 16);
            int red = Integer.parseInt(s.substring(2, 4), 16);
            int green = Integer.parseInt(s.substring(4, 6), 16);
            int blue = Integer.parseInt(s.substring(6, 8), 16);
            color = Color.argb(alpha, red, green, blue);
        } catch (Exception ex) {
            ex.printStackTrace();
            color = Color.BLACK;
        }

        return color;
    }

    /**
     * Requires progressListener, which only loadFile sets.
     */
    private static void reportProgress(int value) {
        progressListener.publishProgressValue(value);
    }

    /**
     * Reads columns after the opening 18 until the closing 18, each framed by 35 tags, appending
     * them to data.stops. The field order and the version test on lineHeight must match
     * writeColumn; in a version-1 file lineHeight is absent and keeps the value TrainTimeData
     * starts with.
     */
    private static boolean readColumns(BinaryStreamReader dis, StationTimeTable data) {
        boolean result = false;

        try {
            boolean end;
            end = false;

            while (!end) {
                switch (dis.readByte()) {
                    case 35:
                        TrainTimeData col = new TrainTimeData();
                        col.flags = dis.readInt();
                        col.name = dis.readString();
                        col.stationName = dis.readString();
                        col.trainType = dis.readByte();
                        col.bound = dis.readByte();
                        col.isLast = dis.readBoolean();
                        col.position = dis.readInt();
                        col.intervalSum = dis.readInt();
                        col.intervalCount = dis.readInt();
                        col.index = dis.readInt();
                        col.gapToNext = dis.readInt();
                        col.gapFromPrevious = dis.readInt();
                        col.sortKey = dis.readInt();
                        col.isSelected = dis.readBoolean();
                        if (fileVersion >= MAX_VERSION) {
                            col.lineHeight = dis.readInt();
                        }

                        if (dis.readByte() != 35) {
                            errorListener.addItem((short) 256, (byte) 4, (byte) 2, "");
                            return false;
                        }

                        data.stops.add(col);
                        break;
                    case 18:
                        end = true;
                        break;
                    default:
                        errorListener.addItem((short) 256, (byte) 4, (byte) 1, "");
                        return false;
                }
            }

            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errorListener.addItem((short) 256, (byte) 4, (byte) 3, ex.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Reads items framed by 36 tags until the closing 19 and puts each in data.lineStyles under
     * data.pendingCount, which goes up by one per item. Colours pass through parseColor, so a
     * malformed colour string turns black instead of failing the load.
     */
    private static boolean readItems(BinaryStreamReader dis, StationTimeTable data) {
        boolean result = false;

        try {
            boolean end = false;

            while (!end) {
                byte b = dis.readByte();
                if (b == 19) {
                    end = true;
                    result = true;
                    return result;
                }

                if (b != 36) {
                    errorListener.addItem((short) 256, (byte) 5, (byte) 1, "");
                    result = false;
                    return result;
                }

                TextCell item = new TextCell();
                item.style = new LineStyle();
                item.index = dis.readInt();
                item.label = dis.readString();
                item.text = dis.readString();
                item.setColor(parseColor(dis.readString()));
                item.scale = dis.readInt();
                item.style.setColor(parseColor(dis.readString()));
                item.style.flags = dis.readInt();
                item.style.thick = dis.readBoolean();
                item.kind = dis.readByte();
                b = dis.readByte();
                if (b != 36) {
                    errorListener.addItem((short) 256, (byte) 5, (byte) 2, "");
                    result = false;
                    return result;
                }

                data.lineStyles.put(data.pendingCount++, item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            errorListener.addItem((short) 256, (byte) 5, (byte) 3, ex.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Reads section 20: an opening 33, the display mode, then groups tagged 34 until a closing 33
     * that must be followed by 20. Each group holds outbound rows between 37 tags and inbound rows
     * between 38 tags; every row starts with 49 and readRecord must return exactly
     * data.stops.size() cells for it. A group is added to data.tables only after its closing 34
     * has been read.
     */
    private static boolean readGroups(BinaryStreamReader dis, StationTimeTable data) {
        boolean result = false;

        try {
            byte b = dis.readByte();
            if (b != 33) {
                errorListener.addItem((short) 256, (byte) 6, (byte) 1, "");
                result = false;
                return result;
            }

            data.setDisplayMode(dis.readInt());
            boolean end = false;

            while (!end) {
                b = dis.readByte();
                switch (b) {
                    case 33:
                        b = dis.readByte();
                        if (b != 20) {
                            errorListener.addItem((short) 256, (byte) 6, (byte) 10, "");
                            result = false;
                            return result;
                        }

                        end = true;
                        result = true;
                        return result;
                    case 34:
                        TimetableData group = new TimetableData();
                        group.name = dis.readString();
                        updateProgress();
                        b = dis.readByte();
                        if (b != 37) {
                            errorListener.addItem((short) 256, (byte) 6, (byte) 3, "");
                            result = false;
                            return result;
                        }

                        // A 49 starts another outbound row; 37 ends the outbound list and must be
                        // followed at once by 38 opening the inbound list.
                        group.outbound = new ArrayList<>();

                        while (true) {
                            b = dis.readByte();
                            boolean inboundEnd;
                            if (b != 49) {
                                if (b != 37) {
                                    errorListener.addItem((short) 256, (byte) 6, (byte) 5, "");
                                    result = false;
                                    return result;
                                }

                                updateProgress();
                                b = dis.readByte();
                                if (b != 38) {
                                    errorListener.addItem((short) 256, (byte) 6, (byte) 6, "");
                                    result = false;
                                    return result;
                                }

                                group.inbound = new ArrayList<>();
                                inboundEnd = false;

                                while (!inboundEnd) {
                                    b = dis.readByte();
                                    if (b != 49) {
                                        if (b != 38) {
                                            errorListener.addItem((short) 256, (byte) 6, (byte) 8, "");
                                            result = false;
                                            return result;
                                        }

                                        b = dis.readByte();
                                        if (b != 34) {
                                            errorListener.addItem((short) 256, (byte) 6, (byte) 9, "");
                                            result = false;
                                            return result;
                                        }

                                        inboundEnd = true;
                                        data.tables.add(group);
                                        updateProgress();
                                        break;
                                    }

                                    // Each row is built with the current column count, the cell
                                    // count readRecord must return.
                                    Timetable record = new Timetable(data.stops.size());
                                    int index = readRecord(dis, record);
                                    // A -1 from readRecord also fails this test, so its error is
                                    // followed by failure 7 here.
                                    if (index != data.stops.size()) {
                                        errorListener.addItem((short) 256, (byte) 6, (byte) 7, "");
                                        result = false;
                                        return result;
                                    }

                                    record.setDirection(Direction.INBOUND);
                                    group.inbound.add(record);
                                }
                                // Leaves the outbound loop once the inbound rows and the group's
                                // closing 34 are read.
                                break;
                            }

                            Timetable record = new Timetable(data.stops.size());
                            int index = readRecord(dis, record);
                            // For outbound rows a wrong count or a -1 is logged as failure 4.
                            if (index != data.stops.size()) {
                                errorListener.addItem((short) 256, (byte) 6, (byte) 4, "");
                                result = false;
                                return result;
                            }

                            record.setDirection(Direction.OUTBOUND);
                            group.outbound.add(record);
                        }
                        break;
                    default:
                        errorListener.addItem((short) 256, (byte) 6, (byte) 2, "");
                        result = false;
                        return result;
                }
            }
        } catch (OutOfMemoryError ex) {
            // Out-of-memory is passed to loadFile, which rethrows it in turn.
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
            errorListener.addItem((short) 256, (byte) 6, (byte) 11, ex.getMessage());
            result = false;
        }

        return result;
    }
}
