/*
 * Spinner over Long values whose editor uses the pattern "0", so it shows whole numbers only. The
 * int and long accessors convert to and from the stored Long.
 */
package com.elrorio.util.gui.elements;

import javax.swing.JSpinner;

@SuppressWarnings({"serial", "unused"})
public class IntegerSpinner extends JSpinner
{

  private static final int DEFAULT_STEP = 1;
  public static boolean enabled;



  public IntegerSpinner(long minimum, long maximum)
  {
    // Step 1 by default; the value starts at minimum.
    this(minimum, maximum, DEFAULT_STEP);
  }



  public IntegerSpinner(long minimum, long maximum, long step)
  {
    // Model arguments are value, minimum, maximum, step, so the value begins at minimum.
    super(new IntegerSpinner$RolloverNumberModel( new Long(minimum), new Long(minimum), new Long(maximum), new Long(step) ) );
    setEditor(new NumberEditor(this, "0") );
  }



  public IntegerSpinner(long minimum, long maximum, long step, long initialValue)
  {
    super(new IntegerSpinner$RolloverNumberModel( new Long(initialValue), new Long(minimum), new Long(maximum), new Long(step) ) );
    setEditor(new NumberEditor(this, "0") );
  }



  public int getIntValue()
  {
    // intValue truncates values outside int range, e.g. 4294967297 becomes 1.
    return ( (Long) getValue() ).intValue();
  }



  public void setIntValue(int value_)
  {
    setValue( new Long(value_) );
  }



  public long getLongValue()
  {
    return (Long) getValue();
  }



  public void setLongValue(long value_)
  {
    setValue( new Long(value_) );
  }




  // Sets the text field width; assumes the editor is still the NumberEditor set in the
  // constructor.
  public void setColumns(int width)
  {
    ( (NumberEditor) getEditor() ).getTextField().setColumns(width);
  }


}
