/*
 * First wizard page: fixed HTML beside a side image, with Back disabled. Forward activates the
 * card whose ID was given at construction and passes this card's own ID, "IntroCard", as the only
 * argument.
 */
package com.evtavel.util.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.InputEvent;

import javax.swing.JEditorPane;

public class IntroCard extends JWizardCard {
	private String m_sNextCard;
	
	public IntroCard(String sHtmlText, String sNextCard) {
		this(sHtmlText, sNextCard, "/com/evtavel/util/wizard/images/sidebar.gif");
	}
	
	public IntroCard(String sHtmlText, String sNextCard, String sIcon) {
		// Null title and description make JWizard hide its banner while this card is shown.
		super("IntroCard", null, null, sIcon);
		m_sNextCard = sNextCard;
		setLayout(new BorderLayout());
		setBackEnabled(false);
		setForwardEnabled(true);
		setCancelEnabled(true);
		
		JEditorPane introPane = new JEditorPane("text/html", "<table><tr><td><td>" + sHtmlText + "<td></tr></table>");
		introPane.setEditable(false);
		introPane.setSelectionColor(Color.white);
		introPane.setSelectedTextColor(Color.black);
		add("West", new ImageComponent(sIcon, new Color(108,145,218)));
		add(introPane);

		setBackground(Color.white);
	}
	
	public void forwardPressed(InputEvent ae) {
		m_wizard.setActiveCard(m_sNextCard, new Object[] { "IntroCard" });
	}
}
