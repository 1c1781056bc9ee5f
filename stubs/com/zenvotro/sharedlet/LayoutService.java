/*
 * Stand-in for the host collaboration client, which cannot be had here: the host's window layout service.
 */
package com.zenvotro.sharedlet;

public interface LayoutService
{
}
