/*
 * Handles two session commands for a logged-in client: a simple command answered with the current
 * time, and a named key/value pair applied to the client's account. On the session event, handle
 * registers the codecs in handlers with the session and binds both command types to this object,
 * so the two callbacks can only fire after that step. onNamedPair maps each outcome of the account
 * update to a reply code: 200 on success, and 530 or 452 on failure. The 452 texts come from the
 * strings table through getMessage.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AuthenticationHandler extends BaseHandler implements ConnectionEventHandler3,
                                                                  ResultListener2,
                                                                  NamedPairEventHandler {
  /**
   * Built once at class load, each entry through decodeChars and then decodeString. Indices 0 to 3
   * are the per-rule detail messages and 4 is the separator placed between them. Indices 5 to 11
   * are the keys passed to getMessage for the failure replies.
   */
  private static final String[] strings = new String[] {
    decodeString(decodeChars("")), decodeString(decodeChars("")),
    decodeString(decodeChars("")), decodeString(decodeChars("")),
    decodeString(decodeChars("")), decodeString(decodeChars("")),
    decodeString(decodeChars("")), decodeString(decodeChars("")),
    decodeString(decodeChars("")), decodeString(decodeChars("")),
    decodeString(decodeChars("")), decodeString(decodeChars("")),
  };

  /**
   * Shared by every session: registerHandlers adds these same two codec instances to each
   * session's attributes.
   */
  protected static final CommandCodec[] handlers = new CommandCodec[] {
    new SimpleCommandCodec(), new StringPairMessageCodec()
  };

  public void handle(PayloadEvent2 event) {
    ClientSessionContext session = event.getPayload();
    registerHandlers(session);
    bindEvents(session);
  }

  public void onResult(SimpleCommand request) {
    ClientSessionContext session = request.getSession();
    // Replies 215 with the current date and time from a fresh SimpleDateFormat. A new instance per
    // call means no formatter is shared between threads, which matters because SimpleDateFormat is
    // not thread-safe.
    sendText(session, 215, new SimpleDateFormat("").format(new Date()));
    request.setHandled();
  }

  public void onNamedPair(NamedPairEvent event) {
    ClientSessionContext session = event.getSession();
    try {
      Account account = getAccount((EventContext) session);
      // throwIfError turns a failed update into one of the exception types caught below, so
      // reaching the next line means the pair was applied.
      new ErrorCarryingEvent(session, account.getLogin(), event.getKey(), event.getValue()).throwIfError();
      sendMessage(session, 200);
    }
    catch (ProtocolFailureException e) {
      sendMessage(session, 530);
    }
    catch (StandardCommand e) {
      sendText(session, 452, getMessage(session, strings[11]));
    }
    catch (BaseExtension e) {
      sendText(session, 452, getMessage(session, strings[10]));
    }
    catch (PasswordComplexityError e) {
      sendText(session, 452, buildErrorMessage(session, e));
    }
    catch (CodedException e) {
      // The error code is boxed and substituted as argument {0}. MessageFormat applies locale
      // number formatting, so under an English locale code 1234 appears as 1,234.
      sendText(session, 452, new MessageFormat(getMessage(session, strings[9])).format(new Object[] {new Integer(e.getCode())}));
    }
    catch (BaseExtensionBase e) {
      sendText(session, 452, getMessage(session, strings[7]));
    }
    finally {
      // Runs on every path, including an exception that no clause catches or a failing reply, so
      // the event is still marked handled.
      event.setHandled();
    }
  }

  /**
   * Protected hook that a subclass can override to register a different codec set; handle calls it
   * before bindEvents.
   */
  protected void registerHandlers(ClientSessionContext session) {
    addAttributes(session, handlers);
  }

  protected void bindEvents(ClientSessionContext session) {
    session.bind(SimpleCommand.class, this);
    session.bind(NamedPairEvent.class, this);
  }

  /**
   * Chooses one of four patterns from two tests: whether the rejected value is present and whether
   * any rule failed. Both present gives strings[6] with {0}=value and {1}=details; value only
   * gives strings[5]; rules only gives strings[8] with the details as {0}; neither falls back to
   * the generic strings[7] text.
   */
  private String buildErrorMessage(ClientSessionContext session, PasswordComplexityError e) {
    if (e.getValue() != null && e.hasFailedRules())
      return new MessageFormat(getMessage(session, strings[6])).format(new Object[] {e.getValue(), buildErrorDetails(session, e)});
    else if (e.getValue() != null)
      return new MessageFormat(getMessage(session, strings[5])).format(new Object[] {e.getValue()});
    else if (e.hasFailedRules())
      return new MessageFormat(getMessage(session, strings[8])).format(new Object[] {buildErrorDetails(session, e)});
    else
      return getMessage(session, strings[7]);
  }

  /**
   * Joins the text of each failed rule in rule order and puts strings[4] only between entries, so
   * there is no leading separator. For example, rules two and four failing give text(strings[3]) +
   * strings[4] + text(strings[0]). The separator is appended as it is, not looked up through
   * getMessage. With no failed rule the result is empty.
   */
  private String buildErrorDetails(ClientSessionContext session, PasswordComplexityError e) {
    StringBuffer buffer = new StringBuffer();
    if (e.firstRuleFailed())
      buffer.append(getMessage(session, strings[2]));
    if (e.secondRuleFailed())
      buffer.append(buffer.length() > 0 ?  strings[4] : "")
        .append(getMessage(session, strings[3]));
    if (e.thirdRuleFailed())
      buffer.append(buffer.length() > 0 ? strings[4] : "")
        .append(getMessage(session, strings[1]));
    if (e.fourthRuleFailed())
      buffer.append(buffer.length() > 0 ?  strings[4] : "")
        .append(getMessage(session, strings[0]));
    return buffer.toString();
  }


    /**
     * Only a one-character input is changed, by XOR with 8. Empty or longer inputs come back as
     * their own char array.
     */
    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if(chars.length == 1) {
            int first = 0;
            chars[first] ^= 8;
        }

        return chars;
    }

    /**
     * XORs each char in place with a key that repeats every five positions, picked by i % 5. For
     * example, index 7 gives 7 % 5 = 2 and key 11. Interning lets equal results share one String
     * instance.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
