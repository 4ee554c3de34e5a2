/*
 * A dialog around an ExpressionPanel that evaluates an expression for the given class and function
 * and reports the outcome in a notification. The constructor fixes the window size. The two setup
 * methods build the OK and cancel actions from a resource bundle, each with a mnemonic and a
 * window-wide key binding: Enter for OK, Escape for cancel. invokeCancel lets other code in the
 * package trigger the cancel path.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.workflow.ExpressionContext;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

class ExpressionDialog extends StandardDialog {

  private static final String cancelMnemonicKey = decode(decode(""));
  private static final String okNameKey = decode(decode(""));
  private static final String okMnemonicKey = decode(decode(""));
  private static final String cancelNameKey = decode(decode(""));

  private static final String successKey = decode(decode(""));
  private static final String titleKey = decode(decode(""));
  private static final String failureKey = decode(decode(""));

  /**
   * keys[0] is the action property that holds the mnemonic; keys[1] and keys[2] are the action-map
   * names for the OK and cancel bindings.
   */
  private static final String[] keys = {decode(decode("")), decode(decode("")), decode(decode(""))};

  /**
   * Field initialisers run after the superclass constructor, so this cast sees the ExpressionPanel
   * passed to super as content.
   */
  private final ExpressionPanel panel = (ExpressionPanel) content;

  public ExpressionDialog(EventContext context, Class clazz, UnaryFunction<ExpressionContext, Object> function) {
    super(null, new StringResource(context, titleKey).toString(), new ExpressionPanel(context, clazz, function), context);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    // The dialog is not packed to its preferred size but set to 360 wide by 400 high.
    packed = false;
    Dimension size = new Dimension(360, 400);
    setSize(size);
  }

  protected void setupOkAction(ResourceBundle bundle) {
    okAction = new OkButtonAction(this, bundle.getString(okNameKey));
    String mnemonic = bundle.getString(okMnemonicKey);
    // The mnemonic is the first char of the bundle string; an empty string there throws
    // StringIndexOutOfBoundsException.
    okAction.putValue(keys[0], new Integer(mnemonic.charAt(0)));
    // WHEN_IN_FOCUSED_WINDOW lets Enter fire OK from any component in the window.
    content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), keys[1]);
    content.getActionMap().put(keys[1], okAction);
  }

  @Override
  protected void onOKAction() {
    // A true result shows the success message as information, and false shows the failure message;
    // this override only reports and does not close the dialog.
    boolean hasErrors = panel.evaluate();
    if (hasErrors) {
      new Notification(context, titleKey, successKey, JOptionPane.INFORMATION_MESSAGE).show();
    } else {
      new Notification(context, titleKey, failureKey).show();
    }
  }

  protected void setupCancelAction(ResourceBundle bundle) {
    // Built like OK, but with a ProfileAction bound to Escape.
    cancelAction = new ProfileAction(this, bundle.getString(cancelNameKey));
    String mnemonic = bundle.getString(cancelMnemonicKey);
    cancelAction.putValue(keys[0], new Integer(mnemonic.charAt(0)));
    content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), keys[2]);
    content.getActionMap().put(keys[2], cancelAction);
  }

  static void invokeCancel(final ExpressionDialog dialog) {
    // Gives package code access to the protected onCancelAction.
    dialog.onCancelAction();
  }

  // XOR-masked string constants
  private static char[] decode(String s) {
    char[] cs = s.toCharArray();
    // Only a one-character input is XORed with 0x2e here.
    if (cs.length == 1) {
      cs[0] ^= 0x2e;
    }
    return cs;
  }

  private static String decode(char[] cs) {
    // Index mod 5 picks the key, so index 6 takes key 8.
    for (int i = 0; i < cs.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 60;
          break;
        case 1:
          key = 8;
          break;
        case 2:
          key = 61;
          break;
        case 3:
          key = 107;
          break;
        default:
          key = 46;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs).intern();
  }
}
