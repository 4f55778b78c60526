/*
 * Loads one type of bowling records, either from a binary ".pdb" database file or from an XML
 * element, and keeps them in an entries array that records each one's file offset and ID. For a
 * file, open builds the name from the record type, owner ID and old-style flag, then reads the
 * header through the subclass. It then calls loadRecord for each entry, which dispatches to the
 * matching abstract reader, and closes the stream. mergeRecords appends records from another
 * database of the same type, giving each new ID and remembering the old owner and ID pair so
 * translateRecordID can map old references. getRecord attaches notes from a linked notes file, and
 * exportToXml writes every record under one list element.
 */
package com.velromex.framesexporter;

import com.velromex.javase.TXmlElement;

import java.io.File;
import java.io.RandomAccessFile;

public abstract class BaseFile
{
	/**
	 * Pairs a loaded record with its position in the file; records added by mergeRecords use
	 * offset -1, which readRecord refuses to read.
	 */
	protected class RecordEntry
	{
		RecordEntry(long offset, int id, BaseRecord record)
		{
			this.offset = offset;
			this.id = id;
			this.record = record;
		}

		long offset; //Offset within the file.
		int id; //Unique identifier.
		BaseRecord record; //Pointer to the actual record.
	}

	protected RandomAccessFile fileStream = null; //Stream object for reading the file.
	public String name; //Short name of this type of information.
	public String errorText; //If any method sets this to a non-zero length string, it indicates and explains a
	//failure,
	//otherwise it should be blank.
	public boolean isOpen;
	public String fileName;
	public BaseFile notes;
	public boolean translateBoards; //Records adjust their displayed board numbers based on this flag.
	protected TXmlElement element;
	protected byte[] recordBuffer = new byte[1024]; //Temporary record storage, avoids
	//continually reallocating space.
	protected RecordEntry[] entries; //List of records and IDs in the file.
	protected int recordType;
	protected int recordCount;
	/**
	 * When non-zero it is added to the file name as 8 uppercase hex digits, and mergeRecords
	 * stamps it as the owner on old IDs.
	 */
	protected int ownerRecordID;
	protected boolean oldStyleName; //True if the file name carries the old-style "-WLRD" suffix.

	//Record types, used to pick file names and record classes.
	public static final int ALLEY_TYPE = 1;
	public static final int BOWLER_TYPE = 2;
	public static final int BALL_TYPE = 3;
	public static final int EVENT_TYPE = 4;
	public static final int GAME_TYPE = 5;
	public static final int PATTERN_TYPE = 6;
	public static final int NOTE_TYPE = 7;
	//Possible return values for the open() method.
	public static final int OPENED = 0;
	public static final int NOT_FOUND = 1;
	public static final int INVALID = 2;

	/**
	 * recordType should be one of the *_TYPE constants; any other value gives a file name with no
	 * base word and makes createRecord return null.
	 */
	public BaseFile(int recordType)
	{
		this.recordType = recordType;
	}

	protected abstract Bowler readBowlerRecord(int offset);

	protected abstract BowlingAlley readAlleyRecord(int offset);

	protected abstract OilPattern readPatternRecord(int offset);

	protected abstract BowlingEvent readEventRecord(int offset);

	protected abstract BowlingBall readBallRecord(int offset);

	protected abstract BowlingGame readGameRecord(int offset);

	protected abstract Note readNoteRecord(int offset);

	//Read data from the open file.
	protected boolean readRecord(int recordOffset, byte[] data, int size)
	{
		// recordOffset is a position in entries, not a record ID; on an I/O error (readFully
		// throws when fewer than size bytes remain) errorText gets the exception text and false is
		// returned.
		if (fileStream != null && recordOffset >= 0 && recordOffset < recordCount && entries[recordOffset].offset >= 0)
		{
			try
			{
				fileStream.seek(entries[recordOffset].offset);
				fileStream.readFully(data, 0, size);

				return true;
			}
			catch (Exception e)
			{
				errorText = e.toString();
			}
		}
		return false;
	}

	/**
	 * Example: path "/db", GAME_TYPE, ownerRecordID 26 and oldStyleName true gives
	 * "/db/Games-0000001A-WLRD.pdb".
	 */
	private String generateFileName(String path)
	{
		String fName = path + File.separatorChar;

		switch (recordType)
		{
			case ALLEY_TYPE:
				fName += "Alleys";
				break;
			case BOWLER_TYPE:
				fName += "Bowlers";
				break;
			case BALL_TYPE:
				fName += "Balls";
				break;
			case EVENT_TYPE:
				fName += "Events";
				break;
			case GAME_TYPE:
				fName += "Games";
				break;
			case PATTERN_TYPE:
				fName += "Patterns";
				break;
			case NOTE_TYPE:
				fName += "Notes";
				break;
		}
		if (ownerRecordID != 0)
			fName += '-' + BaseRecord.recordIdString(ownerRecordID);
		if (oldStyleName)
			fName += "-WLRD";
		return fName + ".pdb";
	}

