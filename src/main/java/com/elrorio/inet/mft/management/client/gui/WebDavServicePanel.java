/*
 * Swing panel that edits a WebDAV service descriptor through two check boxes, one for HTTP and one
 * for HTTPS access. setServiceDescriptor copies a descriptor's flags into the boxes, and
 * getServiceDescriptor builds a new descriptor from their current state, so the panel holds no
 * descriptor of its own. Texts and layout constraints come from a fixed table built at class load.
 * The boxes sit in a scrollable MigLayout panel, added to a BorderLayout together with an empty
 * button row.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class WebDavServicePanel extends ContextPanel implements ServiceDescriptorHolder {

  private final JCheckBox httpCheckBox = new JCheckBox();
  private final JCheckBox httpsCheckBox = new JCheckBox();

  /**
   * Index 0 is the text returned by toString, 1 and 2 are the HTTPS and HTTP box texts, and 3 and
   * 4 are the BorderLayout constraints for the scroll pane and the button row. Indexes 5 and 6 are
   * the MigLayout column and row constraints, and 7 is the constraint shared by both boxes.
   */
  private static final String[] labels = {
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars(""))
  };

  /**
   * Both boxes start unselected, which is the state of the panel added for the transport type.
   */
  public WebDavServicePanel(EventContext context) {
    super(context);
    initCheckBoxes();
    layoutPanel();
  }

  /**
   * Chains to the plain constructor so the boxes exist and are laid out before the descriptor's
   * flags are copied in.
   */
  public WebDavServicePanel(EventContext context, WebDavServiceDescriptor descriptor) {
    this(context);
    setServiceDescriptor(descriptor);
  }

  /**
   * A null descriptor is not accepted, because instanceof is false for null.
   */
  public boolean accepts(ServiceDescriptor descriptor) {
    return descriptor instanceof WebDavServiceDescriptor;
  }

  /**
   * A new descriptor is built on each call, so changing it does not affect the check boxes.
   */
  public ServiceDescriptor getServiceDescriptor() {
    return new WebDavServiceDescriptor(httpCheckBox.isSelected(), httpsCheckBox.isSelected());
  }

  /**
   * A non-WebDAV descriptor throws ClassCastException, so callers should check accepts first. A
   * null descriptor fails with NullPointerException at the first getter.
   */
  public void setServiceDescriptor(ServiceDescriptor descriptor) {
    WebDavServiceDescriptor webDavServiceDescriptor = (WebDavServiceDescriptor) descriptor;
    httpCheckBox.setSelected(webDavServiceDescriptor.getHttpAllowed());
    httpsCheckBox.setSelected(webDavServiceDescriptor.getHttpsAllowed());
  }

  /**
   * The panel registers no listeners or bindings, so there is nothing to release.
   */
  public void destroy() {
  }

  /**
   * Any combination of the two boxes, including neither, counts as valid.
   */
  public boolean isCorrect() {
    return true;
  }

  public String toString() {
    return labels[0];
  }

  private void initCheckBoxes() {
    httpCheckBox.setText(labels[2]);
    httpsCheckBox.setText(labels[1]);
  }

  private void layoutPanel() {
    setLayout(new BorderLayout());
    add(new JScrollPane(createOptionsPanel()), labels[3]);
    add(createButtonPanel(), labels[4]);
  }

  private JPanel createOptionsPanel() {
    JPanel optionsPanel = new JPanel(new MigLayout("", labels[5], labels[6]));
    optionsPanel.add(httpCheckBox, labels[7]);
    optionsPanel.add(httpsCheckBox, labels[7]);
    return optionsPanel;
  }

  /**
   * Builds a button row that holds no buttons.
   */
  private JPanel createButtonPanel() {
    return UITools.createButtonsPanel(new JButton[0], 2);
  }

  private static char[] prepareChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x52;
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
        case 0: xorValue = 0x42; break;
        case 1: xorValue = 0x13; break;
        case 2: xorValue = 0x0e; break;
        case 3: xorValue = 0x50; break;
        default: xorValue = 0x52;
      }
      chars[i] = (char) (chars[i] ^ xorValue);
    }
    return new String(chars).intern();
  }
}
