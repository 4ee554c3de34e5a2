/*
 * Collects an array of groups: fire() runs each handler cast to FolderEventHandler, one of which
 * supplies the groups through setGroups. assertHandled then checks the handled flag that setGroups
 * raised.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class GroupArrayEvent
  extends AbstractEvent {
  private Group[] groups;

  public GroupArrayEvent(EventContext context) {
    super(context);
  }

  public Group[] getGroups() {
    return groups;
  }

  /**
   * Null is rejected. An empty array is accepted and still marks the event handled.
   */
  public void setGroups(Group[] groups) {
    Assert.notNull(groups);
    this.groups = groups;
    setHandled();
  }

  public GroupArrayEvent fire() throws HandleException {
    iterateHandlers();
    assertHandled();
    return this;
  }

  protected void accept(EventHandler handler) {
    ((FolderEventHandler)handler).onFolderEvent(this);
  }
}
