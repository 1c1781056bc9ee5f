/*
 * Stand-in for the maker's utility library, which cannot be had here: shows a registered
 * component's tool tip after the initial delay and hides it when the pointer leaves or presses.
 */
package com.zenvotro.util.ui;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.Timer;

public class ZenvotroToolTipManager extends MouseAdapter implements ActionListener
{
	private Timer m_timer = new Timer(750, this);
	private JComponent m_component;
	private Popup m_popup;

	public ZenvotroToolTipManager()
	{
		m_timer.setRepeats(false);
	}

	public void setInitialDelay(int delay)
	{
		m_timer.setInitialDelay(delay);
	}

	public void registerComponent(JComponent component)
	{
		component.addMouseListener(this);
	}

	public void mouseEntered(MouseEvent e)
	{
		m_component = (JComponent)e.getSource();
		m_timer.restart();
	}

	public void mouseExited(MouseEvent e)
	{
		hide();
	}

	public void mousePressed(MouseEvent e)
	{
		hide();
	}

	public void actionPerformed(ActionEvent e)
	{
		if(m_component.getToolTipText() == null || !m_component.isShowing())
			return;
		JToolTip tip = m_component.createToolTip();
		tip.setTipText(m_component.getToolTipText());
		Point pt = m_component.getLocationOnScreen();
		m_popup = PopupFactory.getSharedInstance().getPopup(m_component, tip, pt.x, pt.y + m_component.getHeight());
		m_popup.show();
	}

	private void hide()
	{
		m_timer.stop();
		if(m_popup != null)
			m_popup.hide();
		m_popup = null;
	}
}
