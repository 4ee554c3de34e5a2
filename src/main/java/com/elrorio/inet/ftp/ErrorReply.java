/*
 * Holds an immutable reply: a three-digit code, checked at construction to lie in 100..999, and
 * its text. The predicates classify the code by its digits: the hundreds digit gives the outcome
 * class and the tens digit the subject area. dispatch fires a ServiceEvent for the reply and
 * discards handler failures, and accept delivers the reply to each handler as a ReplyListener.
 * getName and getParametersString expose the code and the text for generic event handling.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.NamedEvent;
import com.elrorio.inet.ServiceEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class ErrorReply extends NamedEvent {

  /**
   * Inclusive bounds enforced by the constructor.
   */
  public static final int CODE_MIN = 100;
  public static final int CODE_MAX = 999;
  public static final int RESTART_MARKER = 110;
  public static final int SERVICE_READY_LATER = 120;
  public static final int CONNECTION_ALREADY_OPEN = 125;
  public static final int FILE_STATUS_OK = 150;
  public static final int DATA_CONNECTION_PENDING = 151;
  public static final int COMMAND_OK = 200;
  public static final int COMMAND_NOT_IMPLEMENTED = 202;
  public static final int SYSTEM_STATUS = 211;
  public static final int DIRECTORY_STATUS = 212;
  public static final int FILE_STATUS = 213;
  public static final int HELP_MESSAGE = 214;
  public static final int SYSTEM_TYPE = 215;
  public static final int SERVICE_READY = 220;
  public static final int SERVICE_CLOSING = 221;
  public static final int DATA_CONNECTION_OPEN = 225;
  public static final int CLOSING_DATA_CONNECTION = 226;
  public static final int ENTERING_PASSIVE_MODE = 227;
  public static final int LONG_PASSIVE_MODE = 228;
  public static final int EXTENDED_PASSIVE_MODE = 229;
  public static final int USER_LOGGED_IN = 230;
  public static final int SECURITY_OK = 234;
  public static final int FILE_ACTION_OK = 250;
  public static final int PATHNAME_CREATED = 257;
  public static final int USER_NAME_OK = 331;
  public static final int NEED_ACCOUNT = 332;
  public static final int NEED_SECURITY_DATA = 334;
  public static final int NEED_FILE_INFO = 350;
  public static final int SERVICE_UNAVAILABLE = 421;
  public static final int DATA_CONNECTION_FAILED = 425;
  public static final int CONNECTION_CLOSED_TRANSFER_ABORTED = 426;
  public static final int LOCAL_ERROR = 431;
  public static final int NEED_ACCOUNT_FOR_STORING = 434;
  public static final int FILE_UNAVAILABLE = 450;
  public static final int PAGE_TYPE_UNKNOWN = 451;
  public static final int STORAGE_EXCEEDED = 452;
  public static final int SYNTAX_ERROR_ARGUMENTS = 500;
  public static final int SYNTAX_ERROR = 501;
  public static final int NOT_IMPLEMENTED_PARAMETER = 502;
  public static final int BAD_SEQUENCE = 503;
  public static final int NOT_IMPLEMENTED_PARAMETER_VALUE = 504;
  public static final int PROTOCOL_NOT_SUPPORTED = 521;
  public static final int NEED_ACCOUNT_LOGIN = 522;
  public static final int FILE_NOT_FOUND = 530;
  public static final int PAGE_TYPE_NOT_SUPPORTED = 532;
  public static final int STORAGE_LIMIT = 534;
  public static final int FILE_NAME_NOT_ALLOWED = 536;
  public static final int ACTION_NOT_TAKEN = 550;
  public static final int PAGE_TYPE_UNKNOWN_REPLY = 551;
  public static final int NO_SUCH_FILE = 552;
  public static final int REQUEST_ABORTED = 553;
  private final int code;
  private final String parameters;
  /**
   * Message for the range assertion, built when the class is initialised.
   */
  private static final String RANGE_ERROR_MESSAGE = decodeChars(xorChars(""));

  public ErrorReply(ClientSessionContext context, int code, String parameters) {
    super(context);
    // Rejects codes such as 99 or 1000.
    Assert.inRangeInclusive(code, CODE_MIN, CODE_MAX, RANGE_ERROR_MESSAGE);
    this.code = code;
    // The text may be empty but not null; AttributeStore writes only the code when it is empty.
    Assert.notNull(parameters);
    this.parameters = parameters;
  }

  public int getCode() {
    return code;
  }

  public String getParameters() {
    return parameters;
  }

  public boolean isPositivePreliminary() {
    // Hundreds digit: 150 / 100 = 1.
    return code / 100 == 1;
  }

  public boolean isPositiveCompletion() {
    return code / 100 == 2;
  }

  public boolean isPositiveIntermediate() {
    return code / 100 == 3;
  }

  public boolean isTransientNegative() {
    return code / 100 == 4;
  }

  public boolean isPermanentNegative() {
    return code / 100 == 5;
  }

  public boolean isSyntax() {
    // Tens digit: 501 % 100 / 10 = 0, so 501 is syntax; 530 gives 3, so it counts as
    // authentication.
    return code % 100 / 10 == 0;
  }

  public boolean isInformation() {
    return code % 100 / 10 == 1;
  }

  public boolean isConnection() {
    return code % 100 / 10 == 2;
  }

  public boolean isAuthentication() {
    return code % 100 / 10 == 3;
  }

  public boolean isFileSystem() {
    // Tens digit 4 has no predicate, so a code like 541 matches none of these.
    return code % 100 / 10 == 5;
  }

  @Override
  public String getName() {
    // The code as text, for example "226".
    return Integer.toString(code);
  }

  @Override
  public String getParametersString() {
    return parameters;
  }

  /**
   * Unlike Command.execute, this never throws HandleException.
   */
  public void dispatch() {
    try {
      new ServiceEvent(getSession(), this).fire();
    }
    catch (HandleException e) {
      // handler failures are ignored
    }
  }

  @Override
  protected void accept(EventHandler handler) {
    ((ReplyListener) handler).onReply(this);
  }

  private static char[] xorChars(String text) {
    char cs[] = text.toCharArray();
    if(cs.length == 1) {
      // Only a one-character input is changed; others are returned as they are.
      cs[0] ^= 81;
    }
    return cs;
  }

  private static String decodeChars(char cs[]) {
    for(int i = 0, length = cs.length; i < length; i++) {
      // In-place XOR with a repeating five-character key, then interned.
      cs[i] ^= "\b\0041lQ".charAt(i % 5);
    }
    return (new String(cs)).intern();
  }
}
