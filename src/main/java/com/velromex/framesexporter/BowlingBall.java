/*
 * Holds a bowling ball's surface type and purchase date alongside the inherited ID, name and note.
 * It writes and reads them as attributes of a ball XML element. The surface type is an index into
 * SURFACE_TYPES and appears in XML by name.
 */
package com.velromex.framesexporter;

import com.velromex.javase.TXmlAttribute;
import com.velromex.javase.TXmlElement;

public class BowlingBall extends BaseRecord
{
	public int surfaceType;
	public Timestamp datePurchased;

	public static final byte DULL = 0;
	public static final byte SHEEN = 1;
	public static final byte POLISHED = 2;
	public static final byte URETHANE = 3;
	public static final byte PLASTIC = 4;
	public static final String[] SURFACE_TYPES = {"Dull","Sheen","Polished","Urethane","Plastic"};
	
	//
	// Constructor
	//
	public BowlingBall(BaseFile file)
		{ super(file); }

	//
	// Overrides
	//
	public void reset()
	{
		super.reset();
		
		surfaceType = 0;
		datePurchased = null;
	}

	private void setSurfaceType(String typeStr)
	{
		surfaceType = DULL;		// Default when type string not found
		
		// Case-insensitive, e.g. "polished" gives 2; any other string keeps the DULL default.
		for (int i=0; i<SURFACE_TYPES.length; i++) {
			if (typeStr.equalsIgnoreCase(SURFACE_TYPES[i])) {
				surfaceType = i;
				break;
			}
		}
	}
	
	public void exportToXml (TXmlElement root, BaseFile events, int ownerFileID, boolean adjustBoards)
	{
		TXmlElement ball = root.addChild("ball");
		
		ball.addAttribute("id", recordIdString());
		ball.addAttribute("name", name);
		
		// An out-of-range surfaceType writes no surface attribute; on import that reads back as 0,
		// Dull.
		if (surfaceType >= 0 && surfaceType < SURFACE_TYPES.length)
			ball.addAttribute("surface", SURFACE_TYPES[surfaceType]);
		ball.addAttribute("date", datePurchased.toString());
		ball.addAttribute("note", note);
	}

	public int importFromXml (TXmlElement ball)
	{
		TXmlAttribute attr = ball.attribute();
		
		reset();
		
		// Without a date attribute, datePurchased stays null as reset left it.
		while (attr != null) {
			if (attr.name().equals("id"))
				recordID = attr.hexValue();
			else if (attr.name().equals("name"))
				name = attr.value();
			else if (attr.name().equals("surface"))
				setSurfaceType(attr.value());
			else if (attr.name().equals("date"))
				datePurchased = new Timestamp(attr.value());
			else if (attr.name().equals("note"))
				note = attr.value();
			
			attr = attr.sibling();
		}
		
		// Return this record's id number
		return recordID;
	}
}
