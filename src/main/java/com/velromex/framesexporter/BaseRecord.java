package com.velromex.framesexporter;

import com.velromex.javase.TXmlElement;

public abstract class BaseRecord
{
	public BaseFile ownerFile;
	public int recordID;
	public String name = "";
	public String note = ""; //Not all records support this, but it makes a handy placeholder.
	public int recordIndex = -1;
	public int[] oldRecordIDs; //If this record was copied from other databases, these
	//hold their old IDs.
	public int[] oldOwnerIDs; //The database that owns each old ID.
	public int oldCount;
	//XML element names. Note these are singular, but the plural forms are formed by appending
	//"s".
	public static final String ALLEY = "alley";
	public static final String ALLEYS = ALLEY + 's';
	public static final String BALL = "ball";
	public static final String BALLS = BALL + 's';
	public static final String BOWLER = "bowler";
	public static final String BOWLERS = BOWLER + 's';
	public static final String DATE = "date";
	public static final String DISTANCE = "distance";
	public static final String EVENT = "event";
	public static final String EVENTS = EVENT + 's';
	public static final String FALSE = "false";
	public static final String FRAME = "frame";
	public static final String FRAMES = FRAME + 's';
	public static final String GAME = "game";
	public static final String GAMES = GAME + 's';
	public static final String GAME_COUNT = "gameCount";
	public static final String ID = "id";
	public static final String LANE = "lane";
	public static final String LANE_COUNT = LANE + "Count";
	public static final String LANE_TYPE = LANE + "Type";
	public static final String LEFT_HANDED = "leftHanded";
	public static final String LENGTH = "length";
	public static final String MOVE_TYPE = "moveType";
	public static final String NAME = "name";
	public static final String NOTE = "note";
	public static final String NUMBER = "number";
	public static final String PATTERN = "pattern";
	public static final String PATTERNS = PATTERN + 's';
	public static final String PHONE = "phone";
	public static final String PINS1 = "pins1";
	public static final String PINS2 = "pins2";
	public static final String POCKET = "pocket";
	public static final String POSITION = "position";
	public static final String ROSTER = "roster";
	public static final String SCORE = "score";
	public static final String SCORING_TYPE = "scoringType";
	public static final String SPACE = " ";
	public static final String STATE = "state";
	public static final String SURFACE = "surface";
	public static final String TARGET = "target";
	public static final String TIMESTAMP = "timestamp";
	public static final String TRUE = "true";
	public static final String WON = "won";

	public static String booleanString(boolean value)
	{
		return value ? TRUE : FALSE;
	}

	//Create a string representation of a record ID number.
	public static String recordIdString(int recordID)
	{
		String hexText = Integer.toHexString(recordID);

		while (hexText.length() < 8)
			hexText = '0' + hexText;
		return hexText.toUpperCase();
	}

	public BaseRecord(BaseFile owner)
	{
		ownerFile = owner;
	}

	public void reset()
	{
		recordID = 0;
		name = "";
		note = "";
		recordIndex = -1;
	}

	public String recordIdString()
	{
		return recordIdString(recordID);
	}

	public String toString()
	{
		return name;
	}

	public void exportToXml(TXmlElement destElement, BaseFile events, int ownerFileID, boolean adjustBoards)
	{
	}

	public void exportToXml(TXmlElement destElement)
	{
		exportToXml(destElement, null, 0, false);
	}

	public int importFromXml(TXmlElement sourceElement)
	{
		return 0;
	}

	//Verify that a record is consistent.
	public boolean isValid()
	{
		return name != null && name.length() > 0 && recordID != 0;
	}

	//See if we know the old ID for a record.
	public boolean findOldRecordID(int ownerID, int recordID)
	{
		for (int i = 0; i < oldCount; i++)
			if (oldOwnerIDs[i] == ownerID && oldRecordIDs[i] == recordID)
				return true;
		return false;
	}

	/**
	 * Both arrays are reallocated together so they keep the same length, and oldCount is clamped
	 * to the new size.
	 */
	private void resizeOldRecordIDs(int newCount)
	{
		int[] newArray;

		if (oldRecordIDs == null || oldRecordIDs.length != newCount)
		{
			oldCount = Math.min(newCount, oldCount);
			newArray = new int[newCount];
			if (oldRecordIDs != null)
				System.arraycopy(oldRecordIDs, 0, newArray, 0, oldCount);
			oldRecordIDs = newArray;
			newArray = new int[newCount];
			if (oldOwnerIDs != null)
				System.arraycopy(oldOwnerIDs, 0, newArray, 0, oldCount);
			oldOwnerIDs = newArray;
		}
	}

	//Add an old ID to the list, unless it's already there.
	public void addOldRecordID(int ownerID, int recordID)
	{
		if (recordID != 0 && !findOldRecordID(ownerID, recordID))
		{
			if (oldRecordIDs == null || oldCount >= oldRecordIDs.length)
				resizeOldRecordIDs(oldCount + 4);
			// oldOwnerIDs[i] and oldRecordIDs[i] form one pair, valid only for i below oldCount.
			oldOwnerIDs[oldCount] = ownerID;
			oldRecordIDs[oldCount] = recordID;
			oldCount++;
		}
	}

	//Convert a name to UPPER CASE letters, remove blanks, hyphens and underscores, create a
	//string object containing this version.
	public String canonicalName()
	{
		if (name == null)
			return null;

		int j = 0;
		char c;
		char[] newName = new char[name.length()];

		for (int i = 0; i < newName.length; i++)
		{
			c = name.charAt(i);
			if (c != ' ' && c != '-' && c != '_')
				newName[j++] = Character.toUpperCase(c);
		}
		return new String(newName, 0, j);
	}
}
