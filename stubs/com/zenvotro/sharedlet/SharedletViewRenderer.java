/*
 * Stand-in for the host collaboration client, which cannot be had here: what a view hands the host to show.
 */
package com.zenvotro.sharedlet;

public interface SharedletViewRenderer
{
}
