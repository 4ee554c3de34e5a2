package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface S3Listener extends EventHandler
{
  public abstract void onEvent(NoArgCommand2 noArgCommand2);
}
