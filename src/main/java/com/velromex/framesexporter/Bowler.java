/*
 * Holds one bowler's handedness alongside the inherited ID, name and note, and moves them to and
 * from XML attributes.
 */
package com.velromex.framesexporter;

import com.velromex.javase.TXmlAttribute;
import com.velromex.javase.TXmlElement;

public class Bowler extends BaseRecord
{
	public boolean leftHanded;

	public TXmlElement element;
	
	//
	// Constructor
	//
	public Bowler(BaseFile file)
		{ super(file); }
	
	//
	// Overrides
	//
	public void reset()
	{
		super.reset();
		
		element = null;
		leftHanded = false;
	}

	/**
	 * The attributes go straight onto root rather than onto a new child, so the caller passes in
	 * the bowler's own element.
	 */
	public void exportToXml (TXmlElement root, BaseFile events, int ownerFileID, boolean adjustBoards)
	{
		root.addAttribute("id", recordIdString());
		root.addAttribute("name", name);
		root.addAttribute("leftHanded", booleanString(leftHanded));
		root.addAttribute("note", note);
	}

	public int importFromXml (TXmlElement root)
	{
		TXmlAttribute attr = root.attribute();

		// Reset must run before element is set, since it would otherwise clear the new element.
		reset();		// Clears any existing element

		element = root;	// Set element to root
		
		// Unknown attribute names are skipped; if a name repeats, the last value wins.
		while (attr != null) {
			if (attr.name().equals("id"))
				recordID = attr.hexValue();
			else if (attr.name().equals("name"))
				name = attr.value();
			else if (attr.name().equals("leftHanded"))
				leftHanded = attr.booleanValue();
			else if (attr.name().equals("note"))
				note = attr.value();
			
			attr = attr.sibling();
		}
		
		// Return this record's id number
		return recordID;
	}
}
