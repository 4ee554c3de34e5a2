/*
 * String constants naming channel request types; as interface fields they are implicitly public,
 * static and final.
 */
package com.elrorio.inet;

public interface ChannelRequestType {
  public String noRequest = "";
  public String x11Request = "x11-req";
  public String environment = "env";
  public String shell = "shell";
  public String exec = "exec";
  public String subsystem = "subsystem";
  public String windowChange = "window-change";
  public String blankRequest = "";
  public String signal = "signal";
}
