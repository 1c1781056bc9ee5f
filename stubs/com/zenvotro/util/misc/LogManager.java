/*
 * Stand-in for the maker's utility library, which cannot be had here: writes log lines to
 * standard output and errors, with their stack trace, to standard error.
 */
package com.zenvotro.util.misc;

public class LogManager
{
	public static void log(String source, String msg)
	{
		System.out.println(source + ": " + msg);
	}

	public static void err(String source, String msg, Exception ex)
	{
		System.err.println(source + ": " + msg);
		if(ex != null)
			ex.printStackTrace();
	}
}
