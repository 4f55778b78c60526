/*
 * Holds one frame's pin masks, state and score, derives pin counts, shot symbols and split flags
 * from them, and paints the frame, exports it as DIF items and converts it to and from XML. Pin i
 * is bit 1<<i of a mask, and the bit is set while the pin stands. importFromXml resets the frame,
 * reads its attributes and runs pins1 through updateMaskBits to add split and washout flags. It
 * then calls loadComplete, which fills pinCount, shotChars and scoreString for paint and
 * exportData. containsSplit and markConnectedPins share the static scratch array mPinState, which
 * each containsSplit call overwrites.
 */
package com.velromex.framesexporter;

import com.velromex.javase.TXmlAttribute;
import com.velromex.javase.TXmlElement;

import java.awt.Color;
import java.awt.Graphics;

public final class BowlingFrame
{
	// pin numbers are 1-10
	// vectorCount() must be updated after adding or removing fields

	public int number;
	public int state; // index into FRAME_STATES
	public int position;
	public int target;
	public int distance;
	public boolean pocket;
	public int score;
	public int ballID;
	/**
	 * Only pinMask[0] gets the split, washout and foul flags, through updateMaskBits during
	 * import.
	 */
	public int[] pinMask = new int[2];  // one bit per pin, set if standing after first/second shot
	public int[] pinCount = new int[2]; // pins knocked down by first/second shot
	public int bowlerID;
	public String note = "";

	public char[] shotChars = new char[2];
	public String scoreString;
	public String ballName;

	/**
	 * Indexed by the number of pins down, 0 to 10.
	 */
	private static final char[] pinChars = new char[]{
		'-', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'X',};

	private static int[] mPinState = new int[11];
	/**
	 * Row p lists the pins adjacent to pin p; a 0 ends the row early.
	 */
	private static final int[][] mPinConnections = new int[][]{
		{0, 0, 0, 0, 0}, // unused
		{2, 3, 5, 0, 0},
		{1, 4, 5, 8, 0},
		{1, 5, 6, 9, 0},
		{2, 7, 8, 0, 0},
		{1, 2, 3, 8, 9},
		{3, 9, 10, 0, 0},
		{4, 0, 0, 0, 0},
		{2, 4, 5, 0, 0},
		{3, 5, 6, 0, 0},
		{6, 0, 0, 0, 0},};

	private static final byte PIN_DOWN = 0;
	private static final byte PIN_UP = 1;
	private static final byte PIN_CONNECTED = 2;

	public static final byte FIRST_BALL = 0;
	public static final byte SECOND_BALL = 1;
	public static final byte OPEN = 2;
	public static final byte SPARE = 3;
	public static final byte STRIKE = 4;
	public static final String[] FRAME_STATES = {"First ball", "Second ball", "Open", "Spare", "Strike"};

	/**
	 * The flags sit above the pin bits. ALL_PINS (2046) is bits 1-10 and HEAD_PIN_BIT is pin 1.
	 * The split, foul and washout flags are bits 12-14, so masking with ALL_PINS drops them.
	 */
	public static final int SPLIT_BIT = 4096;
	public static final int FOUL_BIT = 8192;
	public static final int WASHOUT_BIT = 16384;
	public static final int HEAD_PIN_BIT = 2;
	public static final int ALL_PINS = 2046;

	/**
	 * Depth-first fill: a marked pin is no longer PIN_UP, so each pin is visited at most once and
	 * the recursion ends.
	 */
	private static void markConnectedPins(int pin)
	{
		mPinState[pin] = PIN_CONNECTED;
		// step through all neighbours, and follow standing drunks to their pals
		for (int i = 0; i < mPinConnections[pin].length; i++) {
			int neighbour = mPinConnections[pin][i];
			if (neighbour == 0) {
				return;	// no neighbour
			}
			if (mPinState[neighbour] == PIN_UP) {
				markConnectedPins(neighbour);
			}
		}
	}

