/*
 * Stand-in for the host collaboration client, which cannot be had here: hands out the one naming context of
 * this JVM.
 */
package com.zenvotro.naming;

public class ContextManager
{
	private static final Context s_context = new Context();

	public static Context getInitialContext()
	{
		return s_context;
	}
}
