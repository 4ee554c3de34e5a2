package com.elrorio.inet.util;

/**
 * The timer of {@link TimedSocket}: raises its stop flag when the time is up, or when the
 * socket thread raises it first. A time of zero or less never runs out.
 */
class TimedSocket$SleepThread extends Thread {
    private volatile boolean stop;
    private final int millis;

    TimedSocket$SleepThread(boolean stop, int millis) {
        this.stop = stop;
        this.millis = millis;
        setDaemon(true);
    }

    @Override
    public void run() {
        if (millis <= 0) {
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
        stop = true;
    }

    public boolean getStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }
}
