/*
 * The "Current Applications" dialog of List All Apps: a list of the running applications, shown
 * by name, and a Share button that shares the chosen one through the SDWrapper.
 */
package com.zenvotro.sdsharedlet;

import com.zenvotro.util.nativeutils.NativeUtilsWrapper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;

class SDCurAppsDialog extends JDialog implements ActionListener
{
	/**
	 * Fixed size, so that getDimension is right before the dialog is first shown.
	 */
	private static final int DIALOG_WIDTH	 = 300;
	private static final int DIALOG_HEIGHT	 = 200;

	private SDWrapper m_sdWrapper;
	private JList m_appList = new JList();

	SDCurAppsDialog(SDWrapper sdWrapper, JFrame owner)
	{
		super(owner, "Current Applications");
		m_sdWrapper = sdWrapper;

		JButton shareButton = new JButton("Share");
		shareButton.addActionListener(this);
		getContentPane().add(new JScrollPane(m_appList), BorderLayout.CENTER);
		getContentPane().add(shareButton, BorderLayout.SOUTH);

		setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		setResizable(false);
	}

	Dimension getDimension()
	{
		return getSize();
	}

	void show(Object[] apps)
	{
		m_appList.setListData(apps);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		// With nothing chosen the dialog stays as it is.
		NativeUtilsWrapper.SharedAppInfo app = (NativeUtilsWrapper.SharedAppInfo)m_appList.getSelectedValue();
		if(app != null)
		{
			m_sdWrapper.ClickToShare(app.getId(), 1);
			setVisible(false);
		}
	}
}