	/**
	 * Example: pins 7 and 10 standing. The fill starts at 10, whose only neighbour, 6, is down, so
	 * 7 stays PIN_UP and the result is true. Pins 4 and 7 join through row 7, which gives false,
	 * as does a mask with no standing pins.
	 */
	public static boolean containsSplit(int pinMask)
	{
		int lastStandingPin = 0;
		pinMask &= ALL_PINS;
		int bit = 1;
		for (int i = 1; i < 11; i++) {
			bit <<= 1;
			if ((pinMask & bit) == 0) {
				mPinState[i] = PIN_DOWN;
			} else {
				// The loop runs upward, so this ends as the highest standing pin, where the fill
				// starts.
				lastStandingPin = i;
				mPinState[i] = PIN_UP;
			}
		}

		if (lastStandingPin > 0) {
			BowlingFrame.markConnectedPins(lastStandingPin);

			// if any drunk is unconnected, the frame is a split
			for (int i = 1; i < 11; i++) {
				if (mPinState[i] == PIN_UP) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * WASHOUT_BIT marks a split leave with the head pin standing, and SPLIT_BIT marks any other
	 * split. FOUL_BIT is kept and other input flags are dropped. Example: pins 1 and 10 standing
	 * is 1026, a split with the head pin, giving 1026 | 16384 = 17410.
	 */
	public static int updateMaskBits(int pinMask)
	{
		int ret = pinMask & ALL_PINS;

		if (containsSplit(ret)) {
			if ((ret & HEAD_PIN_BIT) != 0) {
				ret |= WASHOUT_BIT;
			} else {
				ret |= SPLIT_BIT;
			}
		}

		if ((pinMask & FOUL_BIT) != 0) {
			ret |= FOUL_BIT;
		}
		return ret;
	}

	public BowlingFrame(int num)
	{
		number = num;
	}

	/**
	 * Counts cleared bits, that is pins down, giving 0 to 10.
	 */
	private int getPinCount(int index)
	{
		int count = 0;
		for (int i = 1; i < 11; ++i) {
			if ((pinMask[index] & (1 << i)) == 0) {
				++count;
			}
		}
		return count;
	}

	private void setShotChars()
	{
		// pins down on first shot
		shotChars[0] = pinChars[pinCount[0]];

		// number difference from first to second shot, '/' for spare, or ' ' if strike
		switch (state) {
			case OPEN:
				shotChars[1] = pinChars[pinCount[1]];
				break;
			case SPARE:
				shotChars[1] = '/';
				break;
			case STRIKE:
				shotChars[1] = ' ';
				break;
			case FIRST_BALL:
			case SECOND_BALL:
			default:
				// Any other state, including out-of-range values, shows '?'.
				shotChars[1] = '?';
				break;
		}

	}

	public void loadComplete()
	{
		pinCount[0] = getPinCount(0);
		// Extra pins down after the second shot, clamped at 0. Example: 3 standing after shot one
		// (7 down) and 1 standing after shot two (9 down) gives 2.
		pinCount[1] = Math.max(0, getPinCount(1) - pinCount[0]);
		setShotChars();

		// A score outside 0-300 becomes 0 with an empty scoreString, so paint draws no total.
		if ((score >= 0) && (score <= 300)) {
			scoreString = String.valueOf(score);
		} else {
			score = 0;
			scoreString = "";
		}
	}

	public boolean split()
	{
		return (pinMask[0] & SPLIT_BIT) != 0;
	}

	public boolean washout()
	{
		return (pinMask[0] & WASHOUT_BIT) != 0;
	}

	public boolean foul()
	{
		return (pinMask[0] & FOUL_BIT) != 0;
	}

	/**
	 * Draws a frame two frameWidths wide: the pin diagram under the score zone, then the score box
	 * with the first-shot box in its upper left, circled for a split. Symbols sit 2 pixels above
	 * the half-zone line and the score one half-zone lower, each centred by the width of 'X'.
	 */
	public void paint(Graphics pg, int x, int y, int frameWidth, int frameHeight, int scoreZoneHeight)
	{
		int fontWidth = pg.getFontMetrics().charWidth('X');
		int halfZone = scoreZoneHeight / 2;
		int xoff = (frameWidth - fontWidth) / 2;

		drawPins(pg, x, y + scoreZoneHeight, frameWidth * 2, frameHeight);

		pg.drawRect(x, y, frameWidth * 2, scoreZoneHeight);
		pg.drawRect(x, y, frameWidth, halfZone);

		if (split()) {
			pg.drawOval(x + 1, y + 1, frameWidth - 2, halfZone - 2);
		}

		y += halfZone - 2;
		x += xoff;

		pg.drawChars(shotChars, 0, 1, x, y);
		pg.drawString(scoreString, x, y + halfZone);
		pg.drawChars(shotChars, 1, 1, x + frameWidth, y);
	}

	/**
	 * Lays the tenth frame out four frameWidths wide with three shot boxes. The second pin diagram
	 * shows frame11 after a spare, frame12 after two strikes, frame11 after a strike followed by a
	 * non-strike, and nothing for an open frame.
	 */
	public void paintTenthFrame(Graphics pg, int x, int y, int frameWidth, int frameHeight, int scoreZoneHeight,
		BowlingFrame frame11, BowlingFrame frame12)
	{
		int fontWidth = pg.getFontMetrics().charWidth('X');
		int halfZone = scoreZoneHeight / 2;
		int xoff = (frameWidth - fontWidth) / 2;

		drawPins(pg, x, y + scoreZoneHeight, frameWidth * 2, frameHeight);
		switch (state) {
			case OPEN:
				break;
			case SPARE:
				frame11.drawPins(pg, x + frameWidth * 2, y + scoreZoneHeight, frameWidth * 2, frameHeight);
				break;
			case STRIKE:
				if (frame11.state == STRIKE) {
					frame12.drawPins(pg, x + frameWidth * 2, y + scoreZoneHeight, frameWidth * 2, frameHeight);
				} else {
					frame11.drawPins(pg, x + frameWidth * 2, y + scoreZoneHeight, frameWidth * 2, frameHeight);
				}
				break;
		}
		pg.drawRect(x, y, frameWidth * 4, scoreZoneHeight);
		pg.drawRect(x, y, frameWidth, halfZone);
		pg.drawRect(x + frameWidth, y, frameWidth, halfZone);

		if (split()) {
			pg.drawOval(x + 1, y + 1, frameWidth - 2, halfZone - 2);
		}

		y += halfZone - 2;
		x += xoff;

		pg.drawChars(shotChars, 0, 1, x, y);
		x += frameWidth;
		pg.drawString(scoreString, x, y + halfZone);

		switch (state) {
			case OPEN:
				pg.drawChars(shotChars, 1, 1, x, y);
				break;
			case SPARE:
				pg.drawChars(shotChars, 1, 1, x, y);
				pg.drawChars(frame11.shotChars, 0, 1, x + frameWidth, y);
				break;
			// After a strike, the second box holds frame11's first shot. The third box holds
			// frame11's second symbol, or frame12's first shot if frame11 was also a strike.
			case STRIKE:
				pg.drawChars(frame11.shotChars, 0, 1, x, y);
				x += frameWidth;
				switch (frame11.state) {
					case OPEN:
					case SPARE:
						pg.drawChars(frame11.shotChars, 1, 1, x, y);
						break;
					case STRIKE:
						pg.drawChars(frame12.shotChars, 0, 1, x, y);
						break;
				}
				break;
		}
	}

	/**
	 * A red square means the pin still stands after the second shot, a blue disc means the second
	 * shot knocked it down, and a small disc in the current colour means it fell on the first
	 * shot.
	 */
	private void drawPin(Graphics pg, int index, int x, int y, int height)
	{
		if ((pinMask[1] & (1 << index)) != 0) {
			Color save = pg.getColor();

			pg.setColor(Color.red);
			pg.fillRect(x - 1, y - 1, height + 2, height + 2);
			pg.setColor(save);
		} else if ((pinMask[0] & (1 << index)) != 0) {
			Color save = pg.getColor();

			pg.setColor(Color.blue);
			pg.fillOval(x - 1, y - 1, height + 2, height + 2);
			pg.setColor(save);
		} else {
			pg.fillOval(x + 1, y + 1, height - 1, height - 1);
		}
	}

	/**
	 * Draws a triangle with pins 7-10 at the top and the head pin at the bottom, spaced two pin
	 * heights apart. Example: width 90 gives pinHeight 10, back-row x offsets of 10, 30, 50 and
	 * 70, pin 1 at 40, and rows 20 pixels apart.
	 */
	private void drawPins(Graphics pg, int x, int y, int width, int height)
	{
		int pinHeight = width / 9;
		int pinSpace = pinHeight * 2;

		y += pinHeight;
		x += pinHeight;
		int left = x;
		drawPin(pg, 7, x, y, pinHeight);
		x += pinSpace;
		drawPin(pg, 8, x, y, pinHeight);
		x += pinSpace;
		drawPin(pg, 9, x, y, pinHeight);
		x += pinSpace;
		drawPin(pg, 10, x, y, pinHeight);
		x = left;
		x += pinHeight;
		y += pinHeight * 2;
		drawPin(pg, 4, x, y, pinHeight);
		x += pinSpace;
		drawPin(pg, 5, x, y, pinHeight);
		x += pinSpace;
		drawPin(pg, 6, x, y, pinHeight);
		x = left;
		x += pinHeight * 2;
		y += pinHeight * 2;
		drawPin(pg, 2, x, y, pinHeight);
		x += pinSpace;
		drawPin(pg, 3, x, y, pinHeight);
		x = left;
		x += pinHeight * 3;
		y += pinHeight * 2;
		drawPin(pg, 1, x, y, pinHeight);
	}

	/**
	 * Example: pins 7 and 10 standing give "1001000000", with pin 10 first.
	 */
	private String maskString(int index)
	{
		String ret = "";

		for (int i = 10; i > 0; --i) {
			if ((pinMask[index] & (1 << i)) == 0) {
				ret += "0";
			} else {
				ret += "1";
			}
		}
		return ret;
	}

	/**
	 * Must equal the 12 columns that exportHeaders and exportData emit per frame.
	 */
	public static int vectorCount()
	{
		return 12;
	} // see exportHeaders

	public static String exportHeaders(int num)
	{
		String ns = "(" + String.valueOf(num) + ")";

		String ret = DIF.stringItem("Position" + ns);
		ret += DIF.stringItem("Target" + ns);
		ret += DIF.stringItem("Pocket" + ns);
		ret += DIF.stringItem("Score" + ns);
		ret += DIF.stringItem("Ball" + ns);
		ret += DIF.stringItem("Split" + ns);
		ret += DIF.stringItem("Washout" + ns);
		ret += DIF.stringItem("S1 Pin Count" + ns);
		ret += DIF.stringItem("S1 Pin Mask" + ns);
		ret += DIF.stringItem("S2 Pin Count" + ns);
		ret += DIF.stringItem("S2 Pin Mask" + ns); // see vectorCount
		ret += DIF.stringItem("Note" + ns);

		return ret;
	}

	/**
	 * A null ballName gives vectorCount empty strings, keeping later columns aligned; a strike
	 * leaves both second-shot columns empty.
	 */
	public String exportData()
	{
		String ret = "";

		if (ballName == null) {
			for (int i = 0; i < vectorCount(); ++i) {
				ret += DIF.stringItem("");
			}
		} else {
			String tmpStr
				= DIF.numericItem(position)
				+ DIF.numericItem(target)
				+ DIF.booleanItem(pocket)
				+ DIF.numericItem(score)
				+ DIF.stringItem(ballName)
				+ DIF.booleanItem(split())
				+ DIF.booleanItem(washout())
				+ DIF.numericItem(pinCount[0])
				+ DIF.stringItem(maskString(0));

			if (state == STRIKE) {
				tmpStr += DIF.stringItem("") + DIF.stringItem("");
			} else {
				tmpStr += DIF.numericItem(pinCount[1]) + DIF.stringItem(maskString(1));
			}

			ret = tmpStr + DIF.stringItem(note);
		}

		return ret;
	}

	public void reset()
	{
		this.state = FIRST_BALL;
		this.position = 0;
		this.target = 0;
		this.distance = 0;
		this.pocket = false;
		this.score = 0;
		this.ballID = 0;
		this.bowlerID = 0;
		this.note = "";

		this.pinMask[0] = 0;
		this.pinMask[1] = 0;
		this.pinCount[0] = 0;
		this.pinCount[1] = 0;

		this.shotChars[0] = ' ';
		this.shotChars[1] = ' ';
		this.scoreString = "";
		this.ballName = "";
	}

	/**
	 * Unmatched text leaves state unchanged.
	 */
	private void setState(String data)
	{
		for (int i = 0; i < FRAME_STATES.length; ++i) {
			if (data.equalsIgnoreCase(FRAME_STATES[i])) {
				state = i;
				break;
			}
		}
	}

	/**
	 * With flip, position and target become 40 minus the value, so 12 becomes 28. Distance 15 and
	 * bowler 0 are omitted, which are the values importFromXml restores by default.
	 */
	public void exportToXml(TXmlElement xml, boolean flip)
	{
		TXmlElement child = xml.addChild("frame");

		child.addAttribute("number", number);
		child.addAttribute("position", flip ? 40 - position : position);
		child.addAttribute("target", flip ? 40 - target : target);
		child.addAttribute("score", score);
		child.addAttribute("ball", BaseRecord.recordIdString(ballID));

		child.addAttribute("pins1", pinMask[0]);
		child.addAttribute("pins2", pinMask[1]);
		if ((state >= 0) && (state < FRAME_STATES.length)) {
			child.addAttribute("state", FRAME_STATES[state]);
		}

		child.addAttribute("pocket", BaseRecord.booleanString(pocket));

		if (distance != 15) {
			child.addAttribute("distance", distance);
		}

		if (bowlerID != 0) {
			child.addAttribute("bowler", BaseRecord.recordIdString(bowlerID));
		}

		child.addAttribute("note", note);
	}

	/**
	 * Unknown attributes are ignored, and absent ones keep their reset values, with distance set
	 * to 15. pins2 is stored as read. loadComplete runs last because it reads the masks, state and
	 * score. Always returns 0.
	 */
	public int importFromXml(TXmlElement xml)
	{
		TXmlAttribute att = xml.attribute();

		this.reset();
		distance = 15;

		while (att != null) {
			if (att.name().equals("position")) {
				position = att.integerValue();
			} else if (att.name().equals("target")) {
				target = att.integerValue();
			} else if (att.name().equals("score")) {
				score = att.integerValue();
			} else if (att.name().equals("ball")) {
				ballID = att.hexValue();
			} else if (att.name().equals("pins1")) {
				pinMask[0] = updateMaskBits(att.integerValue());
			} else if (att.name().equals("pins2")) {
				pinMask[1] = att.integerValue();
			} else if (att.name().equals("state")) {
				setState(att.value());
			} else if (att.name().equals("pocket")) {
				pocket = att.booleanValue();
			} else if (att.name().equals("distance")) {
				distance = att.integerValue();
			} else if (att.name().equals("bowler")) {
				bowlerID = att.hexValue();
			} else if (att.name().equals("note")) {
				note = att.value();
			}
			att = att.sibling();
		}

		loadComplete();

		return 0;
	}

	/**
	 * The 300 limit applies only to frames 1-10.
	 */
	public boolean isValid()
	{
		if ((ballID == 0) || ((number <= 10) && (score > 300))) {
			return false;
		}
		return true;
	}
}
