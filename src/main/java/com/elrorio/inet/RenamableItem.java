/*
 * Remote file entry whose moveTo renames it on its RemoteFileSystem session and then updates its
 * own path. The constructors only pass their arguments to RemoteFile2. moveTo needs a non-null
 * RemoteFile2 target. The rename call comes before the path is changed, so if rename throws
 * MessagingException the item keeps its old path.
 */
package com.elrorio.inet;

import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.session.MessagingException;
import com.elrorio.inet.session.RemoteFile2;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public class RenamableItem extends RemoteFile2
{
    public RenamableItem(String name, RemoteFileSystem session)
    {
      super(name, session);
    }

    public RenamableItem(RenamableItem layout, String name, RemoteFileSystem session)
    {
      super(layout, name, session);
    }

    protected RenamableItem(RenamableItem layout, String name, ProfileData profileData, RemoteFileSystem userName)
    {
      super(layout, name, profileData, userName);
    }

    public void moveTo(FileEntry2 entry)
      throws MessagingException
    {
    	boolean swipe = AbstractEvent.toggled;
      Assert.notNull(entry);
      // The label computed at class load is the assertion message for a target that is not a
      // RemoteFile2.
      Assert.isTrue(entry instanceof RemoteFile2, message);
      // Only the target's name is used; the new path is whatever getName returns.
      String newName = entry.getName();
      ((RemoteFileSystem)session).rename(path, newName);
      path = newName;
      if(swipe)
    	  AbstractEvent.toggled = !AbstractEvent.toggled;
    }

    /**
     * Computed once at class load and shared by all instances.
     */
    private static final String message = xorDecode(toCharKey(""));

    private static char[] toCharKey(String key) {
      char[] token = key.toCharArray();
      if(token.length == 1)
        token[0] = (char)(token[0] ^ 0x17);
      return token;
    }

    // XOR-decodes the characters in place with a repeating five-character key.
    private static String xorDecode(char data[]) {
    	for(int i = 0, datalen = data.length; i < datalen; i++) {
            char dec_data = data[i];
            char key;
            switch(i % 5) {
            case 0: // '\0'
              key = 'h';
              break;

            case 1: // '\001'
              key = ';';
              break;

            case 2: // '\002'
              key = 'E';
              break;

            case 3: // '\003'
              key = '\025';
              break;

            default:
              key = '\027';
              break;
            }
            data[i] = (char)(dec_data ^ key);
          }

          return (new String(data)).intern();
        }
}
