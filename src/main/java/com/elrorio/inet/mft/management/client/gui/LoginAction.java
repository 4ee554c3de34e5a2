/*
 * Action that asks for a password in a dialog and retries a login for one user and account until
 * it succeeds or the user cancels. Each attempt dispatches a LoginEvent, and its failures are
 * shown as notifications before the dialog is shown again. The entered password is kept only after
 * a successful login and is read back through getPassword. Shown texts come from messageKeys,
 * looked up through StringResource or Notification.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

final class LoginAction extends ContextAction
{

    private final String userName;
    private final Account account;

    private char password[];

    /**
     * Read by index throughout this class, so reordering entries changes which text each dialog
     * and notification shows.
     */
    private static final String messageKeys[]={
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars(""))
    };

    public LoginAction(EventContext eventcontext, String s, Account account1)
    {
        // Entries 5 and 4 are passed to ContextAction as the action's texts.
        super(eventcontext, messageKeys[5], messageKeys[4]);
        Assert.notNull(s);
        userName = s;
        Assert.notNull(account1);
        account = account1;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        // Cleared first so a cancelled run leaves getPassword returning null, not a password from
        // an earlier run.
        password = null;
        PasswordConfirmationPanel passwordconfirmationpanel = new PasswordConfirmationPanel(context, (new StringResource(context, messageKeys[12])).toString(), (new StringResource(context, messageKeys[14])).toString());
        StandardDialog standarddialog = new StandardDialog(null, (new StringResource(context, messageKeys[13])).toString(), passwordconfirmationpanel, context);
        // runDialog returns true on cancel, so the loop body runs once per confirmed entry and the
        // loop ends when the user cancels.
        while (!runDialog(standarddialog))
        {
            try
            {
                (new LoginEvent(context, userName, account, passwordconfirmationpanel.getPassword(), true)).dispatch();
                // Reached only when the dispatch did not throw, so password holds only a value the
                // login accepted.
                password = passwordconfirmationpanel.getPassword();
                return;
            }
            catch(AccountException accountexception)
            {
                notifyLoginError(accountexception);
            }
            catch(IndexHolder indexholder)
            {
                (new Notification(context, messageKeys[0], messageKeys[11])).show(new Object[] {
                        new Integer(indexholder.getValue())
                });
            }
            catch(Exception exception)
            {
                (new ErrorEvent(context, exception, true)).fire();
            }
        }

    }

    public char[] getPassword()
    {
        return password;
    }

    /**
     * Disposes the dialog after setVisible returns and reports whether it was cancelled; the same
     * dialog object is shown again on the next attempt.
     */
    private boolean runDialog(StandardDialog standarddialog)
    {
        standarddialog.setVisible(true);
        standarddialog.dispose();
        return standarddialog.isCanceled();
    }

    /**
     * With the flag at zero only the first matching notification is shown: reason with violations,
     * else reason alone, else violations alone. With a non-zero flag the later checks also run, so
     * an exception with both a reason and violations shows all three.
     */
    private void notifyLoginError(AccountException accountexception)
    {
        int flag = AccountUtil.loopBreak;
        if(accountexception.getReason() != null && accountexception.hasViolations())
        {
            (new Notification(context, messageKeys[0], messageKeys[3])).show(new Object[] {
                    accountexception.getReason(), buildErrorMessage(accountexception)
            });
            if (flag == 0) return;
        }
        if(accountexception.getReason() != null)
        {
            (new Notification(context, messageKeys[0], messageKeys[2])).show(new Object[] {
                    accountexception.getReason()
            });
            if (flag == 0) return;
        }
        if(accountexception.hasViolations())
            (new Notification(context, messageKeys[0], messageKeys[1])).show(new Object[] {
                    buildErrorMessage(accountexception)
            });
    }

    /**
     * Joins the texts for each violation kind present and puts entry 10 between them, appended as
     * it stands rather than looked up. For example, primary and additional violations alone give
     * text 7, then entry 10, then text 9.
     */
    private String buildErrorMessage(AccountException accountexception)
    {
        StringBuffer stringbuffer = new StringBuffer();
        if(accountexception.hasPrimaryViolation())
            stringbuffer.append(new StringResource(context, messageKeys[7]));
        if(accountexception.hasSecondaryViolation())
            stringbuffer.append(stringbuffer.length() > 0 ? messageKeys[10] : "").append(new StringResource(context, messageKeys[8]));
        if(accountexception.hasAdditionalViolation())
            stringbuffer.append(stringbuffer.length() > 0 ? messageKeys[10] : "").append(new StringResource(context, messageKeys[9]));
        if(accountexception.hasSecondaryViolation())
            stringbuffer.append(stringbuffer.length() > 0 ? messageKeys[10] : "").append(new StringResource(context, messageKeys[6]));
        return stringbuffer.toString();
    }

    /**
     * Only a one-character input is changed, XORed with 't'; other lengths pass through unchanged.
     */
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 't';
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its position modulo 5 and returns the interned
     * string.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
