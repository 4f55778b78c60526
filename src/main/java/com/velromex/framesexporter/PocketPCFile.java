/*
 * Reads a Pocket PC Frames database into the shared BaseFile model. readHeader checks the 4-byte
 * version field and takes the record size and count from the 68-byte header. It then seeks to each
 * fixed-size record in turn to read its 4-byte ID into a RecordEntry. The readXRecord methods read
 * one whole record by index into recordBuffer through the base readRecord, decode little-endian
 * integers and UTF-16LE strings at fixed offsets, and cache the object in entries[index].record.
 * readHeader must succeed first, and findNote only sees notes already read.
 */
package com.velromex.framesexporter;

public final class PocketPCFile extends BaseFile
{
	// Raw database header offsets
    private static final int POCKETPC_DATABASE_VERSION = 0x00000001;
    
    /**
     * Header fields are little-endian and are read with this class's bufferInteger.
     */
    private static final int HDR_VERSION_OFFSET = 0;
    private static final int HDR_RECORDSIZE_OFFSET = 4;		// 4 bytes
    private static final int HDR_TOTALSIZE_OFFSET = 8;		// 4 bytes
    private static final int HDR_RECORDCOUNT_OFFSET = 12;	// 2 bytes
    private static final int HDR_CURRENTRECORD_OFFSET = 14;	// 2 bytes
    private static final int HDR_CURRENTRECORDID_OFFSET = 16;// 4 bytes
    private static final int HDR_PACKREQUIRED_OFFSET = 20;	// 1 byte
    private static final int HDR_SORTREQUIRED_OFFSET = 21;	// 1 byte
    private static final int HDR_NEXTRECORDID_OFFSET = 24;	// 4 bytes
    private static final int HDR_UNUSED_OFFSET = 28;		// 40 bytes
    /**
     * The records start right after this 68-byte header, back to back.
     */
    private static final int POCKETPC_HEADER_SIZE = 68;
    
    // Record entry offsets
    private static final int RECORD_ID_OFFSET = 0;
    /**
     * Every record begins with its own 4-byte ID, so all type-specific offsets below start at 4 or
     * later.
     */
    private static final int RECORD_ID_SIZE = 4;
    private static final int RECORD_NAME_OFFSET = 4;
    /**
     * The name takes 48 bytes, which is 24 UTF-16 code units, so the fields of named records start
     * at 52.
     */
    private static final int RECORD_NAME_SIZE = 48;
    
    // Bowler record offsets
    private static final int BOWLER_LEFTHAND_OFFSET = 52;
    private static final int POCKETPC_BOWLER_SIZE = 54;
    
    // Bowling alley offsets
    private static final int ALLEY_LANECOUNT_OFFSET = 52;
    private static final int ALLEY_LANETYPE_OFFSET = 56;
    private static final int ALLEY_PHONE_OFFSET = 60;
    private static final int POCKETPC_ALLEY_SIZE = 88;
    
    // Bowling ball offsets
    private static final int BALL_SURFACE_OFFSET = 52;
    private static final int BALL_PURCHASED_OFFSET = 56;
    private static final int POCKETPC_BALL_SIZE = 60;
    
    // Bowling event offsets
    private static final int EVENT_GAMECOUNT_OFFSET = 52;
    private static final int EVENT_ALLEYID_OFFSET = 56;
    private static final int EVENT_MOVETYPE_OFFSET = 60;
    private static final int EVENT_PATTERNID_OFFSET = 64;
    private static final int POCKETPC_EVENT_SIZE = 68;
    
    // Oil pattern offsets
    private static final int PATTERN_LENGTH_OFFSET = 52;
    private static final int POCKETPC_PATTERN_SIZE = 54;
    
