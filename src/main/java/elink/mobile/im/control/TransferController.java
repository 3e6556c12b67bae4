package elink.mobile.im.control;

import elink.mobile.im.net.SocketClient;

/**
 * 连接线程控制
 */
public class TransferController {
    static volatile boolean stopRequested = false;
    static volatile boolean running = false;
    /** The last runner started: one that ended on an exception no longer counts as running. */
    private static Thread runner;

    /**
     * Clearing the stop flag before the running check lets a live runner continue instead of a
     * second thread starting.
     */
    public static synchronized void start2(final SocketClient connection) {
        if (connection == null) return;
        stopRequested = false;
        if (running && runner.isAlive()) return;
        running = true;
        runner = new Thread(new TransferRunner(connection));
        runner.start();
    }

    public static synchronized void stop(SocketClient connection) {
        requestStop();

        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * The runner sees this flag within about 100 ms and returns; running stays set until it has
     * (see endIfStopRequested).
     */
    public static synchronized void requestStop() {
        stopRequested = true;
    }

    /**
     * Asked by the runner: a stop request ends it, and only then is no runner running, so a
     * start2 before that keeps the runner instead of starting a second one.
     */
    static synchronized boolean endIfStopRequested() {
        if (stopRequested) running = false;
        return stopRequested;
    }

    public static synchronized boolean isStopRequested() {
        return stopRequested;
    }

    public static synchronized boolean isRunning() {
        return running;
    }
}
