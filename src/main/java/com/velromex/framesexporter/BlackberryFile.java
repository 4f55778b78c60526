/*
 * Reads fixed-layout binary records of one type from a data file and turns them into record
 * objects. The constructor picks the data size for the file's type and adds the 8-byte header.
 * readHeader walks the file in steps of that total size to build the entries table of data
 * positions and IDs that every read method indexes into. Each read...Record method loads one
 * entry's bytes into the shared recordBuffer and decodes fields at fixed offsets with the
 * big-endian getBuffer helpers. It then stores the new object back in its entry and returns it, or
 * returns null when the read fails.
 */
package com.velromex.framesexporter;

public class BlackberryFile extends BaseFile
{
	//
	// Constants -----------------------------------------------------------------
	//
	
	private static final int BOOLEAN_SIZE = 1;
	/**
	 * Field widths in bytes; each offset below is the previous offset plus the width of the field
	 * stored there.
	 */
	private static final int BYTE_SIZE = 1;
	private static final int CHAR_SIZE = 1;		// 8-bit character
	private static final int SHORT_SIZE = 2;
	private static final int INTEGER_SIZE = 4;
	private static final int LONG_SIZE = 8;

	/**
	 * Fixed byte widths of the text fields; when getBufferString reads a field, the text ends at
	 * its first zero byte.
	 */
	public static final int MAX_NAME_LENGTH = 30;
	public static final int MAX_PHONE_LENGTH = 14;
	public static final int MAX_NOTE_LENGTH = 60;
	public static final int MAX_FRAME_NOTE_LENGTH = 30;
	
	// Record structure
	private static final int RECORD_SIZE_OFFSET = 0;
	private static final int RECORD_ID_OFFSET = RECORD_SIZE_OFFSET + INTEGER_SIZE;
	/**
	 * Every record on disk begins with this header, a 4-byte data size then a 4-byte record ID,
	 * and the type's data bytes follow it.
	 */
	private static final int RECORD_HEADER_SIZE = RECORD_ID_OFFSET + INTEGER_SIZE;	// 8 bytes
	
	// Alley record
	private static final int ALLEY_NAME_OFFSET = 0;
	private static final int ALLEY_NAME_BYTES = MAX_NAME_LENGTH;								// 30 bytes
	private static final int ALLEY_LANE_COUNT_OFFSET = ALLEY_NAME_OFFSET + ALLEY_NAME_BYTES;	// 30
	private static final int ALLEY_LANE_TYPE_OFFSET = ALLEY_LANE_COUNT_OFFSET + BYTE_SIZE;		// 31
	private static final int ALLEY_PHONE_NUMBER_OFFSET = ALLEY_LANE_TYPE_OFFSET + BYTE_SIZE;	// 32
	private static final int ALLEY_PHONE_NUMBER_BYTES = MAX_PHONE_LENGTH;						// 14 bytes
	private static final int ALLEY_NOTE_OFFSET = ALLEY_PHONE_NUMBER_OFFSET + ALLEY_PHONE_NUMBER_BYTES;	// 46
	private static final int ALLEY_NOTE_BYTES = MAX_NOTE_LENGTH;	// + 60 bytes
	/**
	 * With the header, each alley record takes 114 bytes in the file.
	 */
	private static final int ALLEY_RECORD_SIZE = ALLEY_NOTE_OFFSET + ALLEY_NOTE_BYTES;			// 106 bytes
	
	// Ball record
	private static final int BALL_NAME_OFFSET = 0;
	private static final int BALL_NAME_BYTES = MAX_NAME_LENGTH;								// 30 bytes
	private static final int BALL_SURFACE_TYPE_OFFSET = BALL_NAME_OFFSET + BALL_NAME_BYTES;	// 30
	private static final int BALL_DATE_PURCHASED_OFFSET = BALL_SURFACE_TYPE_OFFSET + BYTE_SIZE;	// 31
	private static final int BALL_NOTE_OFFSET = BALL_DATE_PURCHASED_OFFSET + LONG_SIZE;			// 39
	private static final int BALL_NOTE_BYTES = MAX_NOTE_LENGTH;					// + 60 bytes
	
	private static final int BALL_RECORD_SIZE = BALL_NOTE_OFFSET + BALL_NOTE_BYTES;		// 99 bytes

