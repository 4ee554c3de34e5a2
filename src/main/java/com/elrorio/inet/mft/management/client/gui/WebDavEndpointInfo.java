/*
 * Describes a WebDAV service for display by combining its descriptor's HTTP and HTTPS allow flags
 * with the web configuration from the session cache. getDisplayName lists addresses and
 * getHostName lists ports for each allowed scheme. hasPermissionAt tells whether a host and port
 * match either configured binding. The configuration is fetched on each call, and any failure
 * yields a fallback value instead of an exception.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

class WebDavEndpointInfo implements ServiceInfo {
   private final EventContext context;
   private final WebDavServiceDescriptor descriptor;
   /**
    * By index: 4 is the name, 2 and 3 prefix the HTTP and HTTPS parts, 1 separates them, and 0
    * stands in for a disabled scheme's address or port.
    */
   private static final String[] urlParts = {
           unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")),
           unscramble(scramble("")), unscramble(scramble(""))};

   public WebDavEndpointInfo(EventContext context, WebDavServiceDescriptor descriptor) {
      Assert.notNull(context);
      this.context = context;
      Assert.notNull(descriptor);
      this.descriptor = descriptor;
   }

   public String getName() {
      return urlParts[4];
   }

   public String getDisplayName() {
      try {
         WebConfiguration configuration = ConfigurationCache.loadFromSession(context).getWebConfiguration();
         StringBuffer names = new StringBuffer();

         // Example: with HTTP allowed and enabled and HTTPS allowed but disabled, the result is
         // urlParts[2], the HTTP address, urlParts[1], urlParts[3], urlParts[0]. With neither
         // scheme allowed, nothing is appended and the buffer stays empty.
         if(descriptor.getHttpAllowed()) {
            names.append(urlParts[2]).append(
               configuration.getHttpEnabled() ? configuration.getHttpAddress() : urlParts[0]);
         }

         if(descriptor.getHttpsAllowed()) {
            // The separator is added only when an HTTP part was written, so an HTTPS-only result
            // starts with its prefix.
            names.append(names.length() > 0 ? urlParts[1] : "");
            names.append(urlParts[3]).append(
               configuration.getHttpsEnabled() ? configuration.getHttpsAddress() : urlParts[0]);
         }

         return names.toString();
      }
      catch (Throwable err) {
         // Any failure, such as the configuration lookup throwing, yields a single space.
         return " ";
      }
   }

   /**
    * Same layout as getDisplayName, but with port numbers in place of addresses.
    */
   public String getHostName() {
      try {
         WebConfiguration configuration = ConfigurationCache.loadFromSession(context).getWebConfiguration();
         StringBuffer names = new StringBuffer();

         if(descriptor.getHttpAllowed()) {
            names.append(urlParts[2]).append(
               configuration.getHttpEnabled() ? Integer.toString(configuration.getHttpPort()) : urlParts[0]);
         }

         if(descriptor.getHttpsAllowed()) {
            names.append(names.length() > 0 ? urlParts[1] : "");
            names.append(urlParts[3]).append(
               configuration.getHttpsEnabled() ? Integer.toString(configuration.getHttpsPort()) : urlParts[0]);
         }

         return names.toString();
      }
      catch (Throwable err) {
         return " ";
      }
   }

   public String getDirectory() {
      return "";
   }

   public ServiceDescriptor getDescriptor() {
      return descriptor;
   }

   public boolean hasPermission(String permission) {
      return false;
   }

   /**
    * Checks both bindings regardless of the descriptor's allow flags or the enabled settings; a
    * lookup failure answers false.
    */
   public boolean hasPermissionAt(String host, int port) {
      try {
         WebConfiguration configuration = ConfigurationCache.loadFromSession(context).getWebConfiguration();
         return InetTools.sameBinding(host, port, configuration.getHttpAddress(), configuration.getHttpPort())
            || InetTools.sameBinding(host, port, configuration.getHttpsAddress(), configuration.getHttpsPort());
      }
      catch (Throwable err) {
         return false;
      }
   }

   private static char[] scramble(String string) {
      char[] chars = string.toCharArray();

      if(chars.length == 1) {
         chars[0] ^= '\u0019';
      }
      return chars;
   }

   // XOR-decodes a string constant with a five-character key
   private static String unscramble(char[] chars) {
      for(int i=0, count=chars.length; i<count; ++i) {
         char key;

         // Position 7 gives 7 % 5 = 2, so that character is XORed with ','.
         switch(i%5) {
            case 0: key='X'; break;
            case 1: key=(char)0x7f; break;
            case 2: key=','; break;
            case 3: key='h'; break;
            default: key=(char)0x19;
         }

         chars[i] ^= key;
      }

      return new String(chars).intern();
   }
}
