/*
 * Converts between a count of seconds since the start of 1904 in local time and a calendar date
 * held in public year, month and day fields, plus the seconds at that day's midnight.
 * setDate(String) parses and validates text of the form YYYY Mon DD, optionally followed by HH:MM.
 * It turns that text into seconds and passes them to setDate(long), which splits them back into
 * fields. dateTime and toString format the stored value. Every year divisible by four is handled
 * as a leap year, and a non-positive count means an empty value.
 */
package com.velromex.framesexporter;

import java.util.Calendar;

public final class Timestamp {
	private long mSeconds;
	public long midnight;
	public int year;
	public int month;
	public int day;

	/**
	 * Added to Unix-epoch seconds to count from 1904 instead of 1970; it equals 24107 days of
	 * 86400 seconds.
	 */
	private final static long SECONDS_BETWEEN_1904_AND_1970 = 2082844800;

	/**
	 * Both tables are indexed by month number 1 to 12, with slot 0 as a placeholder. The 0 in
	 * mNumberDays makes an unknown month fail the day-range check.
	 */
	private static final String[] mMonthNames = {"xxx","Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
	private static final int[] mNumberDays = {0,31,28,31,30,31,30,31,31,30,31,30,31};

	public static long currentTimestamp() {
		Calendar calendar;
		long timezoneOffset;
		long seconds;
		
		calendar = Calendar.getInstance();
		timezoneOffset = calendar.getTimeZone().getRawOffset();
		// getRawOffset is the zone's standard offset in milliseconds, without daylight saving. It
		// is added before dividing so the count is in local time.
		seconds = ((System.currentTimeMillis() + timezoneOffset) / 1000) + SECONDS_BETWEEN_1904_AND_1970;
		
		return seconds;
	}

	public Timestamp() {
		setDate(currentTimestamp());
	}

	public Timestamp(long seconds) {
		setDate(seconds);
	}

	public Timestamp(String strDate) {
		setDate(strDate);
	}

	public void reset() {
		mSeconds = 0;
		midnight = 0;
		year = 0;
		month = 0;
		day = 0;
	}

	/**
	 * Compares whole days only, so two stamps on the same day are neither before nor after each
	 * other.
	 */
	public boolean after(Timestamp that) { return (this.midnight > that.midnight); }

	public boolean before(Timestamp that) { return (this.midnight < that.midnight); }

	/**
	 * Returns 1 to 12 for an exact, case-sensitive three-letter match, else 0.
	 */
	private static int monthValue(String value) {
		int i, result;
		boolean finished = false;

		i = 1;
		result = 0;
		while ((!finished) && (i < 13)) {
			if (value.equals(mMonthNames[i])) {
				result = i;
				finished = true;
			}
			i++;
		}

		return result;
	}

	public boolean setDate(String strDate) {
		boolean bReturn;
		int hour, minute;
		int daysum, i, days;

		// Format must be: YYYY Mon DD- or-
		//								   YYYY Mon DD HH:MM
		try {
		Integer iMonth, iDay, iYear;
		// Strategy is to strip off the year then month then day.
		//   then the HH:MM if it exists.
		String strDateParam, strRemainder;
		int iIndex;

		hour = 0;
		minute = 0;
		bReturn = true;
		strRemainder = strDate.trim();
		iIndex = strRemainder.indexOf(' ');
		// A missing space makes indexOf return -1 and substring throw. That and any bad number
		// land in the catch and return false.
		iYear = Integer.valueOf(strRemainder.substring(0, iIndex));
		strRemainder = strRemainder.substring(iIndex + 1).trim();
		iIndex = strRemainder.indexOf(' ');
		strDateParam = strRemainder.substring(0, iIndex);
		iMonth = monthValue(strDateParam);
		strRemainder = strRemainder.substring(iIndex + 1).trim();
		iIndex = strRemainder.indexOf(' ');
		if (iIndex < 0) {
			strDateParam = strRemainder;
			iDay = Integer.valueOf(strDateParam);
		}
		else {
			strDateParam = strRemainder.substring(0, iIndex);
			iDay = Integer.valueOf(strDateParam);
			strRemainder = strRemainder.substring(iIndex + 1).trim();
			iIndex = strRemainder.indexOf(':');
			strDateParam = strRemainder.substring(0, iIndex);
			// Now I have a partial time-- strip it off.
			hour = Integer.valueOf(strDateParam);
			strRemainder = strRemainder.substring(iIndex + 1).trim();
			minute = Integer.valueOf(strRemainder);
		}

		// Now validate.
		days = mNumberDays[iMonth];
		if ((iMonth == 2) && (iYear % 4 == 0))
			days++;
		if ((iYear < 1970) || (iYear > 9999) || (iMonth <= 0) || (iDay < 1) || (iDay > days) ||
				(hour < 0) || (hour > 24) || (minute < 0) || (minute > 59)) {
			bReturn = false;
		}
		else {
			// Add-up the days,  months then the years.
			daysum = 0;
			daysum += iDay;
			for (i = 0; i < iMonth; i++)
				daysum += mNumberDays[i];
			if ((iMonth > 2) && (iYear % 4 == 0))
				daysum++;
			// Adds the days from the start of 1904 to the first day of the given year. The -0.25
			// makes this one less than the elapsed days, which the 1-based iDay restores. Example:
			// for 1970, floor(66 × 365.25 − 0.25) = 24106, and adding day 1 gives 24107.
			daysum += (long)Math.floor(((iYear - 1904.0) * 365.25) - 0.25);

			this.setDate(daysum * 86400L + hour * 3600 + minute * 60);
		}
		} catch (Exception e) {
			bReturn = false;
		}
		return bReturn;
	}

	public void setDate(long seconds) {
		if (seconds <= 0)
			reset();
		else {
			int monthDays;
			long dayStamp;
			int daySum;
			
			mSeconds = seconds;

			dayStamp = (seconds / 86400);
			// Integer truncation is needed here, hence the int casts below.
			midnight = dayStamp * 86400;
			// Year and day of year come from dividing by the average year length. Example: day
			// 24107 gives 24107 / 365.25 = 66.0…, so year 1970, and the remainder 0.5 gives day 1.
			year = 1904 + (int)(dayStamp / 365.25);
			day = (int)(dayStamp % 365.25) + 1;
			// Step through the months until the day of the year is covered.
			daySum = 0;
			month = 0;
			while (daySum < day) {
				month++;
				daySum += mNumberDays[month];
				if ((month == 2) && (year % 4 == 0))
					daySum++;
			}

			// Now get remainder day from current month.
			monthDays = mNumberDays[month];
			if ((month == 2) && (year % 4 == 0))
				monthDays++;
			// Turns the day of year into the day of month. Example: day 45 of a common year stops
			// at February with daySum 59, giving 28 − (59 − 45) = 14.
			day = monthDays - (daySum - day);
		}
	}

	/**
	 * Left-pads with zeros to the given width, so 5 with width 2 becomes 05.
	 */
	private String intToStrL(int val, int digits) {
		String result = String.valueOf(val);

		while (result.length() < digits)
			result = '0' + result;
		return result;
	}

	public String dateTime() {
		String result = "";
		int hour, min;

		if (mSeconds <= 0) {
			result = "";		// Empty string.
		}
		else {
			hour = (int)(mSeconds % 86400) / 3600;
			min = (int)(mSeconds % 3600) / 60;
			result = String.valueOf(this.year) + " " + mMonthNames[this.month] + " " + String.valueOf(this.day) + " " + intToStrL(hour, 2) + ":" + intToStrL(min, 2);
		}
		return result;
	}

	public String toString() {
		String result = "";
		
		if (mSeconds <= 0)
			result = "";	// Empty string.
		else
			result = String.valueOf(year) + " " + mMonthNames[month] + " " + String.valueOf(day);
		return result;
	}

}
