/*
 * Listener with one callback each for a copied file, a moved file and an error.
 */
package com.elrorio;

import java.util.EventListener;

public interface TransferListener extends EventListener
{

	public void onFileCopied(FileCopiedEvent evnt);

	public void onFileMoved(FileMovedEvent evnt);

    public void onError(ErrorEvent2 evnt);

}