	// Bowler record
	private static final int BOWLER_NAME_OFFSET = 0;
	private static final int BOWLER_NAME_BYTES = MAX_NAME_LENGTH;								// 30 bytes
	/**
	 * Offset 30; the one-byte left-hand flag puts the note at 31, so the record is 30 + 1 + 60 =
	 * 91 bytes.
	 */
	private static final int BOWLER_LEFT_HAND_OFFSET = BOWLER_NAME_OFFSET + BOWLER_NAME_BYTES;
	private static final int BOWLER_NOTE_OFFSET = BOWLER_LEFT_HAND_OFFSET + BOOLEAN_SIZE;
	private static final int BOWLER_NOTE_BYTES = MAX_NOTE_LENGTH;				// + 60 bytes
	
	private static final int BOWLER_RECORD_SIZE = BOWLER_NOTE_OFFSET + BOWLER_NOTE_BYTES;		// 91 bytes
	
	// Event record
	private static final int EVENT_NAME_OFFSET = 0;
	private static final int EVENT_NAME_BYTES = MAX_NAME_LENGTH;								// 30 bytes
	private static final int EVENT_ALLEY_ID_OFFSET = EVENT_NAME_OFFSET + EVENT_NAME_BYTES;		// 30
	private static final int EVENT_PATTERN_ID_OFFSET = EVENT_ALLEY_ID_OFFSET + INTEGER_SIZE;	// 34
	private static final int EVENT_BOWLER_LIST_OFFSET = EVENT_PATTERN_ID_OFFSET + INTEGER_SIZE;	// 38	
	/**
	 * The list is skipped on read, so it matters here only through its 64 bytes shifting the later
	 * offsets.
	 */
	private static final int EVENT_BOWLER_LIST_SIZE = BowlingEvent.BOWLER_LIST_SIZE;
	private static final int EVENT_BOWLER_LIST_BYTES = EVENT_BOWLER_LIST_SIZE * INTEGER_SIZE;	// 64
	private static final int EVENT_GAME_COUNT_OFFSET = EVENT_BOWLER_LIST_OFFSET + EVENT_BOWLER_LIST_BYTES;	// 102
	private static final int EVENT_MOVE_TYPE_OFFSET = EVENT_GAME_COUNT_OFFSET + BYTE_SIZE;			// 103
	private static final int EVENT_SCORING_TYPE_OFFSET = EVENT_MOVE_TYPE_OFFSET + BYTE_SIZE;		// 104
	private static final int EVENT_NOTE_OFFSET = EVENT_SCORING_TYPE_OFFSET + BYTE_SIZE;			// 105
	private static final int EVENT_NOTE_BYTES = MAX_NOTE_LENGTH;			// + 60 bytes
	
	private static final int EVENT_RECORD_SIZE = EVENT_NOTE_OFFSET + EVENT_NOTE_BYTES;			// 165 bytes

	// Frame structure
	private static final int FRAME_STATE_OFFSET = 0;
	/**
	 * Frame offsets count from the start of one frame inside a game record, not from the start of
	 * the record.
	 */
	private static final int FRAME_POSITION_OFFSET = FRAME_STATE_OFFSET + BYTE_SIZE;	// 1
	private static final int FRAME_TARGET_OFFSET = FRAME_POSITION_OFFSET + BYTE_SIZE;	// 2
	private static final int FRAME_DISTANCE_OFFSET = FRAME_TARGET_OFFSET + BYTE_SIZE;	// 3
	private static final int FRAME_POCKET_OFFSET = FRAME_DISTANCE_OFFSET + BYTE_SIZE;	// 4
	private static final int FRAME_SCORE_OFFSET = FRAME_POCKET_OFFSET + BOOLEAN_SIZE;	// 5
	private static final int FRAME_BALL_ID_OFFSET = FRAME_SCORE_OFFSET + SHORT_SIZE;	// 7
	private static final int FRAME_PINMASK1_OFFSET = FRAME_BALL_ID_OFFSET + INTEGER_SIZE;	// 11
	private static final int FRAME_PINMASK2_OFFSET = FRAME_PINMASK1_OFFSET + SHORT_SIZE;	// 13
	private static final int FRAME_BOWLER_ID_OFFSET = FRAME_PINMASK2_OFFSET + SHORT_SIZE;	// 15
	private static final int FRAME_NOTE_OFFSET = FRAME_BOWLER_ID_OFFSET + INTEGER_SIZE;	// 19
	private static final int FRAME_NOTE_BYTES = MAX_FRAME_NOTE_LENGTH;
	