    // Bowling frame offsets
    private static final int FRAME_STATE_OFFSET = 0;
    private static final int FRAME_POSITION_OFFSET = 4;
    private static final int FRAME_TARGET_OFFSET = 5;
    private static final int FRAME_POCKET_OFFSET = 6;
    private static final int FRAME_SCORE_OFFSET = 8;
    private static final int FRAME_BALLID_OFFSET = 12;
    private static final int FRAME_PINMASK0_OFFSET = 16;
    private static final int FRAME_PINMASK1_OFFSET = 18;
    private static final int FRAME_UNUSED_OFFSET = 20;
    /**
     * A frame is 28 bytes, with bytes 20 to 27 not read.
     */
    private static final int POCKETPC_FRAME_SIZE = 28;
    
    // Bowling game offsets
    private static final int GAME_ALLEYID_OFFSET = 4;
    private static final int GAME_EVENTID_OFFSET = 8;
    private static final int GAME_TIMESTAMP_OFFSET = 12;	//4 bytes
    private static final int GAME_LANENUMBER_OFFSET = 16;
    private static final int GAME_NUMBER_OFFSET = 17;
    private static final int GAME_FRAMENUMBER_OFFSET = 18;
    private static final int GAME_COMPLETE_OFFSET = 19;
    private static final int GAME_SCORE_OFFSET = 20;		//2 bytes
    private static final int GAME_FRAMES_OFFSET = 24;		//13 bowling frames
    private static final int GAME_PATTERNID_OFFSET = 388;	//28 bytes x 13 frames
    /**
     * The frames run from 24 to 24 + 13 × 28 = 388, followed by the 4-byte pattern ID, which ends
     * at 392.
     */
    private static final int POCKETPC_GAME_SIZE = 392;
    
    // Game note offsets
    private static final int NOTE_RECORDID_OFFSET = 4;
    private static final int NOTE_NUMBER_OFFSET = 8;		//2 bytes
    private static final int NOTE_TEXT_OFFSET = 10;
    private static final int NOTE_TEXT_SIZE = 116;
    /**
     * The 116-byte text field holds 58 UTF-16 code units.
     */
    private static final int POCKETPC_NOTE_SIZE = 128;
    
    /**
     * Set by readHeader from the header's record-size field. It is used both as the stride between
     * records and as the length of every record read, so readHeader must run first.
     */
    private int recordSize;
    
    /**
     * Scans in 2-byte steps for a 00 00 code unit at an even position, cuts len there, and decodes
     * the rest as UTF-16LE. For example, bytes 41 00 42 00 00 00 give "AB". A decoding exception
     * is turned into an error marker string rather than being thrown.
     */
    private String bufferString(byte buffer[], int offset, int len)
    {
    	// Find the end of the string (double-byte)
    	for (int ii = 0; ii < len; ii += 2)
    	{
			if ((buffer[offset + ii] == 0) && (buffer[offset + ii + 1] == 0))
			{
				len = ii;
				break;
			}
    	}

        try
        {
        	// The database is stored as UTF-16LE
        	return new String(buffer, offset, len, "UTF-16LE");
        }
        catch (Exception e)
        {
        	return "<error: " + e.toString() + ">";
        }
    }

    /**
     * Reads size bytes as an unsigned little-endian number by walking from the last byte back to
     * the first, so bytes 0x2C 0x01 give 1 × 256 + 44 = 300. With size 4 and a last byte of 0x80
     * or more, the int arithmetic wraps to a negative value.
     */
    private int bufferInteger(byte buffer[], int offset, int size)
    {
		int retval = 0;
		int temp;
		
		for (int ii = offset + size - 1; ii >= offset; ii--)
		{
	    	// Silly Java signed bytes
	    	if (buffer[ii] < 0)
	    		temp = buffer[ii] + 256;
	    	else
	    		temp = buffer[ii];
			
			retval = (retval * 256) + temp;
		}
		
		return retval;
    }
    
