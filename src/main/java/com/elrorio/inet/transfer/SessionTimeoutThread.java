package com.elrorio.inet.transfer;

/**
 * Disconnects a session once it has stayed connected past its timeout.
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
        while (session.isConnected()) {
            try {
                sleep(1000);
            }
            catch (Exception ignored) {
            }

            period += 1000;
            if (period < session.getTimeout())
                continue;

            TransferSession.setTimedOut(client, true);
            session.disconnect();
            TransferSession.getSessionHandler(client).sessionTimedOut(session);
            if (bOn) break;
        }
    }

}
