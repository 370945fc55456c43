/*
 * Dialog that shows wizard pages in a CardLayout, with an optional title banner above them and
 * Back, Next and Cancel buttons below. addCard registers cards and shows the first one at once;
 * setActiveCard later switches pages by ID, usually from a card's backPressed or forwardPressed.
 * Mouse releases and Enter key releases on the three buttons go to the active card. Cancel and
 * closing the window go to exitWizard, which ends the JVM. Each switch rebuilds the banner from
 * the card's title, description and icon, and removes the banner for untitled cards.
 */
package com.evtavel.util.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

public class JWizard extends JDialog implements KeyListener, WindowListener, MouseListener {
	/**
	 * Cards in order of addition. setActiveCard searches this list by ID, and addCard uses its
	 * size to spot the first card.
	 */
	private LinkedList m_cards;
	/**
	 * Null until the first addCard; button events are ignored while it is null.
	 */
	private JWizardCard m_activeCard;
	private JLabel m_titleLabel;
	private JTextArea m_descArea;
	private JPanel m_topPanel;
	private JPanel m_contentPanel;
	private CardLayout m_cardLayout;
	/**
	 * White filler 30 pixels wide, placed in the banner's East slot when a titled card has no
	 * icon.
	 */
	private JPanel m_iconDummy;
	private ImageComponent m_icon;
	public JButton m_backButton;
	public JButton m_forwardButton;
	public JButton m_cancelButton;
	
	private final static int BANNER_HEIGHT = 65;

	/**
	 * Height in pixels of the title and description area and of the icon filler. The no-argument
	 * constructor uses 65.
	 */
	private int m_iBannerHeight;
	
	public JWizard(int iBannerHeight) {
		m_cards = new LinkedList();
		m_iBannerHeight = iBannerHeight;
		this.getContentPane().setLayout(new BorderLayout());
		this.setSize(new Dimension(500, 415));
		this.setResizable(false);
		this.addWindowListener(this);
		
		m_titleLabel = new JLabel();
		Font titleFont = m_titleLabel.getFont();
		m_titleLabel.setFont(new Font(titleFont.getName(), Font.BOLD, titleFont.getSize()));
		
		JPanel titlePanel = new JPanel();
		titlePanel.setBackground(Color.white);
		FlowLayout flowLayout;
		flowLayout = new FlowLayout();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		JLabel blank = new JLabel(" ");
		titlePanel.add(blank);
		titlePanel.add(m_titleLabel);
		
		m_descArea = new JTextArea();
		m_descArea.setLineWrap(true);
		m_descArea.setWrapStyleWord(true);
		Font descFont = m_descArea.getFont();
		m_descArea.setFont(new Font(titleFont.getName(), Font.PLAIN, descFont.getSize()));
		m_descArea.setEditable(false);
		
		JPanel descPanel = new JPanel();
		descPanel.setBackground(Color.white);
		descPanel.setLayout(new BorderLayout());
		JLabel blank2 = new JLabel("          ");
		descPanel.add("West", blank2);
		descPanel.add("Center", m_descArea);

		JPanel titleDescPanel = new JPanel();
		titleDescPanel.setBackground(Color.white);
		// BorderLayout stretches a North component to full width, so only this height takes
		// effect.
		titleDescPanel.setPreferredSize(new Dimension(0, m_iBannerHeight));
		titleDescPanel.setLayout(new BorderLayout());
		titleDescPanel.add("North", titlePanel);
		titleDescPanel.add("Center", descPanel);
		
		m_topPanel = new JPanel();
		m_topPanel.setLayout(new BorderLayout());
		
		m_topPanel.add("Center", titleDescPanel);
		
		// The buttons report through mouse-release and key-release listeners rather than an
		// ActionListener.
		m_backButton = new JButton(WizardResources.i().getString("button.back.label"));
		m_backButton.addMouseListener(this);
		m_backButton.addKeyListener(this);
		m_forwardButton = new JButton(WizardResources.i().getString("button.next.label"));
		m_forwardButton.addMouseListener(this);
		m_forwardButton.addKeyListener(this);
		JPanel backNextPanel = new JPanel();
		BorderLayout bl = new BorderLayout();
		bl.setHgap(0);
		bl.setVgap(0);
		backNextPanel.setLayout(bl);
		backNextPanel.add("West", m_backButton);
		backNextPanel.add("East", m_forwardButton);

		m_cancelButton = new JButton(WizardResources.i().getString("button.cancel.label"));
		m_cancelButton.addMouseListener(this);
		m_cancelButton.addKeyListener(this);
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonsPanel.add(backNextPanel);
		buttonsPanel.add(m_cancelButton);
		
		m_cardLayout= new CardLayout();
		m_contentPanel = new JPanel();
		m_contentPanel.setLayout(m_cardLayout);
		m_contentPanel.setBorder(new EtchedBorder());

		getContentPane().add("North", m_topPanel);
		getContentPane().add("Center", m_contentPanel);
		getContentPane().add("South", buttonsPanel);
		
		this.m_backButton.setNextFocusableComponent(this.m_forwardButton);
		this.m_forwardButton.setNextFocusableComponent(this.m_cancelButton);
		this.m_cancelButton.setNextFocusableComponent(this.m_backButton);
	}
	
