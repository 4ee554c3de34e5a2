package com.elrorio.inet.transfer;

/**
 * Aborts a session that has waited past its timeout for its end marker, and tells the chain's listeners
 * (onWaiting).
 */
class SessionTimeoutThread extends Thread {

    private TransferSession session = null;
    final TransferSession client;

    public SessionTimeoutThread(TransferSession aClient, TransferSession aSession) {
        client = aClient;
        session = aSession;
    }


    @Override
    public void run() {
        final boolean bOn = BuildFlags.stopLoops;
        long period = 0;
        while (session.isWriting()) {
            try {
                sleep(1000);
            }
            catch (Exception ignored) {
            }

            period += 1000;
            if (period < session.getTimeout())
                continue;

            session.abort();
            client.getChain().fireWaiting(session);
            if (bOn) break;
        }
    }

}
