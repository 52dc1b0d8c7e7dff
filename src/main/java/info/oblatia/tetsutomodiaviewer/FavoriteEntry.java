/*
 * Reads and writes one favorite file: a binary record holding a ViewSettings snapshot plus the
 * strings name, label and title. The path constructor parses the file through readHeader and marks
 * the entry failed on any marker mismatch or exception. isValid also tells whether the timetable
 * file named in the settings exists. save writes the same layout through writeHeader to the path
 * held in name, so readHeader and writeHeader must list the fields in the same order.
 */
package info.oblatia.tetsutomodiaviewer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Loads and saves one favorite as a binary record: magic, version, six reserved ints, the view
 * settings, name/label/title, a marker, filters, sort condition and a footer marker.
 */
public class FavoriteEntry {
	static final int MAGIC_CODE_HEADER = 0x55AA55AA;
	static final int HEADER_VERSION = 0x00000001;

	/**
	 * True when the file could not be opened or readHeader rejected it; isOk returns its negation.
	 */
	private boolean failed;

	/**
	 * True only after a full parse in which settings.diaFile names an existing file; stays false
	 * otherwise.
	 */
	private boolean valid;

	private String name;
	private String label;
	private String title;

	private ViewSettings settings;

	public FavoriteEntry() {
		valid = failed = false;
		settings = new ViewSettings();
	}
	public FavoriteEntry(String path) {
		BinaryStreamReader baseReader = null;
		InputStream baseStream = null;
		settings = new ViewSettings();
		try {
			baseStream = new BufferedInputStream(new FileInputStream(path));
			baseReader = new BinaryStreamReader(baseStream);
			// Fields read before a rejection keep their values, so callers check isOk before using
			// the entry.
			failed = !readHeader(baseReader);
		} catch (Exception e) {
			e.printStackTrace();
			failed = true;
		} finally {
			// Closes the reader, then the underlying stream; a close error is printed and does not
			// change failed.
			try {
				if ( baseReader != null ) {
					baseReader.close();
				}
				if ( baseStream != null ) {
					baseStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns false at the first marker mismatch, on a version newer than HEADER_VERSION, or when
	 * reading throws. Version 1 and any lower value pass; for example, 0 is accepted.
	 */
	private boolean readHeader(BinaryStreamReader reader) {
		int length = 0;
		boolean result = true;
		try {
			int magic = reader.readInt();
			if ( magic !=  MAGIC_CODE_HEADER ) {
				result = false;
				return result;
			}
			int version = reader.readInt();
			if (version > HEADER_VERSION) {
				result = false;
				return result;
			}

			// reserved words
			reader.readInt();
			reader.readInt();
			reader.readInt();
			reader.readInt();
			reader.readInt();
			reader.readInt();
			settings.diaFile = reader.readString();
			settings.diaNum = reader.readInt();
			settings.viewMode = reader.readInt();
			settings.hSpacing = reader.readInt();
			settings.vSpacing = reader.readInt();
			settings.hMulX = reader.readInt();
			settings.hMulX2 =reader.readInt();
			settings.hMulY = reader.readInt();
			settings.hMulY2 = reader.readInt();
			settings.outboundHeaderH = reader.readInt();
			settings.outboundHeaderV =	reader.readInt();
			settings.outboundFontSize =	reader.readInt();
			settings.inboundHeaderH = reader.readInt();
			settings.inboundHeaderV = reader.readInt();
			settings.inboundFontSize =	reader.readInt();
			settings.stationHeaderH = reader.readInt();
			settings.stationHeaderV = reader.readInt();
			settings.stationHeaderLines = reader.readInt();
			settings.stationHeaderLinesV = reader.readInt();
			settings.stationId = reader.readInt();
			settings.stationBound = reader.readInt();
			settings.stationFontSize = reader.readInt();
			settings.stationTimeRow = reader.readInt();
			settings.stationTimetableMode  = reader.readInt();

			name = reader.readString();
			label  = reader.readString();
			title  = reader.readString();

			// Separates the strings from the filter block; any other value rejects the file.
			int magicString = reader.readInt();
			if (magicString !=  -21931) {
				result = false;
				return result;
			}
			settings.filterOutbound = reader.readBoolean();
			settings.filterInbound = reader.readBoolean();
			settings.filterTrains.clear();
			// The count comes straight from the file; a count of 0 leaves filterTrains empty after
			// the clear above.
			length = reader.readInt();
			for(int i = 0; i < length; i++){
				int id = reader.readInt();
				settings.filterTrains.add(id);
			}
			// The four sort fields must stay in this order, matching writeHeader.
			SortCondition sort = settings.getSortCondition();
			sort.setSortKey(reader.readInt());
			sort.setDescending(reader.readBoolean());
			sort.setStationIndex(reader.readInt());
			sort.setByDeparture(reader.readBoolean());

			int magicFooter = reader.readInt();
			if (magicFooter !=  -65538) {
				result = false;
				return result;
			}
			// A missing timetable file does not fail the parse; it only leaves valid false.
			try {
				File temp = new File(settings.diaFile);
				this.valid = temp.exists();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch ( UnsupportedEncodingException e ) {
			e.printStackTrace();
			result = false;
		} catch ( Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	/**
	 * Writes the layout readHeader expects, field for field; adding or moving a field here needs
	 * the same change there. Returns false if a write throws.
	 */
	private boolean writeHeader(DataStreamWriter writer) {
		boolean result = true;
		try {
			int magic = MAGIC_CODE_HEADER;
			writer.writeInt32(magic);
			int version = HEADER_VERSION;
			writer.writeInt32(version);
			// reserved words
			writer.writeInt32(0);
			writer.writeInt32(0);
			writer.writeInt32(0);
			writer.writeInt32(0);
			writer.writeInt32(0);
			writer.writeInt32(0);
			writer.writeString(settings.diaFile);
			writer.writeInt32(settings.diaNum);
			writer.writeInt32(settings.viewMode);
			writer.writeInt32(settings.hSpacing);
			writer.writeInt32(settings.vSpacing);
			writer.writeInt32(settings.hMulX);
			writer.writeInt32(settings.hMulX2);
			writer.writeInt32(settings.hMulY);
			writer.writeInt32(settings.hMulY2);
			writer.writeInt32(settings.outboundHeaderH);
			writer.writeInt32(settings.outboundHeaderV);
			writer.writeInt32(settings.outboundFontSize);
			writer.writeInt32(settings.inboundHeaderH);
			writer.writeInt32(settings.inboundHeaderV);
			writer.writeInt32(settings.inboundFontSize);
			writer.writeInt32(settings.stationHeaderH);
			writer.writeInt32(settings.stationHeaderV);
			writer.writeInt32(settings.stationHeaderLines);
			writer.writeInt32(settings.stationHeaderLinesV);
			writer.writeInt32(settings.stationId);
			writer.writeInt32(settings.stationBound);
			writer.writeInt32(settings.stationFontSize);
			writer.writeInt32(settings.stationTimeRow);
			writer.writeInt32(settings.stationTimetableMode);

			writer.writeString(name);
			writer.writeString(label);
			writer.writeString(title);

			magic = -21931;
			writer.writeInt32(magic);
			writer.writeBool(settings.filterOutbound);
			writer.writeBool(settings.filterInbound);

			// The count comes before the ids so readHeader knows how many to read; filterTrains is
			// cast to a list of Integer.
			writer.writeInt32(settings.filterTrains.size());
			for (Integer id : (ArrayList<Integer>) settings.filterTrains) {
				writer.writeInt32(id);
			}
			SortCondition sort = settings.getSortCondition();
			writer.writeInt32(sort.getSortKey());
			writer.writeBool(sort.isDescending());
			writer.writeInt32(sort.getStationIndex());
			writer.writeBool(sort.isByDeparture());
			magic = -65538;
			writer.writeInt32(magic);
		} catch ( UnsupportedEncodingException e ) {
			e.printStackTrace();
			result = false;
		} catch ( Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	/**
	 * Drops the strings and empties the settings object in place rather than replacing it.
	 */
	public void clear() {
		try {
			name = null;
			label = null;
			title = null;
			if ( settings != null ) {
				settings.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The previous settings object is emptied before it is replaced, so any other holder of it
	 * sees it cleared.
	 */
	public void setSettings(ViewSettings settings) {
		if ( this.settings != null ) {
			this.settings.clear();
		}
		this.settings = settings;
	}
	public void setName(String value) {
		// Only setName accepts null. setLabel and setTitle call new String(value), which throws
		// NullPointerException on null.
		this.name = (value != null)?(new String(value)):value;
	}
	public void setLabel(String value) {
		this.label = new String(value);
	}
	public boolean isOk() {
		return !failed;
	}
	public String getName() {
		return name;
	}
	public void setTitle(String value) {
		title = new String(value);
	}

	public String getLabel() {
		return label;
	}
	public String getTitle() {
		return title;
	}
	public ViewSettings getSettings() {
		return settings;
	}
	/**
	 * Writes to the file whose path is name, so name must be set first; a null name makes new File
	 * throw NullPointerException, which is caught and returns false.
	 */
	public boolean save() {
		BufferedOutputStream baseStream = null;
		DataStreamWriter writer = null;
		boolean result = true;
		try {
			File file = new File(name);
			baseStream = new BufferedOutputStream(new FileOutputStream(file));
			writer = new DataStreamWriter(baseStream);
			result = writeHeader(writer);
		} catch ( Exception e ) {
			e.printStackTrace();
			result = false;
		} finally {
			// The writer is closed before the buffered stream; a failure while closing the stream
			// also turns the result false.
			if ( writer != null ) {
				writer.close();
			}
			if ( baseStream != null ) {
				try {
					baseStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Remains false for entries built with the no-argument constructor.
	 */
	public boolean isValid() {
		return valid;
	}
}
