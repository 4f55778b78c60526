/*
 * Accumulates bowling statistics over a run of games and renders them as tab-separated text rows.
 * Each game goes through processGame, which updates running totals and, for open and spare frames,
 * a leave table keyed by the pins standing after the first ball. Games form one series until a
 * game number fails to rise. finish must run after the last game: it closes the final series and
 * compacts and sorts the leave table, which strings, toString and leaveStrings then read.
 * initialize clears every total so one instance can be reused.
 */
package com.velromex.framesexporter;

public class Statistics {
	public static final int MAX_LEAVE_COUNT = 1024;	// Leave value is 10 bit value-- maximum is 1024.
	
	/**
	 * Three parallel arrays with one slot per leave. While games are processed, the slot is the
	 * pin mask divided by two. After sortLeaveTable, slots 0 to mHighestLeave hold the leaves
	 * seen, most frequent first.
	 */
	private int[] mLeaveMask = new int[MAX_LEAVE_COUNT];
	private int[] mLeaveCount = new int[MAX_LEAVE_COUNT];
	private int[] mLeaveSpared = new int[MAX_LEAVE_COUNT];	// Number of times each leave was spared.
	/**
	 * Scratch buffer for strings(), which writes at most 19 rows here, copies them out and then
	 * clears the buffer.
	 */
	private String[] mStrings = new String[20];		// This needs to be expandable!

	/**
	 * Pins and games of the series in progress, plus the previous game number, which is used to
	 * spot where a new series starts.
	 */
	private int mCurrentSeriesPins;
	private int mCurrentSeriesGames;
	private int mCurrentNumber;
	/**
	 * Last filled slot of the sorted leave table; -1 while the table is empty or before finish.
	 */
	private int mHighestLeave;

	private int mMinGameNumber;
	private int mMaxGameNumber;

	private int mGameCount;
	private int mTotalPins;
	private int mHighGame;
	private int mHighSeriesPins;
	private int mLowGame;
	private int mLowSeriesPins;
	private int mFirstBallPins;
	private int mFirstBallCount;
	private int mStrikeCount;
	private int mPocketCount;
	private int mPocketStrikeCount;
	private int mSpareAttempts;
	private int mSparesMade;
	private int mSplitCount;
	private int mSplitAttempts;
	private int mSplitsMade;
	private int mWashoutCount;
	private int mWashoutAttempts;
	private int mWashoutsMade;
	private int mNineCountAttempts;
	private int mNineCountsMade;
	private int mDoubleCount;
	private int mDoublesPossible;
	private int mAfterStrikePocketCount;

	/**
	 * The labels below are built from SEPARATOR when the class loads. Changing it later alters
	 * header and displayPercent output but not these labels.
	 */
	public static char SEPARATOR = '\t';
	public static String GAME_COUNT = "Game Count" + SEPARATOR;
	public static String AVERAGE = "Average" + SEPARATOR;
	public static String HIGH_GAME = "High Game" + SEPARATOR;
	public static String HIGH_SERIES = "High Series" + SEPARATOR;
	public static String LOW_GAME = "Low Game" + SEPARATOR;
	public static String LOW_SERIES = "Low Series" + SEPARATOR;
	public static String FIRST_BALL_PINS = "First Ball Avg" + SEPARATOR;
	public static String STRIKE_PERCENT = "Strike %" + SEPARATOR;
	public static String DOUBLE_PERCENT = "Double %" + SEPARATOR;
	public static String POCKET_PERCENT = "Pocket %" + SEPARATOR;
	public static String AFTER_STRIKE_POCKET_PERCENT = "After X Pocket %" + SEPARATOR;
	public static String POCKET_STRIKE_PERCENT = "Pocket Strike %" + SEPARATOR;
	public static String ALL_SPARE_PERCENT = "All Spare %" + SEPARATOR;
	public static String SINGLE_PIN_PERCENT = "Single Pin Spare %" + SEPARATOR;
	public static String MAKEABLE_SPARE_PERCENT = "Makeable Spare %" + SEPARATOR;
	public static String SPLIT_PERCENT = "Split %" + SEPARATOR;
	public static String SPLIT_SPARE_PERCENT = "Split Spare %" + SEPARATOR;
	public static String WASHOUT_PERCENT = "Washout %" + SEPARATOR;
	public static String WASHOUT_SPARE_PERCENT = "Washout Spare %" + SEPARATOR;

	/**
	 * Scales the average by 100 (or by 10 without decimals), rounds on the extra digit, then
	 * prints one decimal place. Example: 1234 pins over 7 gives 123400 / 7 = 17628, which rounds
	 * up to 17638 and prints as 176.3. A zero or negative count gives an empty string.
	 */
	public static String averageString(int totals, int count, boolean bDecimal) {
		int result, factor;
		String strReturn = "";
		
		if (count > 0) {
			factor = (bDecimal ? 100 : 10);
			result = totals * factor / count;
			if ((result % 10) > 4)
				result += 10;
			strReturn = Integer.toString(result / factor);
			if (bDecimal)
				strReturn += "." + Integer.toString((result / 10) % 10);
		}
		
		
		return strReturn;
	}
	
