/*
 * Fills the panel with a fixed colour, or with its background when no colour is given, and draws
 * an image loaded from a classpath resource at its top-left corner. The constructor blocks until
 * the image has loaded, so getPreferredSize can return its real size. When the resource is
 * missing, there is no image and the preferred size is 10x10.
 */
package com.evtavel.util.wizard;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Class to display an image in a Swing component on a background colour.
 *
 */
public class ImageComponent extends JPanel {
	private java.awt.Image m_image;
	private java.awt.Color m_bgColor;
	
	
	
	public ImageComponent(String sName) {
		this(sName, null);
	}
	
	public ImageComponent(String sName, java.awt.Color bgColor) {
		m_bgColor = bgColor;
		// Class.getResource resolves the name on the classpath; a leading slash makes it absolute
		// rather than relative to this package.
		java.net.URL url = getClass().getResource(sName);
		if(null != url) {
			java.awt.Image image = getToolkit().getImage(url);
			java.awt.MediaTracker tracker = new java.awt.MediaTracker(new java.awt.Canvas());
			
			tracker.addImage(image, 2);
			try {
			    tracker.waitForID(2);
			} catch(InterruptedException e) {
			}
			
			m_image = image;
		}
	}
	
	public void paintComponent(java.awt.Graphics g) {
		super.paintComponent(g);
		int width = getWidth(); 
        int height = getHeight();
        java.awt.Color oldColor = g.getColor();
		if(null != m_bgColor)
			g.setColor(m_bgColor);
		else
			g.setColor(getBackground());
		g.fillRect(0, 0, width, height);
		if(null != m_image)
			g.drawImage(m_image, 0, 0, this);
		// Restores the caller's colour so later painting with the same Graphics is unaffected.
		g.setColor(oldColor);
	}
	
	public java.awt.Dimension getPreferredSize() {
		if(null != m_image)
			return new java.awt.Dimension(m_image.getWidth(this), m_image.getHeight(this));
		else
			return new java.awt.Dimension(10, 10);	
	}
	
	
	
	/**
	 * Manual demo that shows the component on the west side of a 640x480 frame.
	 */
	public static void main(String[] args) {
		try {
			JFrame frame = new JFrame();
			frame.setSize(new java.awt.Dimension(640, 480));
			frame.getContentPane().setLayout(new java.awt.BorderLayout());
			ImageComponent imgComp = new ImageComponent("/com/evtavel/exchange/sessiontest/images/sidebar.gif", new java.awt.Color(108,145,218));
			frame.getContentPane().add("West", imgComp);
			frame.setVisible(true);
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}
}
