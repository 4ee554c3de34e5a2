/*
 * Carries a login request with username, password, domain and an enabled flag through a
 * RequestHandler by double dispatch: accept passes the request to handler.handle, and a handler
 * can record the result by calling assignAccess with an account, an optional group and a folder.
 * When onNotHandled is called it throws RequestNotHandledException. The credential fields are
 * fixed at construction. Account, group and folder stay null until assignAccess runs, so they are
 * meaningful only after a handler has set them.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class AccountRequest
  implements Request<RequestHandler>{
    
  private final String username;
  private final String password;
  private final String domain;
  private final boolean enabled;
  private Account account;
  private Group group;
  private FileSystem folder;

    /**
     * Each string is checked by Assert.notNull before it is stored, so a null username, password
     * or domain aborts construction.
     */
    public AccountRequest(String username, String password, String domain, boolean enabled) {
      Assert.notNull(username);
      this.username = username;
      Assert.notNull(password);
      this.password = password;
      Assert.notNull(domain);
      this.domain = domain;
      this.enabled = enabled;
    }

    /**
     * Defaults enabled to true.
     */
    public AccountRequest(String username, String password, String domain) {
      this(username, password, domain, true);
    }

    /**
     * The handler's boolean result is returned unchanged.
     */
    public boolean accept(com.elrorio.inet.RequestHandler handler, EventContext context)
      throws Request.RequestException {
      return handler.handle(this, context);
    }

    public void onNotHandled()
      throws Request.RequestException {
      throw new Request.RequestNotHandledException(this);
    }

    public String getUsername() {
      return username;
    }

    public String getPassword() {
      return password;
    }

    public String getDomain() {
      return domain;
    }

    public boolean isEnabled() {
      return enabled;
    }

    public Account getAccount() {
      return account;
    }

    public Group getGroup() {
      return group;
    }

    public FileSystem getFolder() {
      return folder;
    }

    /**
     * Account and folder are required, but group may be null. Account is stored before folder is
     * checked, so a null folder fails the call after the account and group are already set on this
     * request.
     */
    public void assignAccess(Account account, Group group, FileSystem folder) {
      Assert.notNull(account);
      this.account = account;
      this.group = group;
      Assert.notNull(folder);
      this.folder = folder;
    }

    /**
     * Built once at class load; toString uses the entries in the order 4, 1, 2, 3, 0, 5, 6 as
     * labels between the field values.
     */
    private static final String strings[] = {
      xorDecode(toCharKey("")), xorDecode(toCharKey("")), xorDecode(toCharKey("")), xorDecode(toCharKey("")), xorDecode(toCharKey("")), xorDecode(toCharKey("")), xorDecode(toCharKey(""))
    };
    public String toString() {
      // Username, password and domain are each followed by an apostrophe, and the text ends with a
      // closing brace. A null account, group or folder is appended as the text null by
      // StringBuilder.
      return (new StringBuilder()).append(strings[4]).append(username).append('\'').append(strings[1]).append(password).append('\'').append(strings[2]).append(domain).append('\'').append(strings[3]).append(enabled).append(strings[0]).append(account).append(strings[5]).append(group).append(strings[6]).append(folder).append('}').toString();
    }

    /**
     * Only a one-character key is changed, by XORing its character with 0x3e; empty and longer
     * keys come back as plain char arrays.
     */
    private static char[] toCharKey(String key) {
      char[] token = key.toCharArray();
      if(token.length == 1)
        token[0] = (char)(token[0] ^ 0x3e);
      return token;
    }

    // XOR-decodes the characters in place with a repeating five-character key.
    private static String xorDecode(char data[]) {
    	for(int i = 0, datalen = data.length; i < datalen; i++) {
            char dec_data = data[i];
            char key;
            // The key cycles with i % 5, so index 7 uses the same key as index 2.
            switch(i % 5) {
            case 0: // '\0'
              key = '<';
              break;

            case 1: // '\001'
              key = 'P';
              break;

            case 2: // '\002'
              key = '^';
              break;

            case 3: // '\003'
              key = '\005';
              break;

            default:
              key = '>';
              break;
            }
            data[i] = (char)(dec_data ^ key);
          }

          // Interning makes equal decoded labels share one String instance.
          return (new String(data)).intern();
        }
}