	/**
	 * A missing file and a file that cannot be opened both return false with different messages;
	 * open reports both as NOT_FOUND.
	 */
	private boolean openFileStream()
	{
		File f = new File(fileName);

		if (!f.exists())
			errorText = "Database file " + fileName + " is missing";
		else
		{
			try
			{
				fileStream = new RandomAccessFile(f, "r");
			}
			catch (Exception e)
			{
				errorText = "Database file " + fileName + " could not be opened";
				fileStream = null;
			}
		}
		return (fileStream != null);
	}

	/**
	 * Returns false when the subclass reader yields null, which open treats as an invalid file.
	 */
	private boolean loadRecord(int recordOffset)
	{
		switch (recordType)
		{
			case ALLEY_TYPE:
				entries[recordOffset].record = readAlleyRecord(recordOffset);
				break;
			case BOWLER_TYPE:
				entries[recordOffset].record = readBowlerRecord(recordOffset);
				break;
			case BALL_TYPE:
				entries[recordOffset].record = readBallRecord(recordOffset);
				break;
			case EVENT_TYPE:
				entries[recordOffset].record = readEventRecord(recordOffset);
				break;
			case GAME_TYPE:
				entries[recordOffset].record = readGameRecord(recordOffset);
				break;
			case PATTERN_TYPE:
				entries[recordOffset].record = readPatternRecord(recordOffset);
				break;
			case NOTE_TYPE:
				entries[recordOffset].record = readNoteRecord(recordOffset);
				break;
		}
		return entries[recordOffset].record != null;
	}

	/**
	 * Close errors are ignored; clearing fileStream makes readRecord refuse any later reads.
	 */
	private void closeFileStream()
	{
		try
		{
			fileStream.close();
		}
		catch (Exception e)
		{
		}
		fileStream = null;
	}

	//Load up all the records in the file.
	//Returns one of the constants defined above.
	public int open(String dbPath, int ownerID)
	{
		int result = OPENED;

		// Clearing first means a failed open never leaves records from an earlier open behind.
		close();
		errorText = "";
		ownerRecordID = ownerID;
		fileName = generateFileName(dbPath);
		if (!openFileStream())
			result = NOT_FOUND;
		else
		{
			// The base readHeader always returns false, so only an override can open a file; the
			// loop below runs only while isOpen is true, so the override has to set it.
			if (!readHeader())
			{
				errorText = "Database file " + fileName + " is not valid";
				result = INVALID;
			}
			else
				for (int i = 0; isOpen && i < recordCount; i++)
					if (!loadRecord(i))
					{
						errorText = "Record " + i + " could not be read from " + fileName;
						result = INVALID;
						isOpen = false;
					}
			// The stream is closed here on both paths, so every record must be read during open;
			// readRecord cannot be used afterwards.
			closeFileStream();
		}
		if (!isOpen)
			close();
		return result;
	}

	public int open(String dbPath)
	{
		return open(dbPath, 0);
	}

	//Load the records from an XML file.
	public int open(TXmlElement sourceElement, int ownerID)
	{
		// Succeeds only when an override of loadFromElement returns true, since the base version
		// returns false.
		int result = INVALID;

		close();
		errorText = "";
		ownerRecordID = ownerID;
		if (sourceElement == null)
			errorText = "Database element is null";
		else if (loadFromElement(sourceElement))
		{
			result = OPENED;
			isOpen = true;
		}
		if (!isOpen)
			close();
		return result;
	}

	public int open(TXmlElement sourceElement)
	{
		return open(sourceElement, 0);
	}

	/**
	 * notes, translateBoards, oldStyleName and errorText are kept, so they carry over into the
	 * next open.
	 */
	public void close()
	{
		element = null;
		entries = null;
		recordCount = 0;
		ownerRecordID = 0;
		fileName = "";
		isOpen = false;
	}

	protected boolean readHeader()
	{
		return false;
	}

	protected boolean loadFromElement(TXmlElement sourceElement)
	{
		return false;
	}

	protected String findNote(int recordID, int format)
	{
		return "";
	}

	//Search the list for a given record ID, and return it's index in the file.
	//If the ID is not found, -1 is returned.
	public int findRecordID(int idToFind)
	{
		if (isOpen)
			for (int i = 0; i < recordCount; i++)
				if (entries[i].id == idToFind)
					return i;
		return -1;
	}

	/**
	 * Keeps the first min(newCount, recordCount) entries; zero or less drops all of them.
	 */
	private void resizeEntries(int newCount)
	{
		if (newCount <= 0)
		{
			entries = null;
			recordCount = 0;
		}
		else
		{
			RecordEntry[] newArray = new RecordEntry[newCount];

			recordCount = Math.min(newCount, recordCount);
			if (entries != null)
				System.arraycopy(entries, 0, newArray, 0, recordCount);
			entries = newArray;
		}
	}

