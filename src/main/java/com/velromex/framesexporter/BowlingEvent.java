/*
 * Holds a bowling event's alley and pattern IDs, game count, move and scoring types, and a roster
 * of up to 16 bowler IDs. It writes and reads them as attributes of an event XML element. Move and
 * scoring types are indexes into their name tables and appear in XML by name. The roster is a
 * fixed array where 0 marks an empty slot. getRosterString flattens it to a space-separated string
 * for export, and processRosterString rebuilds it through addBowlerToRoster on import.
 */
package com.velromex.framesexporter;

import com.velromex.javase.TXmlAttribute;
import com.velromex.javase.TXmlElement;

public class BowlingEvent extends BaseRecord
{
	public static final int BOWLER_LIST_SIZE = 16;

	public int alleyID;
	public int patternID;
	public int[] bowlerIDs = new int[BOWLER_LIST_SIZE];	/* Bowlers are nearest left-most if less than maximum. */
	public int gameCount;								/* Number of games (OR Series length) in the Event or Series */
	public int moveType;								/* Lane moves configuration */
	public int scoringType;								/* Scoring style i.e. league or tournament (match play) */

	public static final int LEAGUE_STYLE = 0;
	public static final int MATCH_STYLE = 1;
	public static final String SCORING_TYPES[] = {"League", "Match Play"};
	
	public static final int SAME_PAIR = 0;
	public static final int ONE_PAIR_RIGHT = 1;
	public static final int ONE_PAIR_LEFT = 2;
	public static final int CUSTOM = 3;
	public static final String[] MOVE_TYPES = {"Same pair", "One pair right", "One pair left", "Custom"};
	
	//
	// Constructor
	//
	public BowlingEvent(BaseFile file)
		{ super(file); }

	//
	// Bowler list operations
	//
	private void clearBowlers()
	{
		// 0 marks a free slot, so this empties the roster.
		for (int i=0; i<BOWLER_LIST_SIZE; i++)
			bowlerIDs[i] = 0;
	}
	
	public void addBowlerToRoster(int id)
	{
		try {
			// Scans from the left: an ID already present stops the scan, so it is never added
			// twice. Otherwise the ID takes the first 0 slot, and with all 16 slots full it is
			// dropped. Adding 0 changes nothing, because it matches the first empty slot.
			for (int i=0; i<BOWLER_LIST_SIZE; i++) {
				if (bowlerIDs[i] == id)
					break;
				if (bowlerIDs[i] == 0) {
					bowlerIDs[i] = id;
					break;
				}
			}
		} catch (Exception e) {
			// Ignore errors
		}
	}

	public void addBowlerToRoster(String idStr)
	{
		// Parses the text as base 16, e.g. "1A" gives 26; the parse sits outside the try, so a bad
		// number throws to the caller.
		addBowlerToRoster(Integer.valueOf(idStr, 16).intValue());
	}
	
	// Create event roster from string containing bowler IDs separated by spaces
	private void processRosterString (String idList)
	{
		int space;
		String idStr;

		clearBowlers();
		
		// E.g. "1A 2B " yields "1A" then "2B" inside the loop and leaves nothing; without a
		// trailing space, the last ID is added after the loop.
		if (idList.length() > 0) {
			while ((space = idList.indexOf(' ')) > 0) {
				idStr = idList.substring(0,space);
				idList = idList.substring(space+1);
				addBowlerToRoster(idStr);
			}
			
			if (idList.length() > 0)
				addBowlerToRoster(idList);
		}
	}
	
	// Create string containing IDs of bowlers in roster separated by spaces
	private String getRosterString()
	{
		String rosterStr = "";
		
		// Each nonzero ID is followed by a space, so a non-empty roster string ends in one and an
		// empty roster gives "".
		for (int i=0; i<BOWLER_LIST_SIZE; i++) {
			if (bowlerIDs[i] != 0)
				rosterStr += recordIdString(bowlerIDs[i]) + " ";
		}
		return rosterStr;
	}
	
	//
	// Overrides
	//
	public void reset()
	{
		super.reset();
		
		alleyID = 0;
		patternID = 0;
		gameCount = 0;
		moveType = 0;
		scoringType = 0;
		clearBowlers();
	}

	private void setScoringType(String scoringTypeString)
	{
		// Unmatched names leave scoringType as it was, 0 after reset; setMoveType does the same
		// for moveType.
		for (int i=0; i<SCORING_TYPES.length; i++) {
			if (scoringTypeString.equalsIgnoreCase(SCORING_TYPES[i])) {
				scoringType = i;
				break;
			}
		}
	}

    private void setMoveType(String moveTypeString)
    {
		for (int i=0; i<MOVE_TYPES.length; i++) {
			if (moveTypeString.equalsIgnoreCase(MOVE_TYPES[i])) {
				moveType = i;
				break;
			}
		}
    }
    
	public void exportToXml (TXmlElement root, BaseFile events, int ownerFileID, boolean adjustBoards)
	{
		TXmlElement eventElem = root.addChild("event");

		eventElem.addAttribute("id", recordIdString());
		eventElem.addAttribute("name", name);
		// Alley and pattern IDs are written with recordIdString and read back on import with
		// hexValue.
		eventElem.addAttribute("alley", recordIdString(alleyID));
		eventElem.addAttribute("pattern", recordIdString(patternID));
		eventElem.addAttribute("gameCount", String.valueOf(gameCount));
		if (moveType >= 0 && moveType < MOVE_TYPES.length)
			eventElem.addAttribute("moveType", MOVE_TYPES[moveType]);
		if (scoringType >= 0 && scoringType < SCORING_TYPES.length)
			eventElem.addAttribute("scoringType", SCORING_TYPES[scoringType]);
		
		eventElem.addAttribute("roster", getRosterString());
		eventElem.addAttribute("note", note);
	}

	public int importFromXml (TXmlElement eventElem)
	{
		TXmlAttribute attr = eventElem.attribute();
		
		reset();
		
		// The roster attribute clears the list before refilling it, so only the IDs in its string
		// remain.
		while (attr != null) {
			if (attr.name().equals("id"))
				recordID = attr.hexValue();
			else if (attr.name().equals("name"))
				name = attr.value();
			else if (attr.name().equals("alley"))
				alleyID = attr.hexValue();
			else if (attr.name().equals("pattern"))
				patternID = attr.hexValue();
			else if (attr.name().equals("gameCount"))
				gameCount = attr.integerValue();
			else if (attr.name().equals("moveType"))
				setMoveType(attr.value());
			else if (attr.name().equals("scoringType"))
				setScoringType(attr.value());
			else if (attr.name().equals("roster"))
				processRosterString(attr.value());
			else if (attr.name().equals("note"))
				note = attr.value();
			
			attr = attr.sibling();
		}
		
		// Return this record's id number
		return recordID;
	}
}
