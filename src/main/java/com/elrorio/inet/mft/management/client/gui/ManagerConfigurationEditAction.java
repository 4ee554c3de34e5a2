/*
 * An action that opens a configuration dialog over the cached server configuration and the saved
 * client session. When the user confirms, it saves the settings and defaults, applies the cache to
 * the server, starts services, and reloads domains if the binding changed. If saving fails, the
 * error is reported and the same dialog is shown again. Cancelling ends the loop without saving.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.panels.SearchingConfigurationPane;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

final class ManagerConfigurationEditAction extends ContextAction
{
	private static final String name;
	private static final String description;
	
	private static final String dialogTitle;

	private final MainFrame editor;
	
	public ManagerConfigurationEditAction( MainFrame editor )
	{
		super( editor.getContext(), name, description );
		setAccelerator( 83, 10 );
		Assert.notNull( editor );
		this.editor = editor;
	}
	
	public void actionPerformed( ActionEvent actionEvent )
	{
		try
		{
			ConfigurationCache cache = ConfigurationCache.getInstance( context );
			ManagerClientSession session = ManagerClientSession.load( context );
			SearchingConfigurationPane wizardConfigurationPane = new SearchingConfigurationPane( context, cache, session );
			
			StandardDialog configurationEditor = new StandardDialog( null, new StringResource( context, dialogTitle ).toString(), wizardConfigurationPane, context );
			configurationEditor.setPacked( false );
			// Packing is turned off so that the fixed 720 by 550 size stays in effect.
			configurationEditor.setSize( 720, 550 );
			
			// showDialog returns true on cancel, so the loop body runs only after a confirm. A
			// successful save returns from the method, and a failure loops back to the dialog.
			while ( !showDialog( configurationEditor ) )
			{
				// The old configuration is captured before saving, because saveDefaults replaces
				// session and the comparison needs the prior binding.
				ManagerConfiguration oldConfiguration = session.getConfiguration();
				try
				{
					ConfigurationCache updatedCache = wizardConfigurationPane.saveSettings();
					session = wizardConfigurationPane.saveDefaults();
					
					// The cache is applied only after both saves succeed. A throw from either one
					// skips the apply and the start.
					updatedCache.applyToServer();
					session.startServices();
					
					reconnectIfBindingChanged( oldConfiguration, session.getConfiguration() );
					
					return;
				}
				catch ( Throwable e )
				{
					new ErrorEvent( context, e, true ).fire();
				}
			}
		}
		catch ( Throwable e )
		{
			new ErrorEvent( context, e, true ).fire();
		}
	}
	
	private boolean showDialog( StandardDialog configurationEditor )
	{
		configurationEditor.setVisible( true );
		configurationEditor.dispose();
		// The flag is read after dispose, so the result depends only on the state the dialog kept.
		return configurationEditor.isCanceled();
	}
	
	private void reconnectIfBindingChanged( ManagerConfiguration oldConfiguration, ManagerConfiguration newConfiguration )
	{
		if ( !oldConfiguration.isSameBinding( newConfiguration ) )
		{
			// A null event is passed, so ReloadDomainsAction's actionPerformed must not use its
			// argument.
			new ReloadDomainsAction( editor ).actionPerformed( null );
		}
	}
	
	static
	{
		description = decodeString( stringToChars( "" ) );
		name = decodeString( stringToChars( "" ) );
		dialogTitle = decodeString( stringToChars( "" ) );
	}    private static char[] stringToChars(final String inStr) {
		final char[] cc = inStr.toCharArray();
		if (cc.length == 1) cc[0] ^= 0x43;
		return cc;
	}

	/**
	 * Each char is XORed with the key for c % 5, in place, and the string is interned.
	 */
	private static String decodeString(final char[] cc) {
		final char[] ec = cc;
		for (int tl = ec.length, c = 0; tl > c; c++) {
			switch (c % 5) {
				case 0 : ec[c] ^= 0x35; break;
				case 1 : ec[c] ^= 0x64; break;
				case 2 : ec[c] ^= 0x10; break;
				case 3 : ec[c] ^= 0x16; break;
				default : ec[c] ^= 0x43;
			}
		}
		return new String(ec).intern();
	}
}
