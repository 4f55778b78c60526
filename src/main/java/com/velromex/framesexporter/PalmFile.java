/*
 * Reads a Palm OS Frames database into the shared BaseFile model. readHeader checks the creator
 * code at offset 64, keeps the database name, and builds one RecordEntry per record from the entry
 * list that follows the 78-byte header. Each readXRecord method reads one record by index into
 * recordBuffer through the base class's readRecord. It then decodes big-endian fields at fixed
 * offsets with the static buffer helpers and caches the new object in entries[index].record.
 * readHeader must succeed before any record read, and findNote only sees notes whose records were
 * already read.
 */
package com.velromex.framesexporter;

/*
*	This class reads Frames database files from Palm OS devices.
*	Due to padding in the internal structures, this code uses absolute
*	offsets in the database records.
*/

public final class PalmFile extends BaseFile
{
	// Database header offsets
    private static final int HDR_NAME_OFFSET = 0;
    /**
     * The name takes 32 bytes, so the header fields that follow sit at fixed offsets from 32 on.
     */
    private static final int HDR_NAME_SIZE = 32;
    private static final int HDR_ATTRIBUTE_OFFSET = 32;		// 2 bytes
    private static final int HDR_VERSION_OFFSET = 34;		// 2 bytes
    private static final int HDR_CREATEDATE_OFFSET = 36;		// 4 bytes
    private static final int HDR_MODIFYDATE_OFFSET = 40;		// 4 bytes
    private static final int HDR_BACKUPDATE_OFFSET = 44;		// 4 bytes
    private static final int HDR_MODIFYNUMBER_OFFSET = 48;	// 4 bytes
    private static final int HDR_APPINFOID_OFFSET = 52;		// 4 bytes
    private static final int HDR_SORTINFOID_OFFSET = 56;		// 4 bytes
    private static final int HDR_DBTYPE_OFFSET = 60;		// 4 bytes
    private static final int HDR_CREATOR_OFFSET = 64;		// 4 bytes
    private static final int HDR_SEED_OFFSET = 68;			// 4 bytes
    private static final int HDR_NEXTENTRY_OFFSET = 72;		// 4 bytes
    private static final int HDR_RECORDCOUNT_OFFSET = 76;	// 2 bytes
    /**
     * The 2-byte record count at 76 ends the header at 78, and the record entry list begins
     * immediately after it.
     */
    private static final int PALM_HEADER_SIZE = 78;
    
    // Record entry offsets
    private static final int ENTRY_OFFSET_OFFSET = 0;
    private static final int ENTRY_ATTRIBUTES_OFFSET = 4;
    private static final int ENTRY_UNIQUEID_OFFSET = 5;
    /**
     * Each entry holds a 4-byte record offset, one attribute byte at 4 and a 3-byte unique ID at
     * 5, for 8 bytes in all.
     */
    private static final int PALM_RECORD_ENTRY_SIZE = 8;
    
    // Bowler record offsets
    private static final int RECORD_NAME_OFFSET = 0;
    /**
     * Every record type here except games and notes begins with this 24-byte name, so their own
     * fields start at offset 24.
     */
    private static final int RECORD_NAME_SIZE = 24;
    private static final int BOWLER_LEFTHAND_OFFSET = 24;
    private static final int PALM_BOWLER_SIZE = 26;
    
    // Bowling alley offsets
    private static final int ALLEY_LANECOUNT_OFFSET = 24;
    private static final int ALLEY_LANETYPE_OFFSET = 25;
    private static final int ALLEY_PHONE_OFFSET = 26;
    private static final int PALM_ALLEY_SIZE = 44;
    
    // Bowling ball offsets
    private static final int BALL_SURFACE_OFFSET = 24;
    private static final int BALL_PURCHASED_OFFSET = 26;
    private static final int PALM_BALL_SIZE = 30;
    
    // Bowling event offsets
    private static final int EVENT_GAMECOUNT_OFFSET = 24;
    private static final int EVENT_SHARED_OFFSET = 25;
    private static final int EVENT_ALLEYID_OFFSET = 26;
    private static final int EVENT_MOVETYPE_OFFSET = 30;
    private static final int EVENT_PATTERNID_OFFSET = 32;
    private static final int PALM_EVENT_SIZE = 36;
    
    // Oil pattern offsets
    private static final int PATTERN_LENGTH_OFFSET = 24;
    private static final int PALM_PATTERN_SIZE = 26;
    
