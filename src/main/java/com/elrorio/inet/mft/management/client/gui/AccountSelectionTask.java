/*
 * Fetches the accounts of one domain as a long-running task. The constructor wraps a
 * GetAccountsTask in a ManagementLongTask, and it takes the task title from a string resource. The
 * getters read their results back from that wrapped task. Run the task first, for example through
 * runAndCheck, before reading any results.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetAccountsTask;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.util.Map;

final class AccountSelectionTask extends ManagementLongTask
{

    //~ Class fields -------------------------------------------------------------------------------------------------------------------------

    private static final String titleKey10;
    /**
     * Resolves the title resource key once, when the class loads.
     */
    static 
    {
        titleKey10 = decodeXor(toXorChars(""));
    }
    /**
     * A one-character input is XORed with 3 before decoding; longer inputs pass through unchanged.
     * The returned array is then rewritten in place by decodeXor.
     */
    private static char[] toXorChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
        {
            ac[0] ^= 3;
        }
        return ac;
    }
    private static String decodeXor(char ac[])
    {
        int j = ac.length;
        for(int i = 0; i < j; i++)
        {
            char c = ac[i];
            int k;
            // The XOR key cycles over positions with period five: 103, 61, 54, 62, then 3.
            // Position 7, for example, gives 7 % 5 = 2 and so uses 54.
            switch(i % 5)
            {
            case 0: // '\0'
                k = 103;
                break;

            case 1: // '\001'
                k = 61;
                break;

            case 2: // '\002'
                k = 54;
                break;

            case 3: // '\003'
                k = 62;
                break;

            default:
                k = 3;
                break;
            }
            ac[i] = (char)(c ^ k);
        }

        // Interning lets equal decoded strings share one instance.
        return (new String(ac)).intern();
    }

    //~ Constructors -------------------------------------------------------------------------------------------------------------------------

    public AccountSelectionTask(EventContext context, String domain) {
        super(context, new StringResource(context, titleKey10).toString(), new GetAccountsTask(context, domain));
    }

    //~ Methods ------------------------------------------------------------------------------------------------------------------------------

    public Account[] getAccounts() {
        // Casts the inherited task field, which the constructor passes to the superclass as a
        // GetAccountsTask.
        return ((GetAccountsTask) task).getAccounts();
    }

    public Map getAccountMap() {
        // Returns the quota map of the wrapped task; no map is built here.
        return ((GetAccountsTask) task).getQuotas();
    }

    // ~ Instance methods

    /**
     * @return Returns this instance.
     * @throws Throwable if running fails.
     */
    public AccountSelectionTask runAndCheck() throws java.lang.Throwable {
        // start runs before assertSuccess so that the check sees the outcome of this run.
        // Returning this allows a call such as runAndCheck().getAccounts().
        start();
        assertSuccess();

        return this;
    }

}