	public static String displayCount(int count) {
		return "(" + count + ")";
	}

	/**
	 * Works in tenths of a percent and rounds on the last digit. Example: 2 of 3 gives 2000 / 3 =
	 * 666, bumped to 676, shown as 67, a tab and (2/3). With no attempts it returns just "0",
	 * without the counts column.
	 */
	public static String displayPercent(int successes, int totals) {
		String strResult;
		int avg;
		
		if (totals <= 0)
			strResult = "0";
		else {
			avg = successes * 1000 / totals;
			if ((avg % 10) > 4)
				avg += 10;
			
			strResult = Integer.toString(avg / 10) + SEPARATOR + "(" +
					Integer.toString(successes) + "/" + Integer.toString(totals) + ")";
		}
		return strResult;
	}

	public static String header()	{
		return "Statistic" + SEPARATOR + "Value" + SEPARATOR + "Counts";
	}

	public static String leaveHeader() {
		return "Pins" + SEPARATOR + "Pct" + SEPARATOR + "Counts";
	}

	public Statistics() {
		initialize();
	}

	public int maxGameNumber() { return mMaxGameNumber; }

	/**
	 * The low game, low series and minimum game number start above what a game brings, and the
	 * highs start at zero, so the first game replaces them all. finish zeroes the low values if no
	 * game arrives.
	 */
	public void initialize() {
		mMinGameNumber = 256;
		mMaxGameNumber = 0;
		mGameCount = 0;
		mTotalPins = 0;
		mHighGame = 0;
		mHighSeriesPins = 0;
		mLowGame = 301;
		mLowSeriesPins = 65535;
		mFirstBallPins = 0;
		mFirstBallCount = 0;
		mStrikeCount = 0;
		mPocketCount = 0;
		mPocketStrikeCount = 0;
		mCurrentSeriesPins = 0;
		mCurrentSeriesGames = 0;
		mCurrentNumber = 0;
		mHighestLeave = -1;
		mSpareAttempts = 0;
		mSparesMade = 0;
		mSplitCount = 0;
		mSplitAttempts = 0;
		mSplitsMade = 0;
		mWashoutCount = 0;
		mWashoutAttempts = 0;
		mWashoutsMade = 0;
		mNineCountAttempts = 0;
		mNineCountsMade = 0;
		mDoubleCount = 0;
		mDoublesPossible = 0;
		mAfterStrikePocketCount = 0;
	
		for (int i = 0; i < MAX_LEAVE_COUNT; i++) {
			mLeaveMask[i] = 0;
			mLeaveCount[i] = 0;
			mLeaveSpared[i] = 0;
		}
	}

	public void processGame(BowlingGame game) {
		int score = game.score;
		int number = game.number;
		int frameIndex;
		BowlingFrame frame;

		mGameCount++;
		if (number < mMinGameNumber)
			mMinGameNumber = number;
		if (number > mMaxGameNumber)
			mMaxGameNumber = number;
		if (score > mHighGame)
			mHighGame = score;
		if (score < mLowGame)
			mLowGame = score;
		// A game number no greater than the previous one begins a new series, so the series in
		// progress is folded into the high and low series first. Example: numbers 1, 2, 3, 1 close
		// a three-game series at the fourth game.
		if (number <= mCurrentNumber)
			checkSeries();
		mCurrentNumber = number;
		mCurrentSeriesPins += score;
		mCurrentSeriesGames++;
		mTotalPins += score;

		// Frames are read from index 1 through frameNumber.
		int limit = game.frameNumber;
		for (frameIndex = 1; frameIndex <= limit; frameIndex++) {
			frame = game.frames[frameIndex];

			// Every played frame counts as a first-ball attempt, the denominator for the strike,
			// pocket, split and washout rates.
			mFirstBallCount++;
			mFirstBallPins += frame.pinCount[0];
			if (frame.pocket)
				mPocketCount++;
			if (frame.split())
				mSplitCount++;
			if (frame.washout())
				mWashoutCount++;

			// States other than OPEN, SPARE and STRIKE add only to the first-ball, pocket, split and
			// washout totals above.
			switch (frame.state) {
			case BowlingFrame.STRIKE:
				mStrikeCount++;
				if (frame.pocket)
					mPocketStrikeCount++;
				// The frame after each strike counts toward the double and after-strike pocket
				// totals; the last frame has none after it.
				if (frameIndex < limit) {
					BowlingFrame next = game.frames[frameIndex + 1];

					mDoublesPossible++;
					if (next.state == BowlingFrame.STRIKE)
						mDoubleCount++;
					if (next.pocket)
						mAfterStrikePocketCount++;
				}
				break;

			case BowlingFrame.OPEN:		// Spare attempted but missed.
				updateLeaveTable(frame);
				mSpareAttempts++;
				if (frame.split())
					mSplitAttempts++;
				if (frame.washout())
					mWashoutAttempts++;
				// A first ball of nine feeds the single-pin spare rate.
				if (frame.pinCount[0] == 9)
					mNineCountAttempts++;
				break;

			case BowlingFrame.SPARE:
				updateLeaveTable(frame);
				mSpareAttempts++;
				mSparesMade++;
				if (frame.split()) {
					mSplitAttempts++;
					mSplitsMade++;
				}
				if (frame.washout()) {
					mWashoutAttempts++;
					mWashoutsMade++;
				}
				if (frame.pinCount[0] == 9) {
					mNineCountAttempts++;
					mNineCountsMade++;
				}
				break;
			}
		}
	}

