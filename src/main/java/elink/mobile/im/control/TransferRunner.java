package elink.mobile.im.control;

import elink.mobile.im.net.SocketClient;

import java.util.concurrent.TimeUnit;

/**
 * socket 连接处理
 */
final class TransferRunner implements Runnable {
    final SocketClient connection;

    TransferRunner(SocketClient connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        TransferController.running = true;
        // Drops any existing link so each run begins with a fresh connect.
        connection.disconnect();
        while (!this.connection.isConnected()) {
            if (TransferController.endIfStopRequested()) {
                return;
            }

            connection.connect();

            // 每次重连后等待约10秒
            for(int j = 0; j < 100; ++j) {
                if (TransferController.endIfStopRequested()) {
                    return;
                }

                // Interrupts are ignored, so only stopRequested cuts the wait short; the
                // connection is rechecked after all 100 sleeps.
                try {
                    TimeUnit.MILLISECONDS.sleep(100);
                } catch (InterruptedException e) {}
            }
        }
        // Connected: this runner ends, so a later start2 (a login after the link was lost) starts a new one.
        TransferController.running = false;
    }
}
