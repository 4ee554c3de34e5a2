/*
 * Manager message that names an account within a domain and says whether that account should also
 * be disabled. createOutgoing fetches a new id through GetIdRequest for messages built locally.
 * The public constructor is what KickUserMsg$Assembler uses when restoring, with the id it was
 * given. Both names are asserted non-null and kept in final fields. getParametersString joins the
 * id, both names and the flag with separator entries from the strings table, and accept routes the
 * message to a KickUserMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class KickUserMsg extends ManagerMsg {

    /**
     * The disableUser argument becomes the disableAccount field; each call fires its own
     * GetIdRequest on ctx.
     */
    public static KickUserMsg createOutgoing(ClientSessionContext ctx, String domainName, String accountName, boolean disableUser) {
        return new KickUserMsg(ctx, new GetIdRequest(ctx).fire().getId(), domainName, accountName, disableUser);
    }

    /**
     * Set once in the constructor and never null after it succeeds.
     */
    private final String domainName;
    private final String accountName;
    /**
     * A primitive, so it needs no null check; false is a valid value.
     */
    private final boolean disableAccount;

    public KickUserMsg(ClientSessionContext ctx, long id, String domainName, String accountName, boolean disableAccount) {
        super(ctx, id);

        // Each name is checked before it is stored, domain first, so a null domain is reported
        // before the account name is looked at.
        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(accountName);
        this.accountName = accountName;

        this.disableAccount = disableAccount;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getAccountName() {
        return accountName;
    }

    /**
     * KickUserMsg$Assembler writes this value last.
     */
    public boolean getDisableAccount() {
        return disableAccount;
    }

    @Override
    public String getName() {
        // Returns the first entry of the strings table.
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // The table is used in the order 1, 4, 2, 3, not ascending, so for id 7, domain d, account
        // a and flag true the text is entry1 + 7 + entry4 + d + entry2 + a + entry3 + true;
        // reordering the table changes which label precedes which value.
        return strings[1] + id + strings[4] + domainName + strings[2] + accountName + strings[3] + disableAccount;
    }

    /**
     * Any handler that is not a KickUserMsg$Handler makes the cast throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler event) {
        ((KickUserMsg$Handler)event).handle(this);
    }

//region Obfuscated
    private static final String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    private static char[] prepareChars(String src) {
        char[] chars = src.toCharArray();
        // Only a one-character input is changed here, before decodeString applies its position-0
        // key.
        if(chars.length == 1) {
            chars[0] ^= 95;
        }
        return chars;
    }

    private static String decodeString(char[] obfuscated) {
        // Each char is XORed in place with one of five keys picked by its index modulo 5, and the
        // result is interned.
        for(int i = 0, n = obfuscated.length; i < n; i++) {
            char c = obfuscated[i];
            int key;
            switch(i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 95;
                    break;
            }
            c ^= (char)key;
            obfuscated[i] = c;
        }
        return new String(obfuscated).intern();
    }

//endregion


}
