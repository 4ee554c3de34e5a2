/*
 * Line-based channel that sends one text line and reads one back.
 */
package com.elrorio.inet.ftpcore;

public interface LineChannel {

  public void sendLine(String line) throws ClientException;

  public String readLine() throws ClientException;

}
