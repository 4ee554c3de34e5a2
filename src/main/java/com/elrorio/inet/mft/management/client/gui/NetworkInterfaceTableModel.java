/*
 * Read-only Swing table model with one row per network interface known to the ConfigurationCache.
 * It has three columns: name, display name and the combined addresses. The interface list is
 * loaded once in the constructor, so later changes do not appear. Column headers are resolved
 * through string resources each time they are requested.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.net.NetworkInterfaceInfo;

import javax.swing.table.AbstractTableModel;

public class NetworkInterfaceTableModel extends AbstractTableModel {

  /**
   * Header resource keys are built at class load, and the length of this array fixes
   * getColumnCount.
   */
  private static final String[] columnNames = {
    decodeChars(prepareChars("")),
    decodeChars(prepareChars("")),
    decodeChars(prepareChars(""))
  };

  private final EventContext context;
  private NetworkInterfaceInfo[] interfaces;

  public NetworkInterfaceTableModel(EventContext context) {
    Assert.notNull(context);

    this.context = context;

    // Any Throwable during loading, Errors included, leaves the model with zero rows instead of
    // failing construction.
    try {
      interfaces = ConfigurationCache.getInstance(this.context).getNetworkInterfaces();
    } catch (Throwable e) {
      interfaces = new NetworkInterfaceInfo[0];
    }
  }

  public int getRowCount() {
    return interfaces.length;
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public String getColumnName(int column) {
    return new StringResource(context, columnNames[column]).toString();
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    switch (columnIndex) {
      case 0:
        return interfaces[rowIndex].getName();
      case 1:
        return interfaces[rowIndex].getDisplayName();
      case 2:
        // All addresses of the interface are joined into one cell with StringTools.combine.
        return StringTools.combine("", interfaces[rowIndex].getAddresses());
      default:
        // Any column index other than 0, 1 or 2 has no value.
        throw new IndexOutOfBoundsException();
    }
  }

  private static char[] prepareChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x4c;
    }
    return chars;
  }

  /**
   * XORs each char with one of five values picked by index modulo 5 and interns the result.
   */
  private static String decodeChars(char[] chars) {
    for (int i = 0, length; (length = chars.length) > i; i++) {
      int xorValue;
      switch (i % 5){
        case 0: xorValue = 0x1c; break;
        case 1: xorValue = 0x7a; break;
        case 2: xorValue = 0x45; break;
        case 3: xorValue = 0x07; break;
        default: xorValue = 0x4c;
      }
      chars[i] = (char) (chars[i] ^ xorValue);
    }
    return new String(chars).intern();
  }
}