	/**
	 * 19 + 30 note bytes = 49; readGameRecord steps from frame to frame by this size.
	 */
	public static final int FRAME_SIZE = FRAME_NOTE_OFFSET + FRAME_NOTE_BYTES;			// 49 bytes
	
	// Game record
	private static final int GAME_TIMESTAMP_OFFSET = 0;
	private static final int GAME_NUMBER_OFFSET = GAME_TIMESTAMP_OFFSET + LONG_SIZE;	// 8
	private static final int GAME_STATE_OFFSET = GAME_NUMBER_OFFSET + BYTE_SIZE;	// 9
	private static final int GAME_FRAME_NUMBER_OFFSET = GAME_STATE_OFFSET + BYTE_SIZE;	// 10
	private static final int GAME_LANE_NUMBER_OFFSET = GAME_FRAME_NUMBER_OFFSET + BYTE_SIZE;	// 11
	private static final int GAME_WON_OFFSET = GAME_LANE_NUMBER_OFFSET + BYTE_SIZE;	// 12
	private static final int GAME_SCORE_OFFSET = GAME_WON_OFFSET + BYTE_SIZE;	// 13
	private static final int GAME_ALLEY_ID_OFFSET = GAME_SCORE_OFFSET + SHORT_SIZE;	// 15
	private static final int GAME_EVENT_ID_OFFSET = GAME_ALLEY_ID_OFFSET + INTEGER_SIZE;	// 19
	private static final int GAME_PATTERN_ID_OFFSET = GAME_EVENT_ID_OFFSET + INTEGER_SIZE; // 23
	
	private static final int GAME_FRAME_ARRAY_OFFSET = GAME_PATTERN_ID_OFFSET + INTEGER_SIZE;		// 27
	/**
	 * Room for 12 frames of 49 bytes, 588 bytes in all, which are read into frames 1 to 12.
	 */
	private static final int GAME_FRAME_ARRAY_BYTES = 12 * FRAME_SIZE;
	
	/**
	 * 27 + 588 = 615 data bytes, or 623 with the header.
	 */
	public static final int GAME_RECORD_SIZE = GAME_FRAME_ARRAY_OFFSET + GAME_FRAME_ARRAY_BYTES;	// 615 bytes

	// Pattern record
	private static final int PATTERN_NAME_OFFSET = 0;
	private static final int PATTERN_NAME_BYTES = MAX_NAME_LENGTH;	// + 30 bytes
	private static final int PATTERN_LENGTH_OFFSET = PATTERN_NAME_OFFSET + PATTERN_NAME_BYTES;	// 30
	private static final int PATTERN_NOTE_OFFSET = PATTERN_LENGTH_OFFSET + BYTE_SIZE;	// 31
	private static final int PATTERN_NOTE_BYTES = MAX_NOTE_LENGTH;	// + 60 bytes
	
	private static final int PATTERN_RECORD_SIZE = PATTERN_NOTE_OFFSET + PATTERN_NOTE_BYTES;	// 91 bytes

	
	//
	// Static methods ------------------------------------------------------------
	//

    /** Extract string data from byte stream. **/
	private static String getBufferString(byte[] data, int offset, int length)
	{
		// Cut the length at the first zero byte; if no byte is zero the whole field is used, e.g.
		// a 30-byte name with no zero gives 30 characters.
		for (int i=0; i<length; i++) {
			if (data[offset + i] == 0) {
				length = i;
				break;
			}
		}
		
		try {
			// ISO-8859-1 maps each byte to exactly one character, so the string has as many
			// characters as bytes kept; any exception here yields null instead of being thrown.
			return new String(data, offset, length, "ISO-8859-1");
		} catch (Exception e) {
			return null;
		}
	}

	/** Extract boolean data from byte stream. **/
	private static boolean getBufferBoolean(byte[] data, int offset)
		{ return (data[offset] != 0); }
	
	/** Extract byte data from byte stream. **/
	private static int getBufferByte(byte[] data, int offset)
	{ 
		// Masking with 0xFF gives 0 to 255 instead of a negative value for bytes above 0x7F, e.g.
		// 0xC8 reads as 200.
		return (data[offset] & 0xFF);
	}

	/** Extract short data from byte stream. **/
    private static int getBufferShort(byte[] data, int offset)
    {
        // High byte is sign-extended
        return ((short)((data[offset] & 0xFF) << 8) +
                 (data[offset + 1] & 0xFF));
    }

