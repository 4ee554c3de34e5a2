/*
 * Turns TransferListener callbacks into Command objects and hands each command to the listeners
 * registered on a TransferClient, in list order. TransferClient builds one relay per client and
 * passes it to every task through its configure step.
 */
package com.elrorio.inet.transfer2;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.CommandVisitor;
import com.elrorio.inet.command.ModeCommand;
import com.elrorio.inet.command.RangeReply;
import com.elrorio.inet.command.RangeRequest;

// Listener aggregate class
final class EventRelay implements TransferListener
{
    final TransferClient client;

    private EventRelay(TransferClient client)
    {
        this.client = client;
    }

    public void onUploadComplete(String name, long numBytes, long startPos)
    {
        notifyListeners(new RangeReply(client, name, numBytes, startPos));
    }

    public void onDownloadComplete(String name, long numBytes, long startPos)
    {
        notifyListeners(new RangeRequest(client, name, numBytes, startPos));
    }

    public void onUploadProgress(String name, long numBytes, long startPos)
    {
        // Both progress callbacks build the same command type; the last argument tells them apart,
        // 0 for upload and 1 for download.
        notifyListeners(new ModeCommand(client, name, numBytes, startPos, 0));
    }

    public void onDownloadProgress(String name, long numBytes, long startPos)
    {
        notifyListeners(new ModeCommand(client, name, numBytes, startPos, 1));
    }

    public void notifyListeners(Command command)
    {
        // The abort flag is read once, before the loop, so when it is already set only the first
        // listener is visited.
        boolean aborting = TransferTask.abortFlag;

        int size = TransferClient.getListeners(client).size();
        for(int i = 0; i < size; i++)
        {
            command.accept((CommandVisitor)TransferClient.getListeners(client).get(i));
            if(aborting)
                break;
        }
    }

    /**
     * TransferClient calls this with a null marker; the marker is never read.
     */
    EventRelay(TransferClient client, AccessMarker marker)
    {
        this(client);
    }
}