	private void updateLeaveTable(BowlingFrame frame) {
		// Keeps bits 1 to 10 only, so index runs 0 to 1023 and always fits the arrays. Leaves
		// differing in other bits share a slot; the stored mask keeps the split bit, which
		// leaveString marks with '*'.
		int mask = frame.pinMask[0] & BowlingFrame.ALL_PINS;
		// Pins 7 and 10 give mask 128 + 1024 = 1152 and slot 576.
		int index = mask / 2;
		
		mLeaveMask[index] = mask | (frame.pinMask[0] & BowlingFrame.SPLIT_BIT);
		mLeaveCount[index]++;
		// The count covers every attempt at this leave and spared covers only made spares, giving
		// its conversion ratio.
		if (frame.state == BowlingFrame.SPARE)
			mLeaveSpared[index]++;
	}

	/**
	 * First moves the used slots to the front in slot order. Each write goes to an index no
	 * greater than the one being read, so no unread slot is overwritten. It then bubble-sorts by
	 * count, highest first, swapping all three arrays together so mask, count and spared stay
	 * aligned. Equal counts are never swapped, so ties keep slot order.
	 */
	private void sortLeaveTable() {
		int i, leave, count, s;
		boolean finished = false;
		
		mHighestLeave = -1;
		for (i = 0; i < MAX_LEAVE_COUNT; i++) {
			if (mLeaveCount[i] > 0) {
				mHighestLeave++;
				mLeaveMask[mHighestLeave] = mLeaveMask[i];
				mLeaveCount[mHighestLeave] = mLeaveCount[i];
				mLeaveSpared[mHighestLeave] = mLeaveSpared[i];
			}
		}

		// Bubble sort.
		while (!finished) {
			finished = true;
			for (i = 1; i <= mHighestLeave; i++) {
				if ((mLeaveCount[i - 1] < mLeaveCount[i])) {
					finished = false;
					leave = mLeaveMask[i];
					count = mLeaveCount[i];
					s = mLeaveSpared[i];
					mLeaveMask[i] = mLeaveMask[i - 1];
					mLeaveCount[i] = mLeaveCount[i - 1];
					mLeaveSpared[i] = mLeaveSpared[i - 1];
					mLeaveMask[i - 1] = leave;
					mLeaveCount[i - 1] = count;
					mLeaveSpared[i - 1] = s;
				}
			}
		}
	}

	/**
	 * Skips an empty series so the low-series sentinel is never replaced by zero, then resets for
	 * the next series.
	 */
	private void checkSeries() {
		if (mCurrentSeriesGames > 0) {
			if (mCurrentSeriesPins > mHighSeriesPins)
				mHighSeriesPins = mCurrentSeriesPins;
			if (mCurrentSeriesPins < mLowSeriesPins)
				mLowSeriesPins = mCurrentSeriesPins;
		}
		mCurrentSeriesPins = 0;
		mCurrentSeriesGames = 0;
	}

	/**
	 * Must follow the last processGame and precede strings or leaveStrings. It closes the final
	 * series (only when a positive game number was seen) and builds the sorted leave table. With
	 * no games it sets low game and low series to 0 instead of leaving their sentinels.
	 */
	public void finish() {
		if (mCurrentNumber > 0)
			checkSeries();
		if (mGameCount > 0)
			sortLeaveTable();
		else {
			mLowGame = 0;
			mLowSeriesPins = 0;
		}
	}

	private void clearStrings() {
		for (int i = 0; i < mStrings.length; i++)
			mStrings[i] = null;
	}
	
