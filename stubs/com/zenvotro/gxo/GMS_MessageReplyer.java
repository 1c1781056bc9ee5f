/*
 * Stand-in for the collaboration server's messaging, which cannot be had here: answers a request.
 */
package com.zenvotro.gxo;

public interface GMS_MessageReplyer
{
}
