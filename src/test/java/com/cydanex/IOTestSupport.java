/*
 * Test helpers. Each port helper binds port 0 and closes the socket, returning the number the OS
 * chose. run executes IOService.run on a separate thread and hands its outcome back to the test
 * thread.
 */
package com.cydanex;

import static org.junit.jupiter.api.Assertions.fail;

import com.cydanex.asio.IOService;
import com.cydanex.utils.Asio;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

/** Free ports, and IOService.run with a time limit so a broken job fails instead of hanging. */
public class IOTestSupport {
    public static int freeTcpPort() throws IOException {
        // The socket is closed on return, so the test can bind the same port again.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public static int freeUdpPort() throws IOException {
        try (DatagramSocket socket = new DatagramSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Runs the service on a thread and waits for run() to return, at most 10 seconds. */
    public static void run(IOService service) throws InterruptedException {
        AtomicReference<RuntimeException> thrown = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                service.run();
            } catch (RuntimeException ex) {
                // Captured so that a failure inside run reaches the test thread as the test's own
                // exception, instead of ending only the worker thread.
                thrown.set(ex);
            }
        });
        thread.start();
        thread.join(10000);
        if (thread.isAlive()) {
            // Cancels from outside the loop thread. The second join gives run time to return
            // before the test is marked failed.
            Asio.cancel(service);
            thread.join(10000);
            fail("IOService.run did not return");
        }
        if (thrown.get() != null) throw thrown.get();
    }
}
