/*
 * Stand-in for the host collaboration client, which cannot be had here: a renderer whose Swing component
 * the host puts into its main frame.
 */
package com.zenvotro.sharedlet;

import java.awt.Component;

public class JavaViewRenderer implements SharedletViewRenderer
{
	private SharedletView m_view;
	private Component m_component;

	public JavaViewRenderer(SharedletView view, Component component)
	{
		m_view = view;
		m_component = component;
	}

	public Component getComponent()
	{
		return m_component;
	}
}
