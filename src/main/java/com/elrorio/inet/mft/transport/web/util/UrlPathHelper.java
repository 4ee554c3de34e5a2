/*
 * Resolves the parts of a request path. For each part it prefers a value stored in a request
 * attribute named by the strings table, and falls back to the matching HttpServletRequest method.
 * The derived paths build on each other: the request URI minus the context path gives the path
 * within the application. Removing the servlet path from that gives the path within the servlet
 * mapping, and lookupPathForRequest chooses between these two.
 */
package com.elrorio.inet.mft.transport.web.util;

import com.elrorio.util.Assert;

import javax.servlet.http.HttpServletRequest;

public class UrlPathHelper {
   private HttpServletRequest request;
   private static final String[] strings;

   public UrlPathHelper(HttpServletRequest request) {
      Assert.notNull(request);
      this.request = request;
   }

   public String getRequestUri() {
      String uri = (String)this.request.getAttribute(strings[1]);
      if (uri == null) {
         uri = this.request.getRequestURI();
      }

      // 59 is ';', so everything from the first semicolon on is dropped, e.g. "/app/f;x=1" becomes
      // "/app/f".
      int _index = uri.indexOf(59);
      return _index != -1 ? uri.substring(0, _index) : uri;
   }

   public String getServletPath() {
      String servletPath = (String)this.request.getAttribute(strings[3]);
      return servletPath != null ? servletPath : this.request.getServletPath();
   }

   public String getContextPath() {
      String contextPath = (String)this.request.getAttribute(strings[0]);
      return contextPath != null ? contextPath : this.request.getContextPath();
   }

   public String getPathInfo() {
      String pathInfo = (String)this.request.getAttribute(strings[2]);
      return pathInfo != null ? pathInfo : this.request.getPathInfo();
   }

   public String getPathWithinServletMapping() {
      String pathWithinApp = this.getPathWithinApplication();
      String servletPath = this.getServletPath();
      // When the path does not start with the servlet path, the servlet path itself is returned;
      // e.g. servlet path "/files" with "/files/a" gives "/a".
      return pathWithinApp.startsWith(servletPath) ? pathWithinApp.substring(servletPath.length()) : servletPath;
   }

   public String getPathWithinApplication() {
      String contextPath = this.getContextPath();
      String requestUri = this.getRequestUri();
      // The prefix test ignores case, but the cut uses the context path's length, e.g. context
      // "/App" with URI "/app/x" gives "/x".
      return requestUri.toLowerCase().startsWith(contextPath.toLowerCase()) ? requestUri.substring(contextPath.length()) : requestUri;
   }

   public String lookupPathForRequest() {
      String pathWithinServletMapping = this.getPathWithinServletMapping();
      // An empty remainder, as when the path equals the servlet path, falls back to the whole path
      // within the application, e.g. "/files" with servlet path "/files" gives "/files".
      return "".equals(pathWithinServletMapping) ? this.getPathWithinApplication() : pathWithinServletMapping;
   }

   private static char[] scramble(String value) {
      char[] data = value.toCharArray();
      if (data.length == 1) {
         int first = 0;
         data[first] = (char)(data[first] ^ 89);
      }

      return data;
   }

   private static String unscramble(char[] value) {
      int length = 0;
      char[] data2 = value;
      int count = value.length;

      while(count > length) {
         int index = length;
         char[] chars = data2;
         int key;
         char[] target;
         int position;
         char current;
         switch(length % 5) {
         case 0:
            key = 4;
            break;
         case 1:
            key = 44;
            break;
         case 2:
            key = 94;
            break;
         case 3:
            key = 2;
            break;
         default:
            key = 89;
         }

         target = chars;
         position = index;
         current = chars[index];

         target[position] = (char)(current ^ key);
         ++length;
      }

      return (new String(data2)).intern();
   }

   static {
      String[] str = new String[]{unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))};
      strings = str;
   }
}
