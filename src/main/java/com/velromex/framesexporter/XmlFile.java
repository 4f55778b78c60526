/*
 * Holds records of one type loaded from an XML element, in an entries array that the typed read
 * methods index into. loadFromElement turns each child element into a record through createRecord
 * and importFromXml. It stops at the first invalid one and closes the file. Each read method
 * returns the record at an index only when the file is open, its record type matches and the index
 * lies within entries; otherwise it returns null. readNoteRecord always returns null.
 */
package com.velromex.framesexporter;

import com.velromex.javase.TXmlElement;

public final class XmlFile extends BaseFile {

	public XmlFile(int recordType) {
		super(recordType);
	}
	
	protected Bowler readBowlerRecord(int recordIndex) {
		Bowler result = null;
		
		if (this.isOpen && (this.recordType == BOWLER_TYPE) && (recordIndex >= 0) && (recordIndex < this.entries.length))
			result = (Bowler)this.entries[recordIndex].record;
		return result;
	}

	protected BowlingAlley readAlleyRecord(int recordIndex) {
		BowlingAlley result = null;

		if (this.isOpen && (this.recordType == ALLEY_TYPE) && (recordIndex >= 0) && (recordIndex < this.entries.length))
			result = (BowlingAlley)this.entries[recordIndex].record;
		return result;
	}

	protected OilPattern readPatternRecord(int recordIndex) {
		OilPattern result = null;
		
		if (this.isOpen && (this.recordType == PATTERN_TYPE) && (recordIndex >= 0) && (recordIndex < this.entries.length))
			result = (OilPattern)this.entries[recordIndex].record;
		return result;
	}

	protected BowlingEvent readEventRecord(int recordIndex) {
		BowlingEvent result = null;
		
		if (this.isOpen && (this.recordType == EVENT_TYPE) && (recordIndex >= 0) && (recordIndex < this.entries.length))
			result = (BowlingEvent)this.entries[recordIndex].record;
		return result;
	}

	protected BowlingBall readBallRecord(int recordIndex) {
		BowlingBall result = null;

		if (this.isOpen && (this.recordType == BALL_TYPE) && (recordIndex >= 0) && (recordIndex < this.entries.length))
			result = (BowlingBall)this.entries[recordIndex].record;
		return result;
	}

	protected BowlingGame readGameRecord(int recordIndex) {
		BowlingGame result = null;
		
		if (this.isOpen && (this.recordType == GAME_TYPE) && (recordIndex >= 0) && (recordIndex < this.entries.length))
			result = (BowlingGame)this.entries[recordIndex].record;
		return result;
	}
	
	protected Note readNoteRecord(int recordIndex) {
		return null;
	}

	/**
	 * Allocates at least four slots, or one per child if more, and stores each valid record at
	 * recordCount with its record ID. Returns true exactly when entries is non-null at the end; a
	 * null topLevel returns false.
	 */
	protected boolean loadFromElement(TXmlElement topLevel) {
		boolean result = false;
		
		this.entries = null;
		if (topLevel != null) {
			BaseRecord bRec;
			boolean finished;
			TXmlElement childElement;

			this.recordCount = 0;
			this.entries = new RecordEntry[Math.max(4, topLevel.childCount())];
			childElement = topLevel.child();
			finished = (childElement == null);
			while (!finished) {
				bRec = createRecord();
				bRec.importFromXml(childElement);
				// An invalid child closes the file and ends the loop at once.
				if (!bRec.isValid()) {
					this.close();
					finished = true;
					childElement = null;
				}
				else {
					childElement = childElement.sibling();
					finished = (childElement == null);
					this.entries[this.recordCount] = new RecordEntry(-1L, bRec.recordID, bRec);
					this.recordCount++;
				}
			}
		}
		
		if (this.entries != null)
			result = true;
		return result;
	}

}
