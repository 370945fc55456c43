package com.evtavel.util.wizard;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Runs the operations named by getOperationLabels() in order on a background thread. The running
 * operation gets an animated arrow and each finished one a check or an X. The run stops at the
 * first failure, and Forward is enabled only if all operations succeed.
 */
public abstract class StatusCard extends JWizardCard
{
	// Attributes ---------------------------------------------------
	// Private:
	private static ImageIcon[] s_arrowImages;
	private static ImageIcon s_checkImage;
	private static ImageIcon s_xImage;
	private static ImageIcon s_emptyImage;

	private Font m_labelFont;
	private Font m_labelFontBold;
	private JLabel[] m_statusLabels;
	private JTextArea m_detailArea;

	private String[] m_operationDescriptions;

	private OperationThread m_operationThread;
	private AnimationThread m_animationThread;

	private static final int ANIMATION_STEPS = 15;
	private static final long ANIMATION_DELAY = 50;
	private int m_iAnimationIndex = 0;
	private boolean m_bAnimationRising = true;

	// Static Initializers --------------------------------------------
	static
	{
		// Load & filter animation images:
		URL arrowUrl =
			StatusCard.class.getResource(
				"/com/evtavel/util/wizard/images/arrow_r.gif");
		Image arrowImage =
			Toolkit.getDefaultToolkit().getImage(arrowUrl);

		// Frames are indexed 0 to ANIMATION_STEPS - 1, which is 0 to 14.
		s_arrowImages = new ImageIcon[ANIMATION_STEPS];
		for (int i = 0; i < ANIMATION_STEPS; i++){
			// Fade the non-transparent pixels of the arrow image
			//  step by step:
			FilteredImageSource arrowSrc = new FilteredImageSource(arrowImage.getSource(),
					new TransparentImageFilter(
							255 - (int)((255 - 32) * (((double)i / (double)ANIMATION_STEPS)))));
			Image filteredArrowImage = Toolkit.getDefaultToolkit().createImage(arrowSrc);

			// Blocks until each filtered frame has been produced, so the icons are complete before
			// any animation uses them.
			MediaTracker tracker = new MediaTracker(new Canvas());
			tracker.addImage(filteredArrowImage, 2);
			try{
				tracker.waitForID(2);
			}
			catch(java.lang.InterruptedException ie){}

			s_arrowImages[i] = new ImageIcon(filteredArrowImage);
		}

		// Other images:
		s_checkImage = new ImageIcon(StatusCard.class.getResource(
				"/com/evtavel/util/wizard/images/check.gif"));
		s_xImage = new ImageIcon(StatusCard.class.getResource(
				"/com/evtavel/util/wizard/images/x.gif"));
		
		s_emptyImage = new ImageIcon(StatusCard.class.getResource(
				"/com/evtavel/util/wizard/images/spacer.gif"));
	}