	/** Extract integer data from byte stream. **/
    private static int getBufferInteger(byte[] data, int offset)
    {
        // Big-endian: each step shifts the value left one byte and adds the next, e.g. 00 00 01 02
        // gives 258; a first byte of 0x80 or more wraps to a negative int.
        int value = 0;
        
        for (int i=0; i<INTEGER_SIZE; i++) {
        	value = (value << 8) + (data[offset + i] & 0xFF);
        }
        
        return value;
    }

	/** Extract long data from byte stream. **/
    private static long getBufferLong(byte[] data, int offset)
    {
        // Same big-endian build as getBufferInteger but over 8 bytes, so the first byte is the
        // most significant.
        long value = 0;
        
        for (int i=0; i<LONG_SIZE; i++) {
        	value = (value << 8) + (data[offset + i] & 0xFF);
        }
        
        return value;
    }

	/**
	 * Maps a record type to its data size without the header; a type not listed leaves 0.
	 */
	private static int recordSizeByType(int type)
	{
		int size = 0;
		
		switch (type) {
		case ALLEY_TYPE:
			size = ALLEY_RECORD_SIZE;
			break;
		case BOWLER_TYPE:
			size = BOWLER_RECORD_SIZE;
			break;
		case BALL_TYPE:
			size = BALL_RECORD_SIZE;
			break;
		case EVENT_TYPE:
			size = EVENT_RECORD_SIZE;
			break;
		case GAME_TYPE:
			size = GAME_RECORD_SIZE;
			break;
		case PATTERN_TYPE:
			size = PATTERN_RECORD_SIZE;
			break;
		}
		
		return size;
	}
	//
	// Members -------------------------------------------------------------------
	//
	
	private int recordSize;			// Actual data size: excluding record header
	private int totalRecordSize;	// Total bytes per record: including record header
	

	//
	// Constructor ---------------------------------------------------------------
	//
	
	public BlackberryFile(int type)
	{
		super(type);
		
		// The size depends only on the type, so it is fixed for the life of the object; the total
		// adds the 8-byte header, e.g. 615 + 8 = 623 for games.
		recordSize = recordSizeByType(type);
		totalRecordSize = recordSize + RECORD_HEADER_SIZE;
	}
	
	//
	// Overrides -----------------------------------------------------------------
	//
	
    //
    // Read record headers from data file.
    //
    protected boolean readHeader() {
    	try {
	        // The size field of the first record identifies the file: if it differs from this
	        // type's data size, nothing is read and isOpen is returned as it was.
	        fileStream.seek(0);
	        if (fileStream.readInt() != recordSize)
	            return isOpen;
	        
	        long filePosition = 0;
	        
	        isOpen = true;
	        
	        // Number of records
	        recordCount = (int)(fileStream.length() / totalRecordSize);
	        // Sized for the most records the length allows; the loop may stop early, so only the
	        // first recordCount slots are filled.
	        RecordEntry[] tempEntries = new RecordEntry[recordCount];
	        
	        for (int i=0; isOpen && i<recordCount; i++) {
		        fileStream.seek(filePosition);
		        // Only the 8-byte header is read here; the data bytes are left for the
		        // read...Record methods.
		        fileStream.readFully(recordBuffer, 0, RECORD_HEADER_SIZE);
		        // A record whose size field disagrees ends the scan, and the records before it are
		        // kept.
		        if (getBufferInteger(recordBuffer, RECORD_SIZE_OFFSET) != recordSize) {
		        	recordCount = i;
		        	break;
		        }
	    
		        // The entry keeps the position of the data just past the header and the ID taken
		        // from the header; its record stays null until a read method fills it.
		        tempEntries[i] = new RecordEntry (
		        		filePosition + RECORD_HEADER_SIZE,
		        		getBufferInteger(recordBuffer, RECORD_ID_OFFSET), null);
	
		        // Records are packed back to back, so the next header lies one totalRecordSize
		        // further on.
		        filePosition += totalRecordSize;
	        }
	        
	        // Copy to entries array
	        entries = new RecordEntry[recordCount];
	        // Copying trims the table to the records that passed the size check.
	        System.arraycopy(tempEntries, 0, entries, 0, recordCount);
    	} catch (Exception e) {
    		// Any exception keeps its text in errorText and leaves the file marked not open.
    		errorText = e.toString();
    		isOpen = false;
    	}
    	
        return isOpen;
    }

