/*
 * Last wizard page: a side image beside an HTML message that is set on activation. Its null title
 * makes JWizard drop the banner, and because isLastCard returns true, Forward shows the finish
 * label and ends the wizard.
 */
package com.evtavel.util.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.InputEvent;

import javax.swing.JEditorPane;

public class FinishCard extends JWizardCard {
	private String m_sLastCard;
	private JEditorPane m_introPane;
	
	public FinishCard() {
		this("/com/evtavel/util/wizard/images/sidebar.gif");
	}
	
	public FinishCard(String sSideImage) {
		super("FinishCard", null, null);
		setLayout(new BorderLayout());
		setBackEnabled(true);
		setForwardEnabled(true);
		setCancelEnabled(true);
		
		m_introPane = new JEditorPane("text/html", "");
		m_introPane.setEditable(false);
		m_introPane.setSelectionColor(Color.white);
		m_introPane.setSelectedTextColor(Color.black);

		add("West", new ImageComponent(sSideImage, new Color(108,145,218)));
		add(m_introPane);
		
		setBackground(Color.white);
	}
	
	protected void setCardActive(Object[] args) {
		if(null != args) {
			// args[0] is the ID of the card that Back returns to, and args[1] is the HTML message.
			// Null args keep both values from the previous activation.
			m_sLastCard = (String)args[0];
			m_introPane.setText("<table><tr><td><td>" + (String)args[1] + "<td></tr></table>");
		}
	}

	public void backPressed(InputEvent ae) {
		if(null != m_sLastCard)
			m_wizard.setActiveCard(m_sLastCard);
	}

	/**
	 * The Finish card IS the last card.
	 */
	public boolean isLastCard() {
		return true;
	}
}