	// Constructor ----------------------------------------------------
	public StatusCard(String sID, String sTitle, String sDescription, String sIcon){
		super(sID, sTitle, sDescription, sIcon);

		// Called from the constructor, before any subclass field initialisers run.
		// getOperationDescriptions() must have at least as many entries as there are labels,
		// because descriptions are indexed by label position.
		String[] opLabels = getOperationLabels();
		m_operationDescriptions = getOperationDescriptions();

		setLayout(new BorderLayout());
		setBorder(new EmptyBorder(30, 0, 0, 0));

		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.Y_AXIS));
		statusPanel.setBorder(new EmptyBorder(0, 100, 0, 0));
		JLabel label = new JLabel();
		m_labelFont = label.getFont();
		m_labelFontBold = new Font(m_labelFont.getName(), Font.BOLD, m_labelFont.getSize());

		// The number of operations is fixed here, and later label arrays must match it.
		m_statusLabels = new JLabel[opLabels.length];
		for (int i = 0; i < opLabels.length; i++){
			if(0 != i)
				statusPanel.add(Box.createRigidArea(new Dimension(0, 10)));
			m_statusLabels[i] = new JLabel(opLabels[i],s_emptyImage,SwingConstants.LEFT);
			m_statusLabels[i].setAlignmentX(0.0f);
			m_statusLabels[i].setAlignmentY(0.50f);
			statusPanel.add(m_statusLabels[i]);
		}

		m_detailArea = new JTextArea();
		m_detailArea.setLineWrap(true);
		m_detailArea.setWrapStyleWord(true);
		// The text area takes the card background so it reads as a label.
		m_detailArea.setBackground(this.getBackground());
		m_detailArea.setEditable(false);
		m_detailArea.setFont(m_labelFont);

		// Wrap the detail text area in a panel (for spacing reasons):
		JPanel detailAreaPanel = new JPanel();
		detailAreaPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		detailAreaPanel.setLayout(new BorderLayout());
		detailAreaPanel.add(m_detailArea, BorderLayout.CENTER);
		detailAreaPanel.setAlignmentX(0.50f);
		detailAreaPanel.setAlignmentY(0.50f);

		// Wrap the detail area panel in the etched border panel:
		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new BoxLayout(detailPanel, BoxLayout.Y_AXIS));
		detailPanel.setBorder(new EtchedBorder());
		detailPanel.setPreferredSize(new Dimension(400, 60));
		detailPanel.add(detailAreaPanel);

		// Put a margin around the detail panel:
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
		bottomPanel.setBorder(new EmptyBorder(5, 20, 20, 20));
		bottomPanel.add(detailPanel);

		// Add components to card:
		this.add(statusPanel, BorderLayout.CENTER);
		this.add(bottomPanel, BorderLayout.SOUTH);

	}

	// Public methods -------------------------------------------------
	public abstract String[] getOperationLabels();


	/**
	 *  Sets the operationLabel attribute of the StatusCard object
	 *
	 *@param  iLabel  The 1-based number of the operation label
	 *@param  sText   The new operationLabel value
	 */
	public void setOperationLabel(int iLabel, String sText){
		// iLabel is 1-based, like the operation ids.
		m_statusLabels[iLabel-1].setText(sText);
	}


	public abstract String[] getOperationDescriptions();
	

	/**
	 * Message shown when all operations succeeded.
	 */
	public String getSucceededMessage(){ return WizardResources.i().getString("status_card.completed_message"); }


	/**
	 * Message shown when an operation failed.
	 */
	public String getFailedMessage(){ return WizardResources.i().getString("status_card.failed_message"); }


	/**
	 *  Runs one operation.
	 *
	 *@param  iOperationId  The 1-based id of this operation (matching getOperationLabels & getOperationDescriptions)
	 *@return       null on success, otherwise the error message to show
	 */
	public abstract String executeOperation(Object[] args, int iOperationId);


	// private/protected methods ----------------------------------------------
	protected void setCardActive(Object[] args){
		// With null args nothing runs. Otherwise the labels are reset from getOperationLabels(),
		// which undoes any setOperationLabel changes, and a fresh run starts.
		if(null != args)
		{
			m_detailArea.setFont(m_labelFont);
			String[] opLabels = getOperationLabels();
			for (int i = 0; i < opLabels.length; i++){
				m_statusLabels[i].setText(opLabels[i]);
			}
			m_operationThread = new OperationThread(this, args);
			m_operationThread.start();
		}
	}

	/**
	 * Clearing the flag stops the run only between operations. The operation in progress is
	 * interrupted but not waited for.
	 */
	protected void setCardInactive(){
		if(null != m_operationThread){
			m_operationThread.setKeepRunning(false);
			m_operationThread.interrupt();
			m_operationThread = null;
		}

		stopAnimation();
	}

	/**
	 * stopAnimation joins the previous thread before a new one starts, so at most one animation
	 * thread started here runs at a time.
	 */
	private synchronized void startAnimation(JLabel label){
		if(null != m_animationThread){
			stopAnimation();
		}

		m_animationThread = new AnimationThread(this,label);
		m_animationThread.start();
	}

	/**
	 * The join waits until the animation thread exits. If the waiting thread is interrupted, the
	 * field stays set.
	 */
	public void stopAnimation(){
		if(null != m_animationThread){
			m_animationThread.setKeepRunning(false);
			m_animationThread.interrupt();

			try{
				m_animationThread.join();
				m_animationThread = null;
			}
			catch(InterruptedException ie){
			}
		}
	}

	// Inner classes --------------------------------------------------
	private static class OperationThread extends Thread {
		// Attributes ---------------------------------------------------
		private Object[] i_args;
		private boolean i_bKeepRunning;
		private final StatusCard statusCard;

		// Constructors --------------------------------------------------
		public OperationThread(StatusCard statusCard,Object[] args){
			this.statusCard = statusCard;
			i_args = args;
			i_bKeepRunning = true;
		}

		// Public -----------------------------------------------------
		
		/**
		 * Sets the keepRunning attribute of the OperationThread object
		 *
		 *@param  bKeepRunning  The new keepRunning value
		 */
		public void setKeepRunning(boolean bKeepRunning){
			i_bKeepRunning = bKeepRunning;
		}

		/**
		 * Main processing method for the OperationThread object
		 */
		public void run(){
			boolean bFailed = false;

			// Forward stays disabled while operations run.
			statusCard.setForwardEnabled(false);
			for (int i = 0; i < statusCard.m_statusLabels.length; i++){
				statusCard.m_statusLabels[i].setFont(statusCard.m_labelFont);
				statusCard.m_statusLabels[i].setIcon(s_emptyImage);
			}

			// The keep-running flag is checked only before each operation starts.
			for (int i = 0; i < statusCard.m_statusLabels.length && i_bKeepRunning; i++){
				statusCard.m_statusLabels[i].setFont(statusCard.m_labelFontBold);
				statusCard.m_statusLabels[i].setIcon(s_arrowImages[0]);
				statusCard.m_detailArea.setText(statusCard.m_operationDescriptions[i]);

				String sError = null;

				// The finally block stops the animation even if executeOperation throws. An
				// exception then ends the thread with Forward still disabled.
				try{
					statusCard.startAnimation(statusCard.m_statusLabels[i]);
					// Operation ids passed to subclasses are 1-based.
					sError = statusCard.executeOperation(i_args, i+1);
				}
				finally{
					statusCard.stopAnimation();
				}

				statusCard.m_statusLabels[i].setFont(statusCard.m_labelFont);
				if (null == sError){
					statusCard.m_statusLabels[i].setIcon(s_checkImage);
				}
				else{
					statusCard.m_statusLabels[i].setIcon(s_xImage);

					// An error occurred - show the user the error message:
					HtmlDialog dialog = new HtmlDialog(
							statusCard.m_wizard,
							WizardResources.i().getString("status_card.error_dialog.title"),
							true,
							sError,
							600,
							480);
					// After the error dialog, the remaining operations are skipped.
					dialog.setVisible(true);

					bFailed = true;
					break;
				}
			}

			statusCard.m_detailArea.setFont(statusCard.m_labelFontBold);
			if (bFailed){
				statusCard.setForwardEnabled(false);
				statusCard.m_detailArea.setText(statusCard.getFailedMessage());
			}
			else{
				statusCard.setForwardEnabled(true);
				statusCard.m_detailArea.setText(statusCard.getSucceededMessage());
				statusCard.m_wizard.m_forwardButton.requestFocus();
			}
		}
	}


	private static class AnimationThread extends Thread {
		// Attributes ---------------------------------------------------
		private JLabel i_label;
		private boolean i_bKeepRunning;
		private final StatusCard statusCard;

		// Constructors --------------------------------------------------
		public AnimationThread(StatusCard statusCard, JLabel label){
			this.statusCard = statusCard;
			i_bKeepRunning = true;
			i_label = label;
		}


		// Public -----------------------------------------------------
		/**
		 * Sets the keepRunning attribute of the AnimationThread object
		 *
		 *@param  bKeepRunning  The new keepRunning value
		 */
		public void setKeepRunning(boolean bKeepRunning){
			i_bKeepRunning = bKeepRunning;
		}

		/**
		 * Main processing method for the AnimationThread object
		 */
		public void run(){
			boolean bRising = true;
			while(i_bKeepRunning){
				// Show the user the current animation frame:
				i_label.setIcon(s_arrowImages[statusCard.m_iAnimationIndex]);

				// Step up or down in the animation depending on whether
				//  we're currently rising to the end of the sequence:
				if(statusCard.m_bAnimationRising){
					statusCard.m_iAnimationIndex++;

					if(statusCard.m_iAnimationIndex >= ANIMATION_STEPS - 1)
						statusCard.m_bAnimationRising = false;
				}
				else{
					statusCard.m_iAnimationIndex--;

					if(statusCard.m_iAnimationIndex <= 0)
						statusCard.m_bAnimationRising = true;
				}

				// Delay for a bit:
				try{
					// At 50 ms per frame, one full 28-step bounce takes about 1.4 s. An interrupt
					// only cuts the sleep short, and the loop then checks the flag.
					Thread.sleep(ANIMATION_DELAY);
				}
				catch(InterruptedException ie){
				}
			}
		}

	}

}
