/*
 * Shows HTML text in a read-only dialog that always scrolls vertically, centred on its owner when
 * one is given. The editor pane sends its key and hyperlink events back to the dialog. Escape
 * hides the dialog, and an activated link's URL string goes to BrowserControl.displayURL.
 */
package com.evtavel.util.wizard;

import com.evtavel.util.BrowserControl;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class HtmlDialog extends JDialog implements KeyListener, HyperlinkListener {
	public HtmlDialog(Dialog owner, String sTitle, boolean bModal, String sText, int iWidth, int iHeight) {
		super(owner, sTitle, bModal);

		this.setSize(new Dimension(iWidth, iHeight));
		this.setBackground(java.awt.Color.white);
		
		if(null != owner) {
			// The owner must be showing on screen for getLocationOnScreen. For example, a 400x300
			// dialog over a 600x400 owner at (100,100) gets centre (400,300) and location
			// (200,150).
			java.awt.Point ownerLocation = owner.getLocationOnScreen();
			java.awt.Point ownerCenter =
				new java.awt.Point(ownerLocation.x + owner.getWidth()/2, ownerLocation.y + owner.getHeight()/2);
			java.awt.Point dialogLocation =
				new java.awt.Point(ownerCenter.x - this.getWidth()/2, ownerCenter.y - this.getHeight()/2);
			this.setLocation(dialogLocation);
		}
		
		JEditorPane pane = new JEditorPane();
		pane.setContentType("text/html");
		pane.setEditable(false);
		pane.setText(sText);
		pane.addKeyListener(this);
		pane.addHyperlinkListener(this);
		
		JScrollPane scrollPane = new JScrollPane(pane, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// Puts the caret at the start so the view opens at the top of the text.
		pane.setCaretPosition(0);
		this.getContentPane().add(scrollPane);
	}
	
	public void hyperlinkUpdate(HyperlinkEvent he) {
		if(he.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
			BrowserControl.displayURL(he.getURL().toString());
	}
	
	public void keyPressed(KeyEvent ke) {
		// Escape only hides the dialog without disposing it, so it can be shown again.
		if(ke.getKeyCode() == KeyEvent.VK_ESCAPE)
			setVisible(false);
	}
	
	public void keyReleased(KeyEvent ke) {
	}

	public void keyTyped(KeyEvent ke) {
	}

}
