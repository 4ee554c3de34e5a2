package com.elrorio.util.gui.elements;

import com.elrorio.util.event.AbstractEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EtchedBorder;

/**
 * The ButtomEtchedBorder is a border consisting of a single etched line painted on the bottom of the component.
 */
@SuppressWarnings({"serial", "unused"})
public class ButtomEtchedBorder extends EtchedBorder
{
  /**
   * Creates an etched border with the default etch type.
   */
  public ButtomEtchedBorder()
  {
    super();
  }

  /**
   * Creates a etched border of the specified etch type.
   * 
   * @param etchType Etch type of the border
   */
  public ButtomEtchedBorder(int etchType)
  {
    super(etchType);
  }

  /**
   * Creates a etched border using the specified highlight
   * and shadow colors.
   * 
   * @param highlight the highlight tone
   * @param shadow the shadow tone
   */
  public ButtomEtchedBorder(Color highlight, Color shadow)
  {
    super(highlight, shadow);
  }

  /**
   * Creates a etched border of the specified etch type
   * and using the specified highlight and shadow colors.
   * 
   * @param etchType Etch type of the border
   * @param highlight the highlight tone
   * @param shadow the shadow tone
   */
  public ButtomEtchedBorder(int etchType, Color highlight, Color shadow)
  {
    super(etchType, highlight, shadow);
  }

  /**
   * Paints the border for the specified component with the
   * specified position and size.
   * @param c      the component for which this border is being painted
   * @param g      the paint graphics
   * @param x      the x position of the painted border
   * @param y      the y position of the painted border
   * @param width    the width of the painted border
   * @param height   the height of the painted border
   */
  public void paintBorder(Component c, Graphics g, int x, int y,
      int width, int height)
  {
    int breakFlag = ContextAction.breakFlag;

    g.translate(x, y);
    g.setColor(etchType == LOWERED ? getShadowColor(c) : getHighlightColor(c));
    g.drawLine(0, height-2, width-2, height-2);
    g.setColor(etchType == LOWERED ? getHighlightColor(c) : getShadowColor(c));
    g.drawLine(0, height-1, width-1, height-1);
    g.translate(-x, -y);

    if (breakFlag != 0)
      AbstractEvent.toggled = !AbstractEvent.toggled;
  }

  /**
   * Returns the insets of the border.
   * @param c the component for which this border insets value applies
   */
  public Insets getBorderInsets(Component c)        
  {
    return new Insets(0, 0, 2, 0);
  }

  /**
   * Returns the insets of the border in the insets object passed in.
   * @param c the component for which this border insets value applies
   * @param insets the object to be reinitialized
   */
  public Insets getBorderInsets(Component c, Insets insets)        
  {
    insets.left = insets.top = insets.right = 0;
    insets.bottom = 2;
    return insets;
  }
}
