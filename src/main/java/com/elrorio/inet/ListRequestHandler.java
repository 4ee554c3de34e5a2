package com.elrorio.inet;

import com.elrorio.util.FileInfo;

/**
 * Handler of the requests to read a directory (type 12): sends the next page of the listing
 * opened under the handle, or end of file once the listing is exhausted.
 */
public class ListRequestHandler extends AbstractAccountHandler implements ServerEventHandler {

    private static final MessageCodec5[] codecs = {
            new ServerEventSerializer(), new UnArrayCodec(), new SessionRecordCodec()
    };

    public void handle(PayloadEvent2 event) {
        ClientSessionContext context = event.getPayload();
        context.bind(ServerEvent.class, this);
        registerAll(context, codecs);
    }

    public void handle(ServerEvent event) {
        ClientSessionContext context = event.getSession();
        try {
            FileListingPager pager = (FileListingPager) new DataEvent2(context, event.getData()).dispatch().getReply();
            FileInfo[] page = pager.nextPage();
            if (page == null) {
                sendEndOfList(context, event.getTimestamp());
                return;
            }
            FileEntryRecord[] records = new FileEntryRecord[page.length];
            for (int i = 0; i < page.length; i++) {
                records[i] = new FileEntryRecord(page[i]);
            }
            new ItemListEvent(context, event.getTimestamp(), records).fire();
        } catch (Throwable e) {
            sendFailure(context, event.getTimestamp());
        } finally {
            event.setHandled();
        }
    }

    protected void sendEndOfList(ClientSessionContext context, long id) {
        new ProtocolEvent(context, id, 1).fire();
    }

    protected void sendFailure(ClientSessionContext context, long id) {
        new ProtocolEvent(context, id, 4).fire();
    }
}