	/**
	 * Each row is label, tab, value, and percent rows add a counts column. Only the game count
	 * appears when no games were processed. The series rows appear only when the game numbers seen
	 * are not all equal.
	 */
	public String[] strings() {
		int index = 0;
		String[] result;
		
		mStrings[index++] = GAME_COUNT + String.valueOf(mGameCount);
		if (mGameCount > 0) {
			mStrings[index++] = AVERAGE + averageString(mTotalPins, mGameCount, true);
			mStrings[index++] = HIGH_GAME + String.valueOf(mHighGame);
			if (mMinGameNumber != mMaxGameNumber)
				mStrings[index++] = HIGH_SERIES + String.valueOf(mHighSeriesPins);
			mStrings[index++] = LOW_GAME + String.valueOf(mLowGame);
			if (mMinGameNumber != mMaxGameNumber)
				mStrings[index++] = LOW_SERIES + String.valueOf(mLowSeriesPins);
			mStrings[index++] = FIRST_BALL_PINS + averageString(mFirstBallPins, mFirstBallCount, true);
			mStrings[index++] = STRIKE_PERCENT + displayPercent(mStrikeCount, mFirstBallCount);
			mStrings[index++] = DOUBLE_PERCENT + displayPercent(mDoubleCount, mDoublesPossible);
			mStrings[index++] = POCKET_PERCENT + displayPercent(mPocketCount, mFirstBallCount);
			mStrings[index++] = AFTER_STRIKE_POCKET_PERCENT + displayPercent(mAfterStrikePocketCount, mDoublesPossible);
			mStrings[index++] = POCKET_STRIKE_PERCENT + displayPercent(mPocketStrikeCount, mPocketCount);
			mStrings[index++] = ALL_SPARE_PERCENT + displayPercent(mSparesMade, mSpareAttempts);
			mStrings[index++] = SINGLE_PIN_PERCENT + displayPercent(mNineCountsMade, mNineCountAttempts);
			// Makeable spares are all spare attempts and makes minus those on splits and on
			// washouts.
			mStrings[index++] = MAKEABLE_SPARE_PERCENT + displayPercent(mSparesMade - mSplitsMade - mWashoutsMade, mSpareAttempts - mSplitAttempts - mWashoutAttempts);
			mStrings[index++] = SPLIT_PERCENT + displayPercent(mSplitCount, mFirstBallCount);
			mStrings[index++] = SPLIT_SPARE_PERCENT + displayPercent(mSplitsMade, mSplitAttempts);
			mStrings[index++] = WASHOUT_PERCENT + displayPercent(mWashoutCount, mFirstBallCount);
			mStrings[index++] = WASHOUT_SPARE_PERCENT + displayPercent(mWashoutsMade, mWashoutAttempts);
		}
		result = new String[index];
		System.arraycopy(mStrings, 0, result, 0, index);
		
		clearStrings();
		return result;
	}
	
	public String toString() {
		String[] s;
		StringBuilder builder = new StringBuilder();
		
		s = strings();
		builder.append(header());
		builder.append('\n');
		
		for (int i = 0; i < s.length; i++) {
			builder.append(s[i]);
			builder.append('\n');
		}
		
		return builder.toString();
	}

	public int highestLeave() { return mHighestLeave; }
	public int leaveMask(int i) {	return mLeaveMask[i]; }
	public int leaveCount(int i) { return mLeaveCount[i]; }
	/**
	 * Truncates rather than rounds, unlike displayPercent: 2 spared of 3 gives 66.
	 */
	public int leavePercent(int i) {
		if (mLeaveCount[i] <= 0)
			return 0;
		else
			return mLeaveSpared[i] * 100 / mLeaveCount[i];
	}
	
	/**
	 * Lists the standing pins in ascending order from bit positions 1 to 10 and appends '*' when
	 * the split bit is set. Example: bits 7 and 10 plus the split bit give 7,10*.
	 */
	private String leaveString(int i) {
		String result = "";
		int mask = mLeaveMask[i] & BowlingFrame.ALL_PINS;
		
		for (int b = 1; b < 11; b++) {
			if ((mask & 0x0001 << b) != 0) {
				if (result.length() > 0) 
					result += "," + Integer.toString(b);
				else
					result = Integer.toString(b);
			}
		}

		if ((mLeaveMask[i] & BowlingFrame.SPLIT_BIT) != 0)
			result += "*";
		return result;
	}

	/**
	 * Reads the sorted table, so it is empty until finish runs with at least one game. Each row is
	 * pins, tab, percent, tab, then (spared/count).
	 */
	public String[] leaveStrings() {
		String[] result = new String[mHighestLeave + 1];

		for (int i = 0; i <= mHighestLeave; i++)
			result[i] = leaveString(i) + SEPARATOR + Integer.toString(leavePercent(i)) + SEPARATOR + "(" + Integer.toString(mLeaveSpared[i]) + "/" + Integer.toString(mLeaveCount[i]) + ")";

		return result;
	}

}
