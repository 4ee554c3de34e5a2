/*
 * Request that carries a name, a path, an optional description and a required VisitableNode of
 * options to NamedRequestHandler implementations. accept forwards to handle and returns its
 * boolean. A handler that takes the request can attach a tag collection through setTags, and
 * onNotHandled throws RequestNotHandledException. Only the tags can change after construction.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Collection;

public class NamedRequest implements Request<NamedRequestHandler> {
  private final String name;
  private final String path;
  private final String description;
  private final VisitableNode options;

  private Collection<String> tags;private static String decodeString(char[]s0){for(int i=0,i0=s0.length;i0>i;i+=1)s0[i]=(char)(s0[i]^(i%5==0?28:i%5==1?12:i%5==2?24:i%5==3?9:25));return new String(s0).intern();}private static char[]decodeChars(String s){char[]c=s.toCharArray();if(c.length==1)c[0]=(char)(c[0]^25);return c;}private static final String[]strings={NamedRequest.decodeString(NamedRequest.decodeChars("")),NamedRequest.decodeString(NamedRequest.decodeChars("")),NamedRequest.decodeString(NamedRequest.decodeChars("")),NamedRequest.decodeString(NamedRequest.decodeChars("")),NamedRequest.decodeString(NamedRequest.decodeChars(""))};

  public NamedRequest(String name, String path, String description,
                      VisitableNode options) {
    Assert.notNull(name);
    this.name = name;
    Assert.notNull(path);
    this.path = path;
    // The constructor does not check the description, so it may be null.
    this.description = description;
    Assert.notNull(options);
    this.options = options;
  }

  /**
   * Returns the handler's boolean unchanged.
   */
  public boolean accept(NamedRequestHandler handler, EventContext context)
    throws Request.RequestException {
    return handler.handle(this, context);
  }

  public void onNotHandled()
    throws Request.RequestException {
    throw new Request.RequestNotHandledException(this);
  }

  public String getName() {
    return name;
  }

  public String getPath() {
    return path;
  }

  public String getDescription() {
    return description;
  }

  public VisitableNode getOptions() {
    return options;
  }

  /**
   * Returns null until a handler calls setTags.
   */
  public Collection<String> getTags() {
    return tags;
  }

  /**
   * The collection is stored by reference, so later changes the caller makes to it show through
   * getTags.
   */
  public void setTags(Collection<String> tags) {
    Assert.notNull(tags);
    this.tags = tags;
  }

  /**
   * The text lists the name, path and description in single quotes, then the options and the tags,
   * and ends with a closing brace.
   */
  public String toString() {
    boolean debug=AccountRequest.debug;String s=strings[4] + name + '\'' + strings[3] + path + '\'' + strings[1] + this.description + '\'' + strings[2] + options + strings[0] + tags + '}';if(debug){AbstractEvent.toggled=!AbstractEvent.toggled;}return s;
  }
}
