/*
 * Tracks the web configuration that decides whether plain HTTP requests are redirected to HTTPS,
 * and supplies the target host and port. The constructor dispatches a configuration event to fetch
 * the current settings. It then binds itself to the event context, so each later configuration
 * event replaces the stored settings through handle. destroy unbinds it, so the owner must call it
 * when it shuts down.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.server.WebConfigurationEvent;
import com.elrorio.inet.mft.management.server.WebConfigurationEvent2;
import com.elrorio.inet.mft.management.server.ServiceRequestHandler3;
import com.elrorio.util.event.EventContext;

class SecurityFilter$HttpRedirection implements ServiceRequestHandler3 {
  private final EventContext context;
  private WebConfiguration configuration;

  SecurityFilter$HttpRedirection(EventContext context) {
    this.context = context;
    // Settings are read once here; after this they change only through handle.
    this.configuration = (new WebConfigurationEvent(this.context)).dispatch().getConfiguration();
    this.context.bind(WebConfigurationEvent2.class, this);
  }

  public void handle(WebConfigurationEvent2 event) {
    this.configuration = event.getConfiguration();
  }

  public boolean redirectHttp() {
    // Redirection is on only when a configuration is present and both HTTPS and HTTP redirection
    // are enabled, so a null configuration gives false rather than an exception.
    return this.configuration != null && this.configuration.getHttpsEnabled() && this.configuration.getRedirectHttp();
  }

  public String getHost(String httpHost) {
    String httpsAddress = this.configuration.getHttpsAddress();
    return !httpsAddress.equals(xorToString(xorToChars(""))) && !httpsAddress.equals(xorToString(xorToChars(""))) ? httpsAddress : httpHost;
  }

  public int getPort() {
    return this.configuration.getHttpsPort();
  }

  public void destroy() {
    this.context.unbind(WebConfigurationEvent2.class, this);
  }

  private static char[] xorToChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(50 ^ chars[0]);
    }

    return chars;
  }

  private static String xorToString(char[] ciphertext) {
    char[] xored = ciphertext;
    for (int i = 0; i < xored.length; i++) {
      int key;
      switch(i % 5) {
      case 0:
        key = 108;
        break;
      case 1:
        key = 104;
        break;
      case 2:
        key = 101;
        break;
      case 3:
        key = 65;
        break;
      default:
        key = 50;
      }

      xored[i] = (char)(xored[i] ^ key);
    }

    return (new String(xored)).intern();
  }
}