    //
    // Read Bowler record at specified index and create object for it. Return the object if successful.
    //
    protected Bowler readBowlerRecord(int index) {
    	Bowler bowler = null;
    	
        // Fields are decoded only when readRecord reports success; otherwise null is returned.
        if (readRecord(index, recordBuffer, recordSize)) {
        	bowler = (Bowler)createRecord();
        	
            // Storing the object in its entry links it to the table built by readHeader; the ID
            // comes from the record header, not from the data bytes.
            entries[index].record = bowler;
            bowler.recordID = entries[index].id;
            
            bowler.name = getBufferString(recordBuffer, BOWLER_NAME_OFFSET, BOWLER_NAME_BYTES);
            bowler.leftHanded = getBufferBoolean(recordBuffer, BOWLER_LEFT_HAND_OFFSET);
            bowler.note = getBufferString(recordBuffer, BOWLER_NOTE_OFFSET, BOWLER_NOTE_BYTES);
        }
        
        return bowler;
    }

    //
    // Read Alley record at specified index and create object for it. Return the object if successful.
    //
    protected BowlingAlley readAlleyRecord(int index) {
    	BowlingAlley alley = null;
    	
        if (readRecord(index, recordBuffer, recordSize)) {
        	alley = (BowlingAlley)createRecord();
        	
            entries[index].record = alley;
            alley.recordID = entries[index].id;
            
            alley.name = getBufferString(recordBuffer, ALLEY_NAME_OFFSET, ALLEY_NAME_BYTES);
            // Lane count and lane type are unsigned single bytes, 0 to 255.
            alley.laneCount = getBufferByte(recordBuffer, ALLEY_LANE_COUNT_OFFSET);
            alley.laneType = getBufferByte(recordBuffer, ALLEY_LANE_TYPE_OFFSET);
            alley.phoneNumber = getBufferString(recordBuffer, ALLEY_PHONE_NUMBER_OFFSET, ALLEY_PHONE_NUMBER_BYTES);
            alley.note = getBufferString(recordBuffer, ALLEY_NOTE_OFFSET, ALLEY_NOTE_BYTES);
        }

        return alley;
    }

    //
    // Read Pattern record at specified index, create object for it and return it.
    //
    protected OilPattern readPatternRecord(int index) {
    	OilPattern pattern = null;
    	
        if (readRecord(index, recordBuffer, recordSize)) {
        	pattern = (OilPattern)createRecord();
        	
            entries[index].record = pattern;
            pattern.recordID = entries[index].id;
            
            pattern.name = getBufferString(recordBuffer, PATTERN_NAME_OFFSET, PATTERN_NAME_BYTES);
            // Pattern length is one unsigned byte, 0 to 255.
            pattern.length = getBufferByte(recordBuffer, PATTERN_LENGTH_OFFSET);
            pattern.note = getBufferString(recordBuffer, PATTERN_NOTE_OFFSET, PATTERN_NOTE_BYTES);		            
        }

        return pattern;
    }

    //
    // Read Event record at specified index and create object for it. Return the object if successful.
    //
    protected BowlingEvent readEventRecord(int index) {
    	BowlingEvent event = null;
    	
        if (readRecord(index, recordBuffer, recordSize)) {
        	event = (BowlingEvent)createRecord();
        	
            entries[index].record = event;
            event.recordID = entries[index].id;

            // Fields are read at fixed offsets, so the order of these assignments does not matter.
            event.name = getBufferString(recordBuffer, EVENT_NAME_OFFSET, EVENT_NAME_BYTES);
            event.gameCount = getBufferByte(recordBuffer, EVENT_GAME_COUNT_OFFSET);
            event.alleyID = getBufferInteger(recordBuffer, EVENT_ALLEY_ID_OFFSET);
            event.moveType = getBufferByte(recordBuffer, EVENT_MOVE_TYPE_OFFSET);
            event.patternID = getBufferInteger(recordBuffer, EVENT_PATTERN_ID_OFFSET);
            event.note = getBufferString(recordBuffer, EVENT_NOTE_OFFSET, EVENT_NOTE_BYTES);
            
            // Bowler IDs are not read.        
        }

        return event;
    }
    
