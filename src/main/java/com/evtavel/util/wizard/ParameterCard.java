/*
 * Builds a wizard card from the fields a subclass returns from getParameterFields, creating a
 * checkbox, password field or text field for each and stacking them under their labels. Text
 * fields report every document change so the forward button follows checkForward, Enter moves
 * forward when checkForward passes, and gaining focus selects a field's text. Field values persist
 * in a properties file in the user's home directory, keyed by the runtime class name and
 * zero-based field index. They are loaded at construction, written when forward is pressed with
 * ALT held, and removed with CTRL held. An optional help button opens an HTML dialog that is built
 * once and reused.
 */
package com.evtavel.util.wizard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class ParameterCard extends JWizardCard
    implements ActionListener, KeyListener, DocumentListener, FocusListener
{
	/**
	 * Set by setCardActive just before it focuses the first field, so focusGained skips the
	 * select-all once; every focusGained clears it again.
	 */
	private boolean m_bIgnoreNextFocus;

	private JButton m_confusedButton;
	/**
	 * Parallel to m_fields; both arrays follow the order of getParameterFields.
	 */
	protected JLabel[] m_labels;
	/**
	 * Each element is a JCheckBox, JPasswordField or JTextField, chosen from the matching
	 * ParameterField.
	 */
	protected JComponent[] m_fields;
	
	/**
	 * Created on the first help click, then reused, and hidden by setCardInactive.
	 */
	private HtmlDialog m_helpDialog;
	
	 /**
	  * Column count for both text and password fields.
	  */
	 private static final int TEXT_FIELD_WIDTH = 25;

	// Constructor ------------------------------------------------------------
	public ParameterCard(String sID, String sTitle, String sDescription, String sIcon)
	{
		super(sID, sTitle, sDescription, sIcon);

		// Allow the user to go back and cancel.  The forward button stays
		//  off until checkForward() passes:
		setBackEnabled(true);
		// Initial values are set before the document listener is attached, so only values restored
		// by loadState or later edits re-evaluate checkForward and can turn this on.
		setForwardEnabled(false);
		setCancelEnabled(true);

		// Organize components on the card:
		setLayout(new BorderLayout());

		// Stack parameter fields vertically:
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new BoxLayout(fieldsPanel, BoxLayout.Y_AXIS));

		// Leading empty panel:
		fieldsPanel.add(new JPanel());


		// Add a text field for each parameter:
		JTextField textField = new JTextField();
		// This runs inside the superclass constructor chain, so a subclass's own instance fields
		// are not yet initialized when getParameterFields and getHtmlHelp are called.
		ParameterField[] fields = getParameterFields();
		m_fields = new JComponent[fields.length];
		m_labels = new JLabel[fields.length];
		for (int i = 0; i < fields.length; i++) 
		{
			// The checkbox flag is tested before the password flag, so a field marked as both
			// becomes a checkbox.
			if(fields[i].isCheckbox())
			{
				m_fields[i] = new JCheckBox();
			}
			else if (fields[i].isPasswordField())
			{
				m_fields[i] = new JPasswordField(TEXT_FIELD_WIDTH);
				// Gives the password field the font of a plain text field so both kinds look
				// alike.
				m_fields[i].setFont(textField.getFont());
			} 
			else 
			{
				m_fields[i] = new JTextField(TEXT_FIELD_WIDTH);
			}
						
			// For a checkbox the value goes through Boolean: "true" in any letter case selects it,
			// and any other text leaves it unselected.
			if (null != fields[i].getInitialValue())
			{
				if(m_fields[i] instanceof JTextField)
				{
					((JTextField)m_fields[i]).setText(fields[i].getInitialValue());
				}
				else if(m_fields[i] instanceof JCheckBox)
				{
					((JCheckBox)m_fields[i]).setSelected((new Boolean(fields[i].getInitialValue())).booleanValue());
				}
			}

			// JPasswordField extends JTextField, so password fields get these listeners too;
			// checkbox changes never re-evaluate checkForward.
			if(m_fields[i] instanceof JTextField)
			{
				// Add listeners such that the forward button is enabled only when
				//  the checkForward() method returns true:
				((JTextField)m_fields[i]).getDocument().addDocumentListener(this);
				((JTextField)m_fields[i]).addKeyListener(this);   // to support <ENTER>
				((JTextField)m_fields[i]).addFocusListener(this); // to select field upon focus
			}

			// Set focus order (based on order of getParameterFields(...)
			//  method):
			if (i > 0)
				m_fields[i - 1].setNextFocusableComponent(m_fields[i]);

			JLabel label = new JLabel(fields[i].getLabel());
			m_labels[i] = label;
			
			if( m_fields[i] instanceof JTextField)
				fieldsPanel.add(createTextFieldPanel(label, (JTextField)m_fields[i]));
			else if(m_fields[i] instanceof JCheckBox)
				fieldsPanel.add(createCheckboxPanel(label, (JCheckBox)m_fields[i]));
		}




		// Get the HTML help for this card, if any:
		String sHelp = getHtmlHelp();

		// Add left & right spacers:
		JPanel leftSpacer = new JPanel();
		// A 40-pixel width gives horizontal margins; the height of 1 does not matter because
		// BorderLayout stretches WEST and EAST components vertically.
		leftSpacer.setPreferredSize(new Dimension(40, 1));
		JPanel rightSpacer = new JPanel();
		rightSpacer.setPreferredSize(new Dimension(40, 1));

		// Add UI components to card:
		this.add(fieldsPanel, BorderLayout.CENTER);
		this.add(leftSpacer, BorderLayout.WEST);
		this.add(rightSpacer, BorderLayout.EAST);
		// The help button exists only when getHtmlHelp returns non-null.
		if (null != sHelp) {
			JPanel confusedPanel = new JPanel();
			confusedPanel.setLayout(new BorderLayout());

			URL confusedUrl = getClass().getResource("/com/evtavel/util/wizard/images/confused.gif");
			ImageIcon icon = new ImageIcon(confusedUrl);
			m_confusedButton = new JButton(icon);
			m_confusedButton.setFocusPainted(false);
			m_confusedButton.setPreferredSize(new Dimension(28, 28));
			m_confusedButton.addActionListener(this);
			// Together with the cancel-button link made in setCardActive, focus runs cancel, then
			// help, then the first field; this assumes at least one parameter field.
			m_confusedButton.setNextFocusableComponent(m_fields[0]);

			confusedPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
			confusedPanel.add(m_confusedButton, BorderLayout.EAST);
			this.add(confusedPanel, BorderLayout.SOUTH);
		}
		
		// Load the field values from the home directory:
		loadState();
		
		// Runs after loadState, so subclass code here sees the restored field values.
		postConstruction();
	}
	
	protected void postConstruction()
	{
		// default does nothing
	}

	// private/protected methods ----------------------------------------------
	protected String getFieldValue(int iFieldNumber){
		// iFieldNumber is 1-based: passing 1 reads m_fields[0].
		String sFieldValue = null;

		// JPasswordField is tested before JTextField because it is a subclass and would otherwise
		// be read with getText; a checkbox yields "true" or "false".
		if( m_fields[iFieldNumber - 1] instanceof JPasswordField)
			sFieldValue = new String(((JPasswordField)m_fields[iFieldNumber - 1]).getPassword());
		else if( m_fields[iFieldNumber - 1] instanceof JTextField)
			sFieldValue = ((JTextField)m_fields[iFieldNumber - 1]).getText();
		else if( m_fields[iFieldNumber - 1] instanceof JCheckBox)
			sFieldValue = (new Boolean((((JCheckBox)m_fields[iFieldNumber - 1]).isSelected()))).toString();
		
		return sFieldValue;
	}

	/**
	 *  Reimplement to provide HTML help for this parameter card.  If no help is
	 *  needed, return null.
	 *
	 */
	protected String getHtmlHelp(){
		return null;
	}

	public abstract ParameterField[] getParameterFields();

	public void keyPressed(KeyEvent ke){}

	public void keyReleased(KeyEvent ke){
		// Acts on key release, and only when Enter came from one of this card's text fields and
		// checkForward passes.
		if (KeyEvent.VK_ENTER != ke.getKeyCode())
			return;

		// Loop through the fields to see if the user
		//  hit ENTER on any one of them:
		for (int i = 0; i < m_fields.length; i++){
			// Only text fields are checked, since some of the parameter
			// fields may not be text fields.

			if (m_fields[i] instanceof JTextField && m_fields[i] == ke.getSource() && checkForward()){
				// Passing the KeyEvent keeps its modifiers, so ALT or CTRL held with Enter also
				// saves or clears the stored values.
				forwardPressed(ke);
				return;
			}
		}
	}

	public void keyTyped(KeyEvent ke){}

	private void loadState(){
		if(null == m_fields)
			return;
		
		// If user.home is not an existing directory, nothing is loaded and the fields keep their
		// initial values.
		String sHomeDir = System.getProperty("user.home");
		File homeDir = new File(sHomeDir);
		
		if(!homeDir.exists() || !homeDir.isDirectory())
			return;
		
		Properties props = new Properties();
		// One file is shared by every card; keys are prefixed with the card's class name, so for a
		// subclass named Foo the second field's key is Foo.1.
		File propsFile = new File(homeDir, "czex_wizard.properties");
		if(propsFile.exists()){
			// Read failures are ignored, leaving props empty, so no field is changed.
			try{
				FileInputStream fis = new FileInputStream(propsFile);
				props.load(fis);
				fis.close();
			}
			catch(IOException ioe){
			}
		}

		for(int i = 0; i < m_fields.length; i++){
			String sPropname = new StringBuffer().append(getClass().getName()).append(".").append(i).toString();
			String sValue = props.getProperty(sPropname);
			// Fields with no stored key keep their initial value; a stored checkbox value is
			// parsed the same way as an initial value.
			if(null != sValue){
				if(m_fields[i] instanceof JTextField)
					((JTextField)m_fields[i]).setText(sValue);
				else if(m_fields[i] instanceof JCheckBox)
					((JCheckBox)m_fields[i]).setSelected((new Boolean(sValue)).booleanValue());
			}
		}
	}
	
	private void saveState(){
		
		String sHomeDir = System.getProperty("user.home");
		File homeDir = new File(sHomeDir);
		
		if(!homeDir.exists() || !homeDir.isDirectory())
			return;
		
		// The existing file is read first, so keys of other cards survive when it is rewritten
		// below.
		Properties props = new Properties();
		File propsFile = new File(homeDir, "czex_wizard.properties");
		if(propsFile.exists()){
			try{
				FileInputStream fis = new FileInputStream(propsFile);
				props.load(fis);
				fis.close();
			}
			catch(IOException ioe){
			}
		}

		for(int i = 0; i < m_fields.length; i++){
			String sPropname = new StringBuffer().append(getClass().getName()).append(".").append(i).toString();

			// Password values are removed rather than written, so they never reach the file.
			if(m_fields[i] instanceof JPasswordField)
				props.remove(sPropname);
			else if(m_fields[i] instanceof JTextField)
				props.setProperty(sPropname,((JTextField)m_fields[i]).getText());
			else if(m_fields[i] instanceof JCheckBox)
				props.setProperty(sPropname,(new Boolean((((JCheckBox)m_fields[i]).isSelected()))).toString());
		}
		
		// store rewrites the whole file; write failures are ignored.
		try{
			FileOutputStream fos = new FileOutputStream(propsFile);
			props.store(fos, "Evtavel Wizard ParameterCard State");
			fos.close();
		}
		catch(IOException ioe){
		}
	}
	
	private void clearState(){
		
		String sHomeDir = System.getProperty("user.home");
		File homeDir = new File(sHomeDir);
		
		if(!homeDir.exists() || !homeDir.isDirectory())
			return;
		
		Properties props = new Properties();
		File propsFile = new File(homeDir, "czex_wizard.properties");
		if(propsFile.exists()){
			try{
				FileInputStream fis = new FileInputStream(propsFile);
				props.load(fis);
				fis.close();
			}
			catch(IOException ioe){
			}
		}

		for(int i = 0; i < m_fields.length; i++){
			String sPropname = new StringBuffer().append(getClass().getName()).append(".").append(i).toString();
			// Removes only this card's keys, leaving other cards' values in the file.
			props.remove(sPropname);
		}
		
		try{
			FileOutputStream fos = new FileOutputStream(propsFile);
			props.store(fos, "Evtavel Wizard ParameterCard State");
			fos.close();
		}
		catch(IOException ioe){
		}
	}

	public void actionPerformed(ActionEvent ae){
		// Only the help button is handled here; with no help text m_confusedButton stays null.
		if(null != m_confusedButton && ae.getSource() == m_confusedButton){
			if(null == m_helpDialog){
				m_helpDialog = new HtmlDialog(m_wizard,
						WizardResources.i().getString("dialog.parameter_help.title"),
						false,
						getHtmlHelp(),
						440,
						480);
			}

			m_helpDialog.setVisible(true);
		}
	}

	public void focusGained(FocusEvent fe){
		// Selecting the whole text on focus lets typing replace the old value.
		if(null != fe.getSource() && !m_bIgnoreNextFocus){
			for (int i = 0; i < m_fields.length; i++){
				if (m_fields[i] instanceof JTextField && m_fields[i] == fe.getSource()){
					((JTextField)m_fields[i]).setSelectionStart(0);
					((JTextField)m_fields[i]).setSelectionEnd(((JTextField)m_fields[i]).getText().length());
					break;
				}
			}
		}

		// The skip flag lasts for exactly one focus event, whichever component received it.
		m_bIgnoreNextFocus = false;
	}
	
	public void forwardPressed(InputEvent ae){
		// The superclass behavior runs first; saving or clearing happens afterwards. A null event
		// does neither.
		super.forwardPressed(ae);
		
		if(null != ae){
			int iModifiers = ae.getModifiers();
			
			// ALT saves the field values, CTRL clears them:
			if(0 != (iModifiers & InputEvent.ALT_MASK))
				saveState();
			else if(0 != (iModifiers & InputEvent.CTRL_MASK))
				clearState();
		}
	}

	public void focusLost(FocusEvent fe){}

	public void changedUpdate(DocumentEvent ke){
		// Any change of text in a field, whether typed or set in code, re-evaluates the forward
		// button.
		setForwardEnabled(checkForward());
	}

	public void insertUpdate(DocumentEvent ke){
		setForwardEnabled(checkForward());
	}

	public void removeUpdate(DocumentEvent ke){
		setForwardEnabled(checkForward());
	}

	protected abstract boolean checkForward();

	private JPanel createTextFieldPanel(JLabel label, JTextField field){
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		// The label takes the centre and the field keeps its preferred width on the east, so
		// fields line up in a right-hand column.
		panel.add("Center", label);
		JPanel fieldPanel = new JPanel();
		fieldPanel.add(field);
		panel.add("East", fieldPanel);
		return panel;
	}
	
	private JPanel createCheckboxPanel(JLabel label, JCheckBox field){
		JPanel panel = new JPanel();
		// Checkbox rows flow from the left with no gaps: label first, then the box.
		panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		panel.add(label);
		JPanel fieldPanel = new JPanel();
		fieldPanel.add(field);
		panel.add(fieldPanel);
		return panel;
	}

	protected void setCardActive(Object[] args){
		if(null != m_fields){
			m_bIgnoreNextFocus = true;
			// The flag set just above keeps focusGained from selecting the text; the caret goes to
			// the end of the first field's value, which getFieldValue(1) reads.
			m_fields[0].requestFocus();
			if(m_fields[0] instanceof JTextField)
				((JTextField)m_fields[0]).setCaretPosition((getFieldValue(1)).length());

			// Hook up the focus cycle, including the "confused" button if we have one:
			m_fields[m_fields.length - 1].setNextFocusableComponent(m_wizard.m_backButton);
			// Links cancel to the help button when there is one, otherwise back to the first
			// field, closing the focus cycle.
			if(null != m_confusedButton){
				m_wizard.m_cancelButton.setNextFocusableComponent(m_confusedButton);
			}
			else{
				m_wizard.m_cancelButton.setNextFocusableComponent(m_fields[0]);
			}
		}
	}

	protected void setCardInactive(){
		// Clears the cancel button's link so it no longer points into this card.
		m_wizard.m_cancelButton.setNextFocusableComponent(null);

		if(null != m_helpDialog)
			m_helpDialog.setVisible(false);
	}
	
	public class ParameterField 
	{

		// Attributes ---------------------------------------------------
		private String i_sLabel;
		private String i_sInitialValue;
		private boolean i_bPasswordField;
		private boolean i_bCheckbox;

		// Constructors --------------------------------------------------

		public ParameterField(String sLabel)
		{
			// Neither a password field nor a checkbox, with no initial value.
			this(sLabel, null, false);
		}

		public ParameterField(String sLabel, String sInitialValue)
		{
			this(sLabel, sInitialValue, false);
		}

		/**
		 * Leaves the checkbox flag at its default of false.
		 */
		public ParameterField(
			String sLabel,
			String sInitialValue,
			boolean bPasswordField)
		{
			i_sLabel = sLabel;
			i_sInitialValue = sInitialValue;
			i_bPasswordField = bPasswordField;
		}
		
		public ParameterField(
							String sLabel,
			String sInitialValue,
			boolean bPasswordField,
			boolean bCheckbox){
					// The only constructor that can make a checkbox field.
					i_sLabel = sLabel;
					i_sInitialValue = sInitialValue;
					i_bPasswordField = bPasswordField;
					i_bCheckbox = bCheckbox;
			}

		// Public -----------------------------------------------------


		/**
		 * Accessor for the Label property 
		 *
		 *@return    The Label
		 */
		public String getLabel()
		{
			return i_sLabel;
		}


		/**
		 * Accessor for the InitialValue property 
		 *
		 *@return    The InitialValue
		 */
		public String getInitialValue()
		{
			return i_sInitialValue;
		}


		public boolean isPasswordField()
		{
			return i_bPasswordField;
		}
		
		public boolean isCheckbox(){
							return i_bCheckbox;
						}
	}
}