	public JWizard() {
		this(BANNER_HEIGHT);
	}
	
	public void mouseClicked(MouseEvent e) {
	}
	
	public void mouseEntered(MouseEvent e) {
	}
	
	public void mouseExited(MouseEvent e) {
	}
	
	public void mousePressed(MouseEvent e) {
	}
	
	/**
	 * A release acts only when that button is enabled. Cancel also needs an active card before
	 * exitWizard runs.
	 */
	public void mouseReleased(MouseEvent e) {
		if(e.getSource() == m_backButton && m_backButton.isEnabled()) {
			if(null != m_activeCard)
				m_activeCard.backPressed(e);
		} else if(e.getSource() == m_forwardButton && m_forwardButton.isEnabled()) {
			if(null != m_activeCard)
				m_activeCard.forwardPressed(e);
		} else if(e.getSource() == m_cancelButton && m_cancelButton.isEnabled()) {
			if(null != m_activeCard)
				exitWizard(e);
		}
	}

	public void keyPressed(KeyEvent e) {
	}
	
	/**
	 * Enter released on a focused button makes the same card call as a mouse release on it.
	 */
	public void keyReleased(KeyEvent e) {
		if(e.getKeyCode() == KeyEvent.VK_ENTER) {
			if(e.getSource() == m_backButton) {
				if(null != m_activeCard)
					m_activeCard.backPressed(e);
			} else if(e.getSource() == m_forwardButton) {
				if(null != m_activeCard)
					m_activeCard.forwardPressed(e);
			} else if(e.getSource() == m_cancelButton) {
				if(null != m_activeCard)
					exitWizard(e);
			}
		}
	}
	
	public void keyTyped(KeyEvent e) {
	}
	
	/**
	 * Gives the active card its setInactive call, disposes the dialog and then ends the JVM with
	 * status 0, so code after this call never runs.
	 */
	public void exitWizard(java.awt.event.InputEvent ae) {
		if(null != m_activeCard)
			m_activeCard.setInactive();
		this.dispose();
		System.exit(0);
	}
	
	public void setBackEnabled(boolean bEnabled) {
		m_backButton.setEnabled(bEnabled);
	}
	
	public void setForwardEnabled(boolean bEnabled) {
		m_forwardButton.setEnabled(bEnabled);
	}
	
	public void setCancelEnabled(boolean bEnabled) {
		m_cancelButton.setEnabled(bEnabled);
	}
	