    //
    // Read Ball record at specified index and create object for it. Return the object if successful.
    //
    protected BowlingBall readBallRecord(int index) {
    	BowlingBall ball = null;
    	
        if (readRecord(index, recordBuffer, recordSize)) {
        	ball = (BowlingBall)createRecord();
        	
            entries[index].record = ball;
            ball.recordID = entries[index].id;
            
            ball.name = getBufferString(recordBuffer, BALL_NAME_OFFSET, BALL_NAME_BYTES);
            ball.surfaceType = getBufferByte(recordBuffer, BALL_SURFACE_TYPE_OFFSET);
            // The purchase date is the 8-byte big-endian value at offset 31, passed to Timestamp
            // as a long.
            ball.datePurchased = new Timestamp(getBufferLong(recordBuffer, BALL_DATE_PURCHASED_OFFSET));            	
            ball.note = getBufferString(recordBuffer, BALL_NOTE_OFFSET, BALL_NOTE_BYTES);
        }

        return ball;
    }
    
    // 
    // Read Game record at specified index, create object for it and return it.
    //
    protected BowlingGame readGameRecord(int index) {
    	BowlingGame game = null;
    	
        if (readRecord(index, recordBuffer, recordSize)) {
        	game = (BowlingGame)createRecord();
        	
            entries[index].record = game;
            game.recordID = entries[index].id;
            
            // The game timestamp is the first 8 bytes of the record, read big-endian as a long.
            game.timestamp = new Timestamp(getBufferLong(recordBuffer, GAME_TIMESTAMP_OFFSET));
            game.number = getBufferByte(recordBuffer, GAME_NUMBER_OFFSET);
            game.frameNumber = getBufferByte(recordBuffer, GAME_FRAME_NUMBER_OFFSET);
            game.laneNumber = getBufferByte(recordBuffer, GAME_LANE_NUMBER_OFFSET);
            // Score is a signed 2-byte value in the range -32768 to 32767.
            game.score = getBufferShort(recordBuffer, GAME_SCORE_OFFSET);
            game.alleyID = getBufferInteger(recordBuffer, GAME_ALLEY_ID_OFFSET);
            game.eventID = getBufferInteger(recordBuffer, GAME_EVENT_ID_OFFSET);
            game.patternID = getBufferInteger(recordBuffer, GAME_PATTERN_ID_OFFSET);
            
            // -------------------- Read frames for game --------------------
            int offset = GAME_FRAME_ARRAY_OFFSET;
            
            // Frames are filled at indexes 1 to 12 while offset moves 49 bytes per frame from 27,
            // so frame 1 starts at 27, frame 2 at 76 and frame 12 at 566.
            for (int frameIndex = 1; frameIndex < 12+1; frameIndex++, offset += FRAME_SIZE) {
                game.frames[frameIndex].state = getBufferByte(recordBuffer, offset + FRAME_STATE_OFFSET);
                
                // Stored position skips zero: values 0..5 become -6..-1, values from 6 become 1 and up.
        		int pos = getBufferByte(recordBuffer, offset + FRAME_POSITION_OFFSET);
        		// E.g. stored 3 gives -3 and stored 6 gives 1, so no frame gets position 0.
        		if (pos < 6)
        			game.frames[frameIndex].position = pos - 6;
        		else
        			game.frames[frameIndex].position = pos - 5;

        		game.frames[frameIndex].target = getBufferByte(recordBuffer, offset + FRAME_TARGET_OFFSET);
                game.frames[frameIndex].pocket = getBufferBoolean(recordBuffer, offset + FRAME_POCKET_OFFSET);
                game.frames[frameIndex].score = getBufferShort(recordBuffer, offset + FRAME_SCORE_OFFSET);
                game.frames[frameIndex].ballID = getBufferInteger(recordBuffer, offset + FRAME_BALL_ID_OFFSET);
                
                // Only the first pin mask is converted with updateMaskBits.
                game.frames[frameIndex].pinMask[0] = BowlingFrame.updateMaskBits (getBufferShort(recordBuffer, offset + FRAME_PINMASK1_OFFSET)); 
                game.frames[frameIndex].pinMask[1] = getBufferShort(recordBuffer, offset + FRAME_PINMASK2_OFFSET);
                game.frames[frameIndex].bowlerID = getBufferInteger(recordBuffer, offset + FRAME_BOWLER_ID_OFFSET);
                game.frames[frameIndex].note = getBufferString(recordBuffer, offset + FRAME_NOTE_OFFSET, FRAME_NOTE_BYTES);
                
                // Called last, after every field of the frame is set, so it sees the complete
                // frame.
                game.frames[frameIndex].loadComplete();
            }
        }

        return game;
    }

    //
    // Notes are not read from this format.
    //
    protected Note readNoteRecord(int index) {
    	return null;
    }
    
}
