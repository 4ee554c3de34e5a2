/*
 * Adapts a FtpClient2 session to the LineChannel interface. sendLine writes a command line to the
 * session, and readLine reads one reply line and returns the session's last reply.
 */
package com.elrorio.inet.ftpcore;

import com.elrorio.util.Assert;

/*
 * Line channel backed by a client session.
 */

final class SessionWrapper implements LineChannel {

  //////////////////////////////////////////////////////////////////////////////

  private FtpClient2 session;

  //////////////////////////////////////////////////////////////////////////////

  public SessionWrapper(FtpClient2 session) {
    super();
    // The session must not be null, because both channel methods use it without checking.
    Assert.notNull(session);

    // Remembers session
    this.session = session;
  }

  //////////////////////////////////////////////////////////////////////////////

  public FtpClient2 getSession() {
    return session;
  }

  //////////////////////////////////////////////////////////////////////////////

  public void sendLine(String line) throws ClientException {
    session.writeCommand(line);
  }

  public String readLine() throws ClientException {
    // A reply line is read first, then the session's last reply is returned instead of the read
    // call's own result.
    session.readReplyLine();
    return session.getLastReply();
  }

  //////////////////////////////////////////////////////////////////////////////

}