	/**
	 * Attaches the card and registers it in the CardLayout under its ID. Only the first card added
	 * is activated here, with null arguments; later cards wait for setActiveCard.
	 */
	public void addCard(JWizardCard card) {
		card.setWizard(this);
		
		m_contentPanel.add(card, card.getID());
		
		if(m_cards.size() == 0) {
			card.setActive(null);
			m_activeCard = card;
			
			// The old icon or filler is removed before the new one is added, so the East slot
			// holds a single component. The top panel is then re-added as North.
			if(null != card.getTitle()) {
				if(null != m_icon)
					m_topPanel.remove(m_icon);
				if(null != m_iconDummy)
					m_topPanel.remove(m_iconDummy);
				if(null != card.getIcon()) {
					m_icon = new ImageComponent(card.getIcon(), Color.white);
					m_topPanel.add("East", m_icon);
				} else {
					m_iconDummy = new JPanel();
					m_iconDummy.setBackground(Color.white);
					m_iconDummy.setPreferredSize(new Dimension(30, m_iBannerHeight));
					m_topPanel.add("East", m_iconDummy);
				}
				getContentPane().add("North", m_topPanel);
				m_titleLabel.setText(card.getTitle());
				if(null != card.getDescription())
					m_descArea.setText(card.getDescription());
				else
					m_descArea.setText(null);
			} else {
				// Untitled card: the whole banner is taken out of the dialog.
				if(null != m_icon)
					m_topPanel.remove(m_icon);
				getContentPane().remove(m_topPanel);
			}

			m_cardLayout.show(m_contentPanel, card.getID());
		}
		m_cards.add(card);
	}
	
	public void setActiveCard(String sCardID) {
		setActiveCard(sCardID, null);
	}
	
	/**
	 * Stops at the first card whose ID matches; an unknown ID changes nothing. The old card is
	 * deactivated before the new one is activated with args. The forward button becomes Finish
	 * when the new card reports isLastCard.
	 */
	public void setActiveCard(String sCardID, Object[] args) {
		Iterator it = m_cards.iterator();
		while(it.hasNext()) {
			JWizardCard card = (JWizardCard)it.next();
			
			if(card.getID().equals(sCardID)) {
				this.m_cancelButton.setNextFocusableComponent(this.m_backButton);
				m_forwardButton.requestFocus();
				if(null != m_activeCard)
					m_activeCard.setInactive();
				card.setActive(args);
				m_activeCard = card;
				if(card.isLastCard())
					m_forwardButton.setText(WizardResources.i().getString("button.finish.label"));
				else
					m_forwardButton.setText(WizardResources.i().getString("button.next.label"));
				if(null != card.getTitle()) {
					if(null != m_icon)
						m_topPanel.remove(m_icon);
					if(null != m_iconDummy)
						m_topPanel.remove(m_iconDummy);
					if(null != card.getIcon()) {
						m_icon = new ImageComponent(card.getIcon(), Color.white);
						m_topPanel.add("East", m_icon);
					} else {
						m_iconDummy = new JPanel();
						m_iconDummy.setBackground(Color.white);
						m_iconDummy.setPreferredSize(new Dimension(30, m_iBannerHeight));
						m_topPanel.add("East", m_iconDummy);
					}
					getContentPane().add("North", m_topPanel);
					m_titleLabel.setText(card.getTitle());
					if(null != card.getDescription())
						m_descArea.setText(card.getDescription());
					else
						m_descArea.setText(null);
				} else {
					if(null != m_icon)
						m_topPanel.remove(m_icon);
					getContentPane().remove(m_topPanel);
					// Lays out the content pane again at once, now without the banner.
					getContentPane().doLayout();
				}
				m_cardLayout.show(m_contentPanel, card.getID());
				break;
			}
		}
	}

	public void setVisible(boolean bVisible) {
		// Focus can be requested only once the dialog is showing, so the request comes after
		// super.setVisible.
		super.setVisible(bVisible);
		if(bVisible) {
			m_forwardButton.requestFocus();
		}
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
		// Closing the window counts as Cancel; null is passed because there is no input event.
		exitWizard(null);
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");			
		} catch (Exception e) {
			// no Windows look and feel on this platform: keep the default one
		}
		try {
			// Demo: five test cards, with the first shown at once.
			JWizard w = new JWizard();
			w.addCard(new TestCard());
			w.addCard(new TestCard2());
			w.addCard(new TestCard3());
			w.addCard(new TestCard4());
			w.addCard(new TestCard5());
			Dimension dim = w.getToolkit().getScreenSize();
			java.awt.Rectangle abounds = w.getBounds();
			// For example, a 1280x1024 screen and the 500x415 dialog give (390, 304) after integer
			// division.
			w.setLocation((dim.width - abounds.width) / 2, (dim.height - abounds.height) / 2);
			w.setTitle("Test Wizard");
			w.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
