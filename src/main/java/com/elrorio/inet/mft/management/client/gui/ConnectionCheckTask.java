/*
 * Opens the management connection inside a LongTask and asks the user for connection settings when
 * they are needed. execute first checks whether the current configuration has a password, and
 * shows the settings dialog if it lacks one. It then dispatches ConnectionOpenedEvent in a loop;
 * on each HandleException it asks whether to retry, reopens the dialog and tries again. Edited
 * settings are written back to the configuration object and announced with a
 * ConfigurationChangeEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ConfigurationChangeEvent;
import com.elrorio.inet.mft.management.client.ConfigurationRequestEvent;
import com.elrorio.inet.mft.management.client.ConnectionOpenedEvent;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

final class ConnectionCheckTask extends LongTask
{

    //~ Class fields -------------------------------------------------------------------------------------------------------------------------

    private static final String retryTitle;
    private static final String retryMessage;
    private static final String configureTitle;
    private static final String reconfigureTitle;
    private static final String taskTitle;
    /**
     * Resolves all dialog and task title keys once, when the class loads.
     */
    static 
    {
        retryTitle = decodeXor(toXorChars(""));
        retryMessage = decodeXor(toXorChars(""));
        configureTitle = decodeXor(toXorChars(""));
        reconfigureTitle = decodeXor(toXorChars(""));
        taskTitle = decodeXor(toXorChars(""));
    }
    /**
     * Only a one-character input gets an extra XOR with 'x'; other inputs pass through unchanged.
     */
    private static char[] toXorChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
        {
            ac[0] ^= 'x';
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
            // The key cycles with the index mod 5 through 42, 54, 17, 9 and 120. Index 6, for
            // example, uses 54.
            switch(i % 5)
            {
            case 0: // '\0'
                k = 42;
                break;

            case 1: // '\001'
                k = 54;
                break;

            case 2: // '\002'
                k = 17;
                break;

            case 3: // '\003'
                k = 9;
                break;

            default:
                k = 120;
                break;
            }
            ac[i] = (char)(c ^ k);
        }

        return (new String(ac)).intern();
    }

    //~ Instance fields ----------------------------------------------------------------------------------------------------------------------------

    private final EventContext context;

    //~ Constructors -------------------------------------------------------------------------------------------------------------------------

    public ConnectionCheckTask(EventContext context) {
        super((new StringResource(context, taskTitle)).toString(), true);
        this.context = context;
    }

    //~ Methods ------------------------------------------------------------------------------------------------------------------------------

    public boolean connect()
    {
        // Success is judged only by whether the inherited error field is null after start returns.
        start();

        return error == null;
    }

    @Override
    protected void execute() throws Exception
    {
        // A missing password opens the dialog before any connection attempt. Cancelling that
        // dialog aborts the task with a bare Exception.
        if(needsPassword() && !editConfiguration(true))
        {
            throw new Exception();
        }
        // Loops until a dispatch succeeds. Each further attempt needs both a yes to the retry
        // question and a confirmed dialog; otherwise the original HandleException is rethrown.
        do
        {
            try
            {
                (new ConnectionOpenedEvent(context)).dispatch();
                break;
            }
            catch(HandleException he)
            {
                // shouldRetry is evaluated first, so the settings dialog appears only after the
                // user agrees to retry.
                if(shouldRetry() && editConfiguration(false))
                {
                    continue;
                }
                throw he;
            }
        }
        while(true);
    }

    private boolean needsPassword()
    {
        // Fetches the current configuration through a ConfigurationRequestEvent. A password that
        // StringTools does not accept as a valid string counts as missing.
        return !StringTools.isValidString((new ConfigurationRequestEvent(context)).dispatch().getConfiguration().getPassword());
    }

    private boolean shouldRetry()
    {
        // Returns the user's answer from the confirmation dialog; the two zero arguments are
        // passed through to Confirmation unchanged.
        return (new Confirmation(context, retryMessage, retryTitle, 0, 0)).show();
    }

    private boolean editConfiguration(boolean flag)
    {
        // The configuration is requested fresh on each call, so the dialog starts from the current
        // values.
        ConfigurationRequestEvent crevent = (new ConfigurationRequestEvent(context)).dispatch();
        ManagerConfiguration configuration = crevent.getConfiguration();
        // flag is true on the missing-password path from execute and false on the retry path. It
        // is passed to the panel and also picks the dialog title.
        ConnectionSettingsPanel gui = new ConnectionSettingsPanel(context, configuration.getHost(), configuration.getPort(), configuration.getPassword(), flag);

        String title = (new StringResource(context, flag ? reconfigureTitle : configureTitle)).toString();

        // A cancelled dialog leaves the configuration untouched and returns false, which ends the
        // task in execute.
        if(isDialogCancelled(new StandardDialog(null, title, gui, context)))
        {
            return false;
        }

        // The value from the panel's getUsername is stored as the host.
        configuration.setHost(gui.getUsername());
        configuration.setPort(gui.getPort());
        configuration.setPassword(gui.getPassword());
        (new ConfigurationChangeEvent(context, configuration, crevent.isPasswordMissing())).dispatch();
        return true;
    }

    private boolean isDialogCancelled(StandardDialog dialog)
    {
        // The dialog is disposed before its cancel state is read, and it is not reused afterwards.
        dialog.setVisible(true);
        dialog.dispose();

        return dialog.isCanceled();
    }
}
