/*
 * Request that asks GroupRequestHandler implementations to resolve a group by name. accept
 * forwards to handleGroupRequest and returns its boolean, a handler stores its result with
 * setGroup, and onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public final class GroupRequest
  implements Request<GroupRequestHandler> {
  private final String name;
  private Group group;

    private static String decodeString(char[]s0){for(int i=0,i0=s0.length;i0>i;i+=1)s0[i]=(char)(s0[i]^(i%5==0?67:i%5==1?9:i%5==2?84:i%5==3?20:98));return new String(s0).intern();}private static char[]decodeChars(String s){char[]c=s.toCharArray();if(c.length==1)c[0]=(char)(c[0]^98);return c;}private static final String[]strings={GroupRequest.decodeString(GroupRequest.decodeChars("")),GroupRequest.decodeString(GroupRequest.decodeChars(""))};

    /**
     * Unlike setGroup, the constructor does not check its argument, so a null name is kept and is
     * returned by getName and shown by toString.
     */
    public GroupRequest(String name) {
    this.name = name;
  }

  public boolean accept(GroupRequestHandler handler, EventContext context)
    throws Request.RequestException {
    return handler.handleGroupRequest(this, context);
  }

  public void onNotHandled()
    throws Request.RequestException {
    throw new Request.RequestNotHandledException(this);
  }

  public String getName() {
    return name;
  }

  public Group getGroup() {
    return group;
  }

  /**
   * Null is rejected. A later call replaces the group stored earlier.
   */
  public void setGroup(Group group) {
    Assert.notNull(group);
    this.group = group;
  }

  /**
   * The text holds the name in single quotes, then the group, which is null before setGroup, and
   * ends with a closing brace.
   */
  public String toString() {
    return strings[1] + name + '\'' + strings[0] + group + '}';
  }
}
