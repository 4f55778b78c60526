/*
 * A BaseRecord holding a numbered note's text and the ID of its parent record.
 */
package com.velromex.framesexporter;

public class Note extends BaseRecord
{
	public int noteRecordID;		// referenced record (parent)
	public int noteNumber;
	public String noteText;
	
	public Note( BaseFile a_File )
	{
		super( a_File );
	}

}