    /**
     * This is the same little-endian decoding in a long, so a 4-byte value of 0xFFFFFFFF stays
     * positive at 4294967295.
     */
    private long bufferLong(byte buffer[], int offset, int size)
    {
		long retval = 0;
		int temp;
		
		for (int ii = offset + size - 1; ii >= offset; ii--)
		{
	    	// Silly Java signed bytes
	    	if (buffer[ii] < 0)
	    		temp = buffer[ii] + 256;
	    	else
	    		temp = buffer[ii];
			
			retval = (retval * 256) + temp;
		}
		
		return retval;
    }
 
    /**
     * The 4-byte value is seconds since the start of 1904, which is what Timestamp holds.
     */
    private Timestamp bufferTimestamp(byte buffer[], int offset)
    {
    	return new Timestamp(bufferLong(buffer, offset, 4));
    }
    
    public PocketPCFile(int recordType)
    {
    	super(recordType);
    	oldStyleName = true;
    }

    /**
     * Returns isOpen, which is true when the version matches and every entry ID was read, or false
     * after any exception, with errorText holding its text. On a version mismatch only errorText
     * is set and the existing isOpen is returned.
     */
    protected boolean readHeader()
    {
		byte hdrBuffer[] = new byte[POCKETPC_HEADER_SIZE];
		int ii;
		long entry;
		
	    try
	    {
	    	fileStream.seek(0);
	    	fileStream.readFully(hdrBuffer, 0, POCKETPC_HEADER_SIZE);
	    	
	    	// Check the version
	    	if (bufferInteger(hdrBuffer, HDR_VERSION_OFFSET, 4) != POCKETPC_DATABASE_VERSION)
	    	{
	    		errorText = "Unexpected Frames for PocketPC database version";
	    	}
	    	else
	    	{
	    		isOpen = true;	// Ugly hack cause we need to read entries below
	    		// Every record in the file has the size given in the header.
	    		recordSize = bufferInteger(hdrBuffer, HDR_RECORDSIZE_OFFSET, 4);
	    		recordCount = bufferInteger(hdrBuffer, HDR_RECORDCOUNT_OFFSET, 2);

	    		// Read all the record entry IDs
	    		entries = new BaseFile.RecordEntry[recordCount];
	    		// Record i starts at 68 + i × recordSize; with a recordSize of 392, record 2
	    		// starts at 852.
	    		entry = POCKETPC_HEADER_SIZE;
	    		for (ii = 0; ii < recordCount; ii++)
	    		{
	    			fileStream.seek(entry);
	    			// hdrBuffer is reused here, and only its first 4 bytes are overwritten with
	    			// the record ID.
	    			fileStream.readFully(hdrBuffer, 0, RECORD_ID_SIZE);
	    			// The entry keeps the record's file offset and ID, and its record slot stays
	    			// null until the matching readXRecord runs.
	    			entries[ii] = new BaseFile.RecordEntry(entry, bufferInteger(hdrBuffer, RECORD_ID_OFFSET, RECORD_ID_SIZE), null);
	    			entry += recordSize;
	    		}
	    	}
	    }
	    catch (Exception e)
	    {
		    errorText = e.toString();	// Save the error text
		    isOpen = false;
	    }
		
		return (isOpen);	// True if it initialized successfully
    }
    
    protected Bowler readBowlerRecord(int index)
    {
    	Bowler retval = null;
    	
    	// The whole recordSize is read rather than a per-type size, so the fixed offsets used
    	// below must fall inside the size given in the header.
    	if (readRecord(index, recordBuffer, recordSize))
    	{
    		retval = (Bowler)createRecord();
    		entries[index].record = retval;
    		retval.recordID = entries[index].id;
    		
    		retval.name = bufferString(recordBuffer, RECORD_NAME_OFFSET, RECORD_NAME_SIZE);
    		retval.leftHanded = (recordBuffer[BOWLER_LEFTHAND_OFFSET] != 0);
    	}
    	
    	return (retval);
    }
    