    // Bowling frame offsets
    private static final int FRAME_STATE_OFFSET = 0;
    private static final int FRAME_POSITION_OFFSET = 1;
    private static final int FRAME_TARGET_OFFSET = 2;
    private static final int FRAME_POCKET_OFFSET = 3;
    private static final int FRAME_SCORE_OFFSET = 4;
    private static final int FRAME_BALLID_OFFSET = 6;
    private static final int FRAME_PINMASK0_OFFSET = 10;
    private static final int FRAME_PINMASK1_OFFSET = 12;
    /**
     * Each frame occupies 14 bytes, and readGameRecord advances by this amount from one frame to
     * the next.
     */
    private static final int PALM_FRAME_SIZE = 14;
    
    // Bowling game offsets
    private static final int GAME_ALLEYID_OFFSET = 0;
    private static final int GAME_EVENTID_OFFSET = 4;
    private static final int GAME_TIMESTAMP_OFFSET = 8;	//4 bytes
    private static final int GAME_LANENUMBER_OFFSET = 12;
    private static final int GAME_NUMBER_OFFSET = 13;
    private static final int GAME_FRAMENUMBER_OFFSET = 14;
    private static final int GAME_COMPLETE_OFFSET = 15;
    private static final int GAME_SCORE_OFFSET = 16;		//2 bytes
    private static final int GAME_FRAMES_OFFSET = 18;		//13 bowling frames
    private static final int GAME_PATTERNID_OFFSET = 200;	//14 bytes x 13 frames
    /**
     * The 13 frames start at 18 and end at 18 + 13 × 14 = 200, where the 4-byte pattern ID runs to
     * 204.
     */
    private static final int PALM_GAME_SIZE = 204;
    
    // Game note offsets
    private static final int NOTE_RECORDID_OFFSET = 0;
    private static final int NOTE_NUMBER_OFFSET = 4;		//2 bytes
    private static final int NOTE_TEXT_OFFSET = 6;
    private static final int NOTE_TEXT_SIZE = 58;
    /**
     * The ID and number take 6 bytes and the text 58, giving 64.
     */
    private static final int PALM_NOTE_SIZE = 64;
    
    /**
     * Returns the bytes up to the first zero within len, or all len bytes if there is none,
     * decoded with the platform default charset. For example, a 24-byte name holding three letters
     * followed by zeros yields a 3-character string.
     */
    private static String bufferString(byte buffer[], int offset, int len)
    {
    	// Find the end of the string
    	for (int ii = 0; ii < len; ii++)
    	{
			if (buffer[offset + ii] == 0)
			{
				// Shrinking len to the terminator's position ends both the search and the string
				// there.
				len = ii;
				break;
			}
    	}

    	return new String(buffer, offset, len);
    }
    
