/*
 * Stand-in for the maker's utility library, which cannot be had here: reads a stream whole.
 */
package com.zenvotro.util.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil
{
	public static byte[] inputStreamToBytes(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for(int n = in.read(buf); n >= 0; n = in.read(buf))
			bytes.write(buf, 0, n);
		in.close();
		return bytes.toByteArray();
	}
}
