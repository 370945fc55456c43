/*
 * Base class for wizard pages. It holds a card's ID, an optional title, description and banner
 * icon, and the enabled states it wants for Back, Forward and Cancel. JWizard calls setWizard when
 * the card is added, then setActive and setInactive as pages switch. setActive pushes the stored
 * button states to the wizard before the setCardActive hook runs. Each enable setter stores its
 * state and, once the card is attached, applies it to the wizard at once.
 */
package com.evtavel.util.wizard;

import javax.swing.JPanel;

public abstract class JWizardCard extends JPanel {
	protected JWizard m_wizard;
	private String m_sID;
	protected boolean m_bBackEnabled = true;
	protected boolean m_bForwardEnabled = true;
	protected boolean m_bCancelEnabled = true;
	private String m_sTitle;
	private String m_sDescription;
	private String m_sIcon;
	
	public JWizardCard(String sID, String sTitle, String sDescription) {
		this(sID, sTitle, sDescription, null);
	}
	
	public JWizardCard(String sID, String sTitle, String sDescription, String sIcon) {
		m_sID = sID;
		m_sTitle = sTitle;
		m_sDescription = sDescription;
		m_sIcon = sIcon;
	}
	
	public String getID() {
		return m_sID;
	}
	
	public String getTitle() {
		return m_sTitle;
	}
	
	public String getDescription() {
		return m_sDescription;
	}
	
	public String getIcon() {
		return m_sIcon;
	}
	
	void setWizard(JWizard wizard) {
		m_wizard = wizard;
	}
	
	public void setActive(Object[] args) {
		if(null != m_wizard) {
			m_wizard.setBackEnabled(m_bBackEnabled);
			m_wizard.setForwardEnabled(m_bForwardEnabled);
			m_wizard.setCancelEnabled(m_bCancelEnabled);
		}
		setCardActive(args);
	}

	protected void setCardActive(Object[] args) {
	}
	
	public void setInactive() {
		setCardInactive();
	}
	
	protected void setCardInactive() {
	}
	
	public void setBackEnabled(boolean bEnabled) {
		m_bBackEnabled = bEnabled;
		if(null != m_wizard) {
			m_wizard.setBackEnabled(bEnabled);
		}
	}
	
	public void backPressed(java.awt.event.InputEvent ae) {
	}
	
	/**
	 * Forward does nothing unless this is the last card, which ends the wizard; m_wizard must
	 * already be set.
	 */
	public void forwardPressed(java.awt.event.InputEvent ae) {
		if(isLastCard())
			m_wizard.exitWizard(ae);
	}
	
	public void setForwardEnabled(boolean bEnabled) {
		m_bForwardEnabled = bEnabled;
		if(null != m_wizard) {
			m_wizard.setForwardEnabled(bEnabled);
		}
	}
	
	public void setCancelEnabled(boolean bEnabled) {
		m_bCancelEnabled = bEnabled;
		if(null != m_wizard) {
			m_wizard.setCancelEnabled(bEnabled);
		}
	}
	
	public boolean isLastCard() {
		return false;
	}
}
