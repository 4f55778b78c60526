/*
 * Builds Data Interchange Format text, with every line ending in CRLF. A header section is a topic
 * line, a "0,n" pair line and a quoted string line. A data item is a type/value pair line followed
 * by a string line: numbers are "0,value" then "V", and strings and booleans are "1,0" then the
 * quoted text. BOT starts a row and EOD ends the data.
 */
package com.velromex.framesexporter;

public final class DIF
{
	// Data Interchange Format

	public static final String CRLF = "\r\n";

	public static String header(String type, int v, int s, String str)
	{
		return type + CRLF + String.valueOf(v) + "," + String.valueOf(s) + CRLF
			+ "\"" + str + "\"" + CRLF;
	}

	public static String tableHeader(String label)
	{
		return header("TABLE", 0, 1, label);
	}

	public static String vectorHeader(int count)
	{
		return header("VECTORS", 0, count, "");
	}

	public static String tupleHeader(int count)
	{
		return header("TUPLES", 0, count, "");
	}

	public static String dataHeader()
	{
		return header("DATA", 0, 0, "");
	}

	public static String BOT()
	{
		return "-1,0" + CRLF + "BOT\r\n";
	}

	public static String stringItem(String str)
	{
		return "1,0\r\n\"" + str + "\"" + CRLF;
	}

	public static String numericItem(int i)
	{
		return "0," + Integer.toString(i) + CRLF + "V" + CRLF;
	}

	public static String booleanItem(boolean b)
	{
		if (b) {
			return "1,0\r\n\"true\"\r\n";
		}
		return "1,0\r\n\"false\"\r\n";
	}

	public static String EOD()
	{
		return "-1,0" + CRLF + "EOD\r\n";
	}
}