	//Search for a record with the same name. If found, log the old
	//record ID and return true.
	private boolean findRecordName(BaseFile oldDatabase, BaseRecord newRecord)
	{
		// Canonical names ignore case, spaces, hyphens and underscores, so "Lane-1" matches "LANE
		// 1"; the matching record here logs the incoming record's old owner and ID.
		String newName = newRecord.canonicalName();
		BaseRecord currentRecord;

		for (int i = 0; i < recordCount; i++)
		{
			currentRecord = getRecord(i);
			if (newName.equals(currentRecord.canonicalName()))
			{
				getRecord(i).addOldRecordID(oldDatabase.ownerRecordID, newRecord.recordID);
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing unless this file is open and both hold the same type. New IDs continue past the
	 * current maximum: with IDs up to 7, two unmatched old records become 8 and 9. The old record
	 * object itself is appended, so its recordID changes in the old database too.
	 */
	public void mergeRecords(BaseFile oldDatabase)
	{
		BaseRecord oldRecord;
		int newID = 0;

		errorText = "";
		if (isOpen && oldDatabase.recordType == recordType)
		{
			for (int i = 0; i < recordCount; i++)
				newID = Math.max(newID, entries[i].id);
			for (int i = 0; i < oldDatabase.recordCount; i++)
			{
				oldRecord = oldDatabase.getRecord(i);
				if (!findRecordName(oldDatabase, oldRecord))
				{
					newID++;
					oldRecord.addOldRecordID(oldDatabase.ownerRecordID, oldRecord.recordID);
					oldRecord.recordID = newID;
					// Grows in blocks of 16 so each append does not reallocate.
					if (entries == null || entries.length <= recordCount)
						resizeEntries(recordCount + 16);
					entries[recordCount] = new RecordEntry(-1, newID, oldRecord);
					recordCount++;
				}
			}
		}
	}

	//Find a record with the requested old IDs, return its new record number.
	public int translateRecordID(int oldOwner, int oldRecord)
	{
		if (isOpen)
			for (int i = 0; i < recordCount; i++)
				if (getRecord(i).findOldRecordID(oldOwner, oldRecord))
					return getRecord(i).recordID;
		return oldRecord;
	}

	protected BaseRecord createRecord()
	{
		BaseRecord record = null;

		switch (recordType)
		{
			case ALLEY_TYPE:
				record = new BowlingAlley(this);
				break;
			case BOWLER_TYPE:
				record = new Bowler(this);
				break;
			case BALL_TYPE:
				record = new BowlingBall(this);
				break;
			case EVENT_TYPE:
				record = new BowlingEvent(this);
				break;
			case GAME_TYPE:
				record = new BowlingGame(this);
				break;
			case PATTERN_TYPE:
				record = new OilPattern(this);
				break;
			case NOTE_TYPE:
				record = new Note(this);
				break;
		}
		return record;
	}

	/**
	 * Returns null when closed or out of range. When a notes file is linked, the note is fetched
	 * again on every call by record ID with format 0.
	 */
	public BaseRecord getRecord(int offset)
	{
		BaseRecord record;

		errorText = "";
		if (!isOpen || offset < 0 || offset >= recordCount)
			return null;
		record = entries[offset].record;
		if (notes != null)
			record.note = notes.findNote(entries[offset].id, 0);
		return record;
	}

	/**
	 * Types without a case below get the element name "error".
	 */
	private String xmlElementName()
	{
		String name = "error";

		switch (recordType)
		{
			case ALLEY_TYPE:
				name = BaseRecord.ALLEYS;
				break;
			case BALL_TYPE:
				name = BaseRecord.BALLS;
				break;
			case EVENT_TYPE:
				name = BaseRecord.EVENTS;
				break;
			case GAME_TYPE:
				name = BaseRecord.GAMES;
				break;
			case PATTERN_TYPE:
				name = BaseRecord.PATTERNS;
				break;
		}
		return name;
	}

	/**
	 * Returns false without adding any element when nothing is loaded. events is passed unchanged
	 * to each record together with ownerRecordID and translateBoards.
	 */
	public boolean exportToXml(TXmlElement destElement, BaseFile events)
	{
		errorText = "";
		if (entries == null)
		{
			return false;
		}

		TXmlElement listElement = destElement.addChild(xmlElementName());
		BaseRecord record;

		for (int i = 0; i < recordCount; i++)
		{
			record = getRecord(i);
			record.exportToXml(listElement, events, ownerRecordID, translateBoards);
		}
		return true;
	}

	public boolean exportToXml(TXmlElement destElement)
	{
		// Resetting translateBoards here remains in effect for later exports through the other
		// overload.
		translateBoards = false;
		return exportToXml(destElement, null);
	}
}