    protected BowlingAlley readAlleyRecord(int index)
    {
    	BowlingAlley retval = null;
    	
    	if (readRecord(index, recordBuffer, recordSize))
    	{
    		retval = (BowlingAlley)createRecord();
    		entries[index].record = retval;
    		retval.recordID = entries[index].id;
    		
    		retval.name = bufferString(recordBuffer, RECORD_NAME_OFFSET, RECORD_NAME_SIZE);
    		retval.laneCount = bufferInteger(recordBuffer, ALLEY_LANECOUNT_OFFSET, 1);
    		retval.laneType = bufferInteger(recordBuffer, ALLEY_LANETYPE_OFFSET, 1);
    		// The phone number is a 28-byte field, or 14 UTF-16 code units, ending at the 88th
    		// byte.
    		retval.phoneNumber = bufferString(recordBuffer, ALLEY_PHONE_OFFSET, 28);
    	}
    	
    	return (retval);
    }
    
    protected OilPattern readPatternRecord(int index)
    {
    	OilPattern retval = null;
    	
    	if (readRecord(index, recordBuffer, recordSize))
    	{
    		retval = (OilPattern)createRecord();
    		entries[index].record = retval;
    		retval.recordID = entries[index].id;

    		retval.name = bufferString(recordBuffer, RECORD_NAME_OFFSET, RECORD_NAME_SIZE);
    		retval.length = bufferInteger(recordBuffer, PATTERN_LENGTH_OFFSET, 1);
    	}
    	
    	return (retval);
    }
    
    protected BowlingEvent readEventRecord(int index)
    {
    	BowlingEvent retval = null;
    	
    	if (readRecord(index, recordBuffer, recordSize))
    	{
    		retval = (BowlingEvent)createRecord();
    		entries[index].record = retval;
    		retval.recordID = entries[index].id;

    		retval.name = bufferString(recordBuffer, RECORD_NAME_OFFSET, RECORD_NAME_SIZE);
    		retval.gameCount = bufferInteger(recordBuffer, EVENT_GAMECOUNT_OFFSET, 1);
    		retval.alleyID = bufferInteger(recordBuffer, EVENT_ALLEYID_OFFSET, 4);
    		retval.moveType = bufferInteger(recordBuffer, EVENT_MOVETYPE_OFFSET, 1);
    		retval.patternID = bufferInteger(recordBuffer, EVENT_PATTERNID_OFFSET, 4);
    	}
    	
    	return (retval);
    }
    
    protected BowlingBall readBallRecord(int index)
    {
    	BowlingBall retval = null;
    	
    	if (readRecord(index, recordBuffer, recordSize))
    	{
    		retval = (BowlingBall)createRecord();
    		entries[index].record = retval;
    		retval.recordID = entries[index].id;

    		retval.name = bufferString(recordBuffer, RECORD_NAME_OFFSET, RECORD_NAME_SIZE);
    		retval.surfaceType = bufferInteger(recordBuffer, BALL_SURFACE_OFFSET, 1);
    		// The purchase time is a 4-byte little-endian value at 56.
    		retval.datePurchased = bufferTimestamp(recordBuffer, BALL_PURCHASED_OFFSET);
    	}
    	
    	return (retval);
    }
    