    /**
     * Reads size bytes as an unsigned big-endian number, most significant byte first, so bytes
     * 0x01 0x2C give 1 × 256 + 44 = 300. With size 4 and a first byte of 0x80 or more, the int
     * arithmetic wraps, and the result is the signed 32-bit value.
     */
    private static int bufferInteger(byte buffer[], int offset, int size)
    {
		int retval = 0;
		int temp;
		
		for (int ii = offset; ii < offset + size; ii++)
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
     * This is the same big-endian decoding as bufferInteger but in a long, so a 4-byte value of
     * 0xFFFFFFFF stays positive at 4294967295.
     */
    private static long bufferLong(byte buffer[], int offset, int size)
    {
		long retval = 0;
		int temp;
		
		for (int ii = offset; ii < offset + size; ii++)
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
    private static Timestamp bufferTimestamp(byte buffer[], int offset)
    {
    	return new Timestamp(bufferLong(buffer, offset, 4));
    }

	public PalmFile(int recordType)
	{
		super(recordType);
		oldStyleName = true;
	}
    
    /**
     * Seeking to 0 first means the header is read from the start wherever the stream was left.
     * Returns isOpen, which is true after the header and every entry were read, or false after any
     * exception, with errorText holding its text. When the creator does not match, nothing is set
     * and the existing isOpen is returned.
     */
    protected boolean readHeader()
    {
		byte hdrBuffer[] = new byte[PALM_HEADER_SIZE];
		byte entryBuffer[] = new byte[PALM_RECORD_ENTRY_SIZE];
		int ii;
		
	    try
	    {
	    	fileStream.seek(0);
	    	// readFully throws if the file is shorter than the 78-byte header, which lands in the
	    	// catch below.
	    	fileStream.readFully(hdrBuffer, 0, PALM_HEADER_SIZE);
	    	
	    	// Check the database creator
	    	if (bufferString(hdrBuffer, HDR_CREATOR_OFFSET, 4).equals("WLRD"))
	    	{
	    		// This is a valid file
	    		isOpen = true;	// Temporary for the reads below
	    		
	    		// Get the database name
	    		name = bufferString(hdrBuffer, HDR_NAME_OFFSET, HDR_NAME_SIZE);
	    		
	    		// Initialize the record entries
	    		recordCount = bufferInteger(hdrBuffer, HDR_RECORDCOUNT_OFFSET, 2);
	    		entries = new BaseFile.RecordEntry[recordCount];

	    		for (ii = 0; ii < recordCount; ii++)
	    		{
	    			// The stream sits right after the header, so successive readFully calls walk
	    			// the 8-byte entries in order without seeking.
	    			fileStream.readFully(entryBuffer);
	    			// The record slot starts null and is filled only when the matching readXRecord
	    			// method reads this index.
	    			entries[ii] = new BaseFile.RecordEntry(bufferLong(entryBuffer,
	    					ENTRY_OFFSET_OFFSET, 4), bufferInteger(entryBuffer,
	    					ENTRY_UNIQUEID_OFFSET, 3), null);
	    		}
	    	}
	    }
	    catch (Exception e)
	    {
		    // This is also reached when the header's record count exceeds the entries present in
		    // the file, since readFully then throws.
		    errorText = e.toString();	// Save the error text
		    isOpen = false;
	    }
		
		return (isOpen);	// True if it initialized successfully
    }
    
    protected Bowler readBowlerRecord(int index)
    {
    	Bowler retval = null;
    	
    	// readRecord fills the shared recordBuffer for this index. On false, this method returns
    	// null and leaves entries[index] untouched.
    	if (readRecord(index, recordBuffer, PALM_BOWLER_SIZE))
    	{
    		retval = (Bowler)createRecord();
    		// Caching the object in entries[index].record is what findNote later scans.
    		entries[index].record = retval;
    		retval.recordID = entries[index].id;
    		
    		retval.name = bufferString(recordBuffer, RECORD_NAME_OFFSET, RECORD_NAME_SIZE);
    		// Any nonzero byte counts as left-handed.
    		retval.leftHanded = (recordBuffer[BOWLER_LEFTHAND_OFFSET] != 0);
    	}
    	
    	return (retval);
    }
    
    protected BowlingAlley readAlleyRecord(int index)
    {
    	BowlingAlley retval = null;
    	
    	if (readRecord(index, recordBuffer, PALM_ALLEY_SIZE))
    	{
    		retval = (BowlingAlley)createRecord();
    		entries[index].record = retval;
    		retval.recordID = entries[index].id;
    		
    		retval.name = bufferString(recordBuffer, RECORD_NAME_OFFSET, RECORD_NAME_SIZE);
    		retval.laneCount = bufferInteger(recordBuffer, ALLEY_LANECOUNT_OFFSET, 1);
    		retval.laneType = bufferInteger(recordBuffer, ALLEY_LANETYPE_OFFSET, 1);
    		// The phone number is a 14-byte field that stops at its first zero byte, which takes
    		// the record to its 44-byte size when it is filled.
    		retval.phoneNumber = bufferString(recordBuffer, ALLEY_PHONE_OFFSET, 14);
    	}
    	
    	return (retval);
    }
    
    protected OilPattern readPatternRecord(int index)
    {
    	OilPattern retval = null;
    	
    	if (readRecord(index, recordBuffer, PALM_PATTERN_SIZE))
    	{
    		retval = (OilPattern)createRecord();
    		entries[index].record = retval;
    		retval.recordID = entries[index].id;

    		retval.name = bufferString(recordBuffer, RECORD_NAME_OFFSET, RECORD_NAME_SIZE);
    		// The length is one unsigned byte, so it ranges from 0 to 255.
    		retval.length = bufferInteger(recordBuffer, PATTERN_LENGTH_OFFSET, 1);
    	}
    	
    	return (retval);
    }
    
    protected BowlingEvent readEventRecord(int index)
    {
    	BowlingEvent retval = null;
    	
    	if (readRecord(index, recordBuffer, PALM_EVENT_SIZE))
    	{
    		retval = (BowlingEvent)createRecord();
    		entries[index].record = retval;
    		retval.recordID = entries[index].id;

    		retval.name = bufferString(recordBuffer, RECORD_NAME_OFFSET, RECORD_NAME_SIZE);
    		retval.gameCount = bufferInteger(recordBuffer, EVENT_GAMECOUNT_OFFSET, 1);
    		retval.alleyID = bufferInteger(recordBuffer, EVENT_ALLEYID_OFFSET, 4);
    		retval.moveType = bufferInteger(recordBuffer, EVENT_MOVETYPE_OFFSET, 1);
    		retval.patternID = bufferInteger(recordBuffer, EVENT_PATTERNID_OFFSET, 4);
    		
    		// Add the current bowler to the new event's roster
    		retval.addBowlerToRoster(ownerRecordID);
    	}
    	
    	return (retval);
    }
    
    protected BowlingBall readBallRecord(int index)
    {
    	BowlingBall retval = null;
    	
    	if (readRecord(index, recordBuffer, PALM_BALL_SIZE))
    	{
    		retval = (BowlingBall)createRecord();
    		entries[index].record = retval;
    		retval.recordID = entries[index].id;

    		retval.name = bufferString(recordBuffer, RECORD_NAME_OFFSET, RECORD_NAME_SIZE);
    		retval.surfaceType = bufferInteger(recordBuffer, BALL_SURFACE_OFFSET, 1);
    		// The purchase time fills bytes 26 to 29, the last 4 bytes of the 30-byte ball record.
    		retval.datePurchased = bufferTimestamp(recordBuffer, BALL_PURCHASED_OFFSET);
    	}
    	
    	return (retval);
    }
    
    protected BowlingGame readGameRecord(int index)
    {
    	BowlingGame retval = null;
    	int ii;
    	// offset begins at the first frame and moves 14 bytes per frame in the loop below.
    	int offset = GAME_FRAMES_OFFSET;
    	int temp;
    	
    	if (readRecord(index, recordBuffer, PALM_GAME_SIZE))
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
    		
    		// The game holds exactly 13 frames, so retval.frames must already hold at least 13
    		// frame objects when createRecord returns.
    		for (ii = 0; ii < 13; ii++)
    		{
    			retval.frames[ii].state = bufferInteger(recordBuffer, offset +
    					FRAME_STATE_OFFSET, 1);
    			
    			temp = bufferInteger(recordBuffer, offset + FRAME_POSITION_OFFSET, 1);
    			// Stored positions skip zero. Raw 0 to 4 map to -5 to -1, and raw 5 and up map to
    			// 1 and up, so raw 4 gives -1 and raw 5 gives 1.
    			if (temp < 5)
    				retval.frames[ii].position = temp - 5;
    			else
    				retval.frames[ii].position = temp - 4;
    			
    			// Stored zero-based
    			retval.frames[ii].target = bufferInteger(recordBuffer, offset +
    					FRAME_TARGET_OFFSET, 1) + 1;
    			
    			// Any nonzero byte marks a pocket hit.
    			retval.frames[ii].pocket = (recordBuffer[offset +
    					FRAME_POCKET_OFFSET] != 0);
    			
    			retval.frames[ii].score = bufferInteger(recordBuffer, offset +
    					FRAME_SCORE_OFFSET, 2);
    			retval.frames[ii].ballID = bufferInteger(recordBuffer, offset +
    					FRAME_BALLID_OFFSET, 4);
    			
    			// Pinmask has to be mangled in the special pocket bits
    			retval.frames[ii].pinMask[0] = BowlingFrame.updateMaskBits(bufferInteger(
    					recordBuffer, offset + FRAME_PINMASK0_OFFSET, 2));
    			// Only the first mask goes through updateMaskBits; the second is kept as stored.
    			retval.frames[ii].pinMask[1] = bufferInteger(recordBuffer, offset +
    					FRAME_PINMASK1_OFFSET, 2);
    			
    			// This call comes after every field of the frame is set, so it sees the decoded
    			// values.
    			retval.frames[ii].loadComplete();
    			offset += PALM_FRAME_SIZE;
    		}

    		retval.patternID = bufferInteger(recordBuffer, GAME_PATTERNID_OFFSET, 4);
    	}
    	
    	return (retval);
    }
    
    protected Note readNoteRecord(int index)
    {
    	Note retval = null;
    	
    	if (readRecord(index, recordBuffer, PALM_NOTE_SIZE))
    	{
    		retval = (Note)createRecord();
    		entries[index].record = retval;

    		// A note refers to its owner by ID and a note number, and findNote matches on both.
    		retval.noteRecordID = bufferInteger(recordBuffer, NOTE_RECORDID_OFFSET, 4);
    		retval.noteNumber = bufferInteger(recordBuffer, NOTE_NUMBER_OFFSET, 2);
    		retval.noteText = bufferString(recordBuffer, NOTE_TEXT_OFFSET, NOTE_TEXT_SIZE);
    	}
    	
    	return (retval);
    }

    /**
     * Scans all recordCount entries and returns the text of the first note whose owner ID and
     * number both match, or the empty string when none does. It reads the objects cached in
     * entries[ii].record, so each record must have been loaded by readNoteRecord before the call.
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
