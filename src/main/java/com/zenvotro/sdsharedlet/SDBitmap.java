/*
 * A captured screen as SDSharedlet.getBitmap returns it: width and height in pixels, format in
 * bits a pixel and the pixels' bytes, row by row.
 */
package com.zenvotro.sdsharedlet;

class SDBitmap
{
	int width;
	int height;
	int format;
	byte[] data;
}
