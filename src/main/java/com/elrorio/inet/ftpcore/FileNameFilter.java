/*
 * Keeps those entries in a Vector of FtpFileEntry objects whose names match a pattern. Text before
 * the first asterisk must start the name and text after it must end the name. A pattern with no
 * asterisk must equal the name exactly.
 */
package com.elrorio.inet.ftpcore;

import java.util.Vector;

public class FileNameFilter {
   private static final String WILDCARD = "*";
   private final String pattern;

   public FileNameFilter(String pattern) {
      this.pattern = pattern.length()!=0 ? pattern:"*";
   }

   public Vector filter(Vector fileList) {
      Vector filteredEntries = new Vector();
      FtpFileEntry entry;

      for(int i=0;i<fileList.size();i++) {
         entry=(FtpFileEntry)fileList.elementAt(i);
         if(matches(entry.getName())) filteredEntries.addElement(entry);
      }

      return filteredEntries;
   }

   private boolean matches(String fileName) {
      boolean isMatch=false;
      int wcPosition=pattern.indexOf(WILDCARD);

      if(wcPosition!=-1) {
         String pre = pattern.substring(0,wcPosition);
         String post = pattern.substring(wcPosition + WILDCARD.length());

         // Prefix and suffix are checked separately and may overlap, so with pattern "*.txt" the
         // name "a.txt" matches, and with "ab*ba" the name "aba" also matches.
         isMatch = fileName.startsWith(pre) && fileName.endsWith(post);
      }
      else {
         isMatch = fileName.equals(pattern);
      }

      return isMatch;
   }
}
