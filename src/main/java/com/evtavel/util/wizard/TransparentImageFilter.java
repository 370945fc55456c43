package com.evtavel.util.wizard;

import java.awt.image.RGBImageFilter;

/**
 * A java.awt.image.RGBImageFilter that applies a transparency (as an int value
 * between 0 and 255) to an image.
 */
public class TransparentImageFilter extends RGBImageFilter
{
  private int m_iTransparency;

  public TransparentImageFilter( int iTransparency )
  {
    m_iTransparency = iTransparency;
  }

  /* (non-Javadoc)
   * @see java.awt.image.RGBImageFilter#filterRGB(int, int, int)
   */
  public int filterRGB( int iX, int iY, int iRGB )
  {
    // Bitwise AND on alpha, not a scale: 128 turns alpha 255 into 128, but alpha 127 into 0.
    return( iRGB & ( ( m_iTransparency << 24 ) | 0x00FFFFFF ) );
  }
}
