/*
 * Holds one recorded game: its header fields plus frames 1-12, where 11 and 12 hold the tenth
 * frame's bonus shots. It paints a score-sheet row and writes a DIF data row whose columns follow
 * exportHeaders. It also converts to and from XML: importFromXml resets the game first, then hands
 * each frame element to the frame with the matching number.
 */
package com.velromex.framesexporter;

import com.velromex.javase.TXmlAttribute;
import com.velromex.javase.TXmlElement;

import java.awt.Graphics;
import java.awt.SystemColor;

public final class BowlingGame
	extends BaseRecord
{
	// vectorCount() must be updated after adding or removing fields

	public Timestamp timestamp;
	public int number;
	public int state;
	public int frameNumber;
	public int laneNumber;
	public boolean won;
	public int score;
	public int alleyID;
	public int eventID;
	public int patternID;
	/**
	 * Index 0 is unused; 11 and 12 hold the tenth frame's bonus shots and are passed to
	 * paintTenthFrame.
	 */
	public BowlingFrame frames[] = new BowlingFrame[13]; // 0 is unused
	public boolean complete;

	public String alleyName;
	public String eventName;
	public String patternName;
	public String description;

	public BowlingGame(BaseFile file)
	{
		super(file);

		for (int i = 0; i < frames.length; i++) {
			frames[i] = new BowlingFrame(i);
		}
	}

	/**
	 * The width is split into 22 units, two for each of frames 1-9 and four for the tenth, and the
	 * leftover centres the row. Below the title line, 2/5 of the remaining height becomes the
	 * score zone and the rest the pin diagrams, so 100 pixels give 40 and 60.
	 */
	public void paint(Graphics pg, int x, int y, int width, int height, boolean selected)
	{
		int lineHeight = pg.getFontMetrics().getHeight();
		int frameWidth = width / 22;
		int start = laneNumber;

		// fill with highlight color if selected
		if (selected) {
			pg.setColor(SystemColor.textHighlight);
		} else {
			pg.setColor(SystemColor.text);
		}
		pg.fillRect(x, y, width, height);

		if (selected) {
			pg.setColor(SystemColor.textHighlightText);
		} else {
			pg.setColor(SystemColor.textText);
		}

		// start the displayed lane pair on the odd lane
		if ((laneNumber % 2) == 0) {
			// Example: lane 4 shows "Lanes 3-4", while lane 5 shows "Lanes 5-6".
			--start;
		}

		String tmpString = timestamp.toString() + "   "
			+ eventName + ", Game " + String.valueOf(number) + "   "
			+ alleyName + ", Lanes " + String.valueOf(start) + "-" + String.valueOf(start + 1);

		x += (width - frameWidth * 22) / 2;
		y += lineHeight;
		pg.drawString(tmpString, x, y);

		y += lineHeight / 4;
		height -= lineHeight + (lineHeight / 4);

		int scoreZoneHeight = height / 5 * 2; // 2/5 height, rounded down
		int frameHeight = height - scoreZoneHeight;

		for (int i = 1; i < 10; ++i) {
			frames[i].paint(pg, x, y, frameWidth, frameHeight, scoreZoneHeight);
			x += frameWidth * 2;
		}

		frames[10].paintTenthFrame(pg, x, y, frameWidth, frameHeight, scoreZoneHeight,
			frames[11], frames[12]);
	}

	/**
	 * Seven game columns plus 12 per frame for frames 1-12 gives 7 + 12 × 12 = 151, which must
	 * match exportHeaders and exportData.
	 */
	public static int vectorCount()
	{
		return 7 + BowlingFrame.vectorCount() * 12;
	} // see exportHeaders

	public static String exportHeaders()
	{
		String ret = DIF.stringItem("Date");
		ret += DIF.stringItem("Pattern");
		ret += DIF.stringItem("Alley");
		ret += DIF.stringItem("Lane");
		ret += DIF.stringItem("Event");
		ret += DIF.stringItem("Number");
		ret += DIF.stringItem("Score");

		for (int i = 1; i < 13; ++i) {
			ret += BowlingFrame.exportHeaders(i);
		}

		return ret; // see vectorCount
	}

	public String exportData()
	{
		String ret = DIF.stringItem(timestamp.dateTime())
			+ DIF.stringItem(patternName)
			+ DIF.stringItem(alleyName)
			+ DIF.numericItem(laneNumber)
			+ DIF.stringItem(eventName)
			+ DIF.numericItem(number)
			+ DIF.numericItem(score);

		// Frames 1-12 are all exported regardless of frameNumber, so every row has the same column
		// count.
		for (int i = 1; i < 13; ++i) {
			ret += frames[i].exportData();
		}

		return ret;
	}

	@Override
	public void reset()
	{
		super.reset();

		timestamp = null;
		number = 0;
		state = 0;
		frameNumber = 0;
		laneNumber = 0;
		won = false;
		score = 0;
		alleyID = 0;
		eventID = 0;
		patternID = 0;

		for (int i = 0; i < frames.length; i++) {
			frames[i].reset();
		}

		complete = false;

		alleyName = "";
		eventName = "";
		patternName = "";
		description = "";
	}

	@Override
	public void exportToXml(TXmlElement xml, BaseFile events, int ownerFileID, boolean flip)
	{
		TXmlElement child = xml.addChild("game");

		child.addAttribute("timestamp", timestamp.dateTime());
		child.addAttribute("number", number);
		child.addAttribute("frame", frameNumber);
		child.addAttribute("lane", laneNumber);

		child.addAttribute("alley", BaseRecord.recordIdString(alleyID));
		// With an events file the event ID is translated through it for the owning file's ID.
		// Otherwise it is written as stored.
		if ((events != null) && (events.recordType == BaseFile.EVENT_TYPE)) {
			int id = events.translateRecordID(ownerFileID, eventID);
			child.addAttribute("event", BaseRecord.recordIdString(id));
		} else {
			child.addAttribute("event", BaseRecord.recordIdString(eventID));
		}

		child.addAttribute("pattern", BaseRecord.recordIdString(patternID));
		child.addAttribute("score", score);
		// state and won are written only when they differ from reset's values, which import
		// restores when the attributes are absent.
		if (state != 0) {
			child.addAttribute("state", state);
		}

		if (won) {
			child.addAttribute("won", "true");
		}

		// Only played frames, 1 to frameNumber, are written.
		for (int i = 1; i <= frameNumber; ++i) {
			frames[i].exportToXml(child, flip);
		}
	}

	@Override
	public int importFromXml(TXmlElement xml)
	{
		TXmlAttribute att = xml.attribute();

		this.reset();

		while (att != null) {
			if (att.name().equals("timestamp")) {
				timestamp = new Timestamp(att.value());
			} else if (att.name().equals("number")) {
				number = att.integerValue();
			} else if (att.name().equals("frame")) {
				frameNumber = att.integerValue();
			} else if (att.name().equals("lane")) {
				laneNumber = att.integerValue();
			} else if (att.name().equals("alley")) {
				alleyID = att.hexValue();
			} else if (att.name().equals("event")) {
				eventID = att.hexValue();
			} else if (att.name().equals("pattern")) {
				patternID = att.hexValue();
			} else if (att.name().equals("score")) {
				score = att.integerValue();
			} else if (att.name().equals("state")) {
				state = att.integerValue();
			} else if (att.name().equals("won")) {
				won = att.booleanValue();
			}
			att = att.sibling();
		}

		// Frame elements are routed by their number attribute. A missing number, or one outside
		// 1-12, skips the element, and frames never mentioned keep their reset values.
		TXmlElement child = xml.child();

		while (child != null) {
			if (child.name().equals("frame")) {
				att = child.findAttribute("number");
				if (att != null) {
					int frameIndex = att.integerValue();
					if ((frameIndex >= 1) && (att.integerValue() < frames.length)) {
						frames[frameIndex].importFromXml(child);
					}
				}
			}
			child = child.sibling();
		}

		// Returns recordID, which BaseRecord holds and this method does not set.
		return recordID;
	}

	@Override
	public boolean isValid()
	{
		// reset leaves timestamp null, so a game without one is invalid. A valid game has
		// frameNumber 10-12, a lane of 1-254 and non-zero IDs.
		if ((timestamp == null) || (timestamp.year <= 0) || (number <= 0)
			|| (frameNumber <= 9) || (frameNumber >= 13)
			|| (score > 300) || (laneNumber <= 0) || (laneNumber >= 255)
			|| (alleyID == 0) || (eventID == 0) || (patternID == 0)) {
			return false;
		}

		// Each frame up to frameNumber must also pass its own check, so a played frame without a
		// ball ID invalidates the game.
		for (int i = 1; i <= frameNumber; ++i) {
			if (!frames[i].isValid()) {
				return false;
			}
		}

		return true;
	}
}
