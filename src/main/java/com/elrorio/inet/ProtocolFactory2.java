package com.elrorio.inet;

/**
 * Provides an id plus three collaborators: a UserAuthenticator, an AttributesQuery and a
 * ReplyRequest.
 */
public abstract interface ProtocolFactory2
{
  public abstract int getId();

  public abstract UserAuthenticator getReader();

  public abstract AttributesQuery getWriter();

  public abstract ReplyRequest getHandler();
}
