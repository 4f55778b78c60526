/*
 * Holds a bowling alley's lane count, lane type and phone number alongside the inherited ID, name
 * and note. It writes and reads them as attributes of an alley XML element. The lane type is kept
 * as an index into LANE_TYPES and appears in XML as its name.
 */
package com.velromex.framesexporter;

import com.velromex.javase.TXmlAttribute;
import com.velromex.javase.TXmlElement;

public class BowlingAlley extends BaseRecord
{
	public int laneCount;		// Number of lanes
	public int laneType;		// Type of lanes
	public String phoneNumber;	// Phone number (if any)

	public static final byte WOOD = 0;
	public static final byte SYNTHETIC = 1;
	public static final byte GUARDIAN = 2;
	public static final byte COMBINATION = 3;
	/**
	 * The index order matches the constants above, so a laneType value indexes its own name.
	 */
	public static final String[] LANE_TYPES = {"Wood","Synthetic","Guardian","Combination"};
	
	//
	// Constructor
	//
	public BowlingAlley(BaseFile file)
		{ super(file); }

	//
	// Overrides
	//
	public void reset()
	{
		super.reset();
		
		laneCount = 0;
		laneType = 0;
		phoneNumber = "";
	}
	
	// Set lane type
	private void setLaneType(String typeString)
	{
		// Case-insensitive match, e.g. "guardian" gives 2; an unmatched name leaves laneType
		// unchanged, which is 0 right after reset.
		for (int i=0; i<LANE_TYPES.length; i++) {
			if (typeString.equalsIgnoreCase(LANE_TYPES[i])) {
				laneType = i;
				break;
			}
		}
	}
	
	public void exportToXml (TXmlElement root, BaseFile events, int ownerFileID, boolean adjustBoards)
	{
		TXmlElement alleyElement = root.addChild("alley");
		
		alleyElement.addAttribute("id", recordIdString());
		alleyElement.addAttribute("name", name);
		alleyElement.addAttribute("laneCount", laneCount);
		// A laneType outside the table writes no laneType attribute, so a later import leaves it
		// at 0.
		if (laneType >= 0 && laneType < LANE_TYPES.length)
			alleyElement.addAttribute("laneType", LANE_TYPES[laneType]);
		alleyElement.addAttribute("phone", phoneNumber);
		alleyElement.addAttribute("note", note);
	}

	public int importFromXml (TXmlElement alleyElement)
	{
		TXmlAttribute attr = alleyElement.attribute();
		
		reset();
		
		// Unknown attributes are skipped; laneCount is parsed as an integer, while id uses
		// hexValue.
		while (attr != null) {
			if (attr.name().equals("id"))
				recordID = attr.hexValue();
			else if (attr.name().equals("name"))
				name = attr.value();
			else if (attr.name().equals("laneCount"))
				laneCount = attr.integerValue();
			else if (attr.name().equals("laneType"))
				setLaneType(attr.value());
			else if (attr.name().equals("phone"))
				phoneNumber = attr.value();
			else if (attr.name().equals("note"))
				note = attr.value();
			
			attr = attr.sibling();
		}
		
		// Return this record's id number
		return recordID;
	}
}