    protected BowlingGame readGameRecord(int index)
    {
    	BowlingGame retval = null;
    	int ii;
    	// offset starts at the first frame and advances 28 bytes per frame.
    	int offset = GAME_FRAMES_OFFSET;
    	int temp;
    	
    	if (readRecord(index, recordBuffer, recordSize))
    	{
    		retval = (BowlingGame)createRecord();
    		entries[index].record = retval;
    		retval.recordID = entries[index].id;
    		
    		retval.alleyID = bufferInteger(recordBuffer, GAME_ALLEYID_OFFSET, 4);
    		retval.eventID = bufferInteger(recordBuffer, GAME_EVENTID_OFFSET, 4);
    		retval.timestamp = bufferTimestamp(recordBuffer, GAME_TIMESTAMP_OFFSET);
    		retval.laneNumber = bufferInteger(recordBuffer, GAME_LANENUMBER_OFFSET, 1);
    		retval.number = bufferInteger(recordBuffer, GAME_NUMBER_OFFSET, 1);
    		retval.frameNumber = bufferInteger(recordBuffer, GAME_FRAMENUMBER_OFFSET, 1);
    		retval.complete = (recordBuffer[GAME_COMPLETE_OFFSET] != 0);
    		retval.score = bufferInteger(recordBuffer, GAME_SCORE_OFFSET, 2);
    		
    		// Exactly 13 frames are decoded, so retval.frames must already hold at least 13 frame
    		// objects.
    		for (ii = 0; ii < 13; ii++)
    		{
    			retval.frames[ii].state = bufferInteger(recordBuffer, offset +
    					FRAME_STATE_OFFSET, 1);
    			
    			temp = bufferInteger(recordBuffer, offset + FRAME_POSITION_OFFSET, 1);
    			// Raw 0 to 4 map to -5 to -1 and raw 5 and up map to 1 and up, so zero is never
    			// produced.
    			if (temp < 5)
    				retval.frames[ii].position = temp - 5;
    			else
    				retval.frames[ii].position = temp - 4;
    			
    			// Target is stored zero-based
    			retval.frames[ii].target = bufferInteger(recordBuffer, offset +
    					FRAME_TARGET_OFFSET, 1) + 1;
    			
    			retval.frames[ii].pocket = (recordBuffer[offset +
    					FRAME_POCKET_OFFSET] != 0);
    			
    			retval.frames[ii].score = bufferInteger(recordBuffer, offset +
    					FRAME_SCORE_OFFSET, 2);
    			retval.frames[ii].ballID = bufferInteger(recordBuffer, offset +
    					FRAME_BALLID_OFFSET, 4);
    			// Only the first mask goes through updateMaskBits; the second is stored as read.
    			retval.frames[ii].pinMask[0] = BowlingFrame.updateMaskBits(bufferInteger(
    					recordBuffer, offset + FRAME_PINMASK0_OFFSET, 2));
    			retval.frames[ii].pinMask[1] = bufferInteger(recordBuffer, offset +
    					FRAME_PINMASK1_OFFSET, 2);
    			
    			// This call comes after every field of the frame is set.
    			retval.frames[ii].loadComplete();
    			offset += POCKETPC_FRAME_SIZE;
    		}

    		retval.patternID = bufferInteger(recordBuffer, GAME_PATTERNID_OFFSET, 4);
    	}
    	
    	return (retval);
    }
    
    protected Note readNoteRecord(int index)
    {
    	Note retval = null;
    	
    	if (readRecord(index, recordBuffer, recordSize))
    	{
    		retval = (Note)createRecord();
    		entries[index].record = retval;

    		// The owner ID sits at 4, after the note's own record ID at 0.
    		retval.noteRecordID = bufferInteger(recordBuffer, NOTE_RECORDID_OFFSET, 4);
    		retval.noteNumber = bufferInteger(recordBuffer, NOTE_NUMBER_OFFSET, 2);
    		retval.noteText = bufferString(recordBuffer, NOTE_TEXT_OFFSET, NOTE_TEXT_SIZE);
    	}
    	
    	return (retval);
    }

    /**
     * Scans all recordCount entries and returns the text of the first note whose owner ID and
     * number both match, or the empty string when none does. It relies on each entries[ii].record
     * having been loaded as a Note by readNoteRecord beforehand.
     */
    protected String findNote(int recordID, int noteNumber)
    {
    	String retval = "";
    	Note note;
    	
    	for (int ii = 0; ii < recordCount; ii++)
    	{
    		note = (Note)entries[ii].record;
    		if ((note.noteRecordID == recordID) && (note.noteNumber == noteNumber))
    		{
    			retval = note.noteText;
    			break;
    		}
    	}
    	
    	return (retval);
    }
}
