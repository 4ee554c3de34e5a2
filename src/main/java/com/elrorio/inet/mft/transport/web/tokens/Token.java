package com.elrorio.inet.mft.transport.web.tokens;

/**
 * A value the web client keeps in the user's HTTP session (sign-in, chosen interface, sort
 * order, upload progress...).
 */
public interface Token {
}
