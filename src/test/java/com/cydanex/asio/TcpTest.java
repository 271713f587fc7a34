/*
 * Tests TCPSocket and Acceptor over loopback on one IOService. Each test queues asynchronous
 * operations whose callbacks append text to events, runs the service until no work remains, and
 * then checks the events and byte counts. Errors are compared through their toString text, such as
 * "OK" or "Already reading".
 */
package com.cydanex.asio;

import static org.junit.jupiter.api.Assertions.*;

import com.cydanex.IOTestSupport;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TcpTest {
    /**
     * Each test method gets a fresh service and event list, because JUnit creates a new instance
     * per test.
     */
    private final IOService service = new IOService();
    private final List<String> events = new ArrayList<>();

    /** Reads into the buffer until it is full, then records what arrived. */
    private void readAll(TCPSocket socket, ByteBuffer into) {
        // read_some may return only part of the data. readAll issues reads again until the buffer
        // is full or an error occurs, so exactly one "read" event is recorded, holding the final
        // position.
        socket.read_some(into, error -> {
            if (error.isOK() && into.hasRemaining()) readAll(socket, into);
            else events.add("read " + error + " " + into.position());
        });
    }

    @Test
    void bytesWrittenByClientArriveAtAcceptedSocket() throws Exception {
        int port = IOTestSupport.freeTcpPort();
        byte[] big = new byte[4 * 1024 * 1024];
        // A changing byte pattern means lost or reordered chunks make the content comparison fail.
        for (int i = 0; i < big.length; i++) big[i] = (byte)(i * 31);
        // The five extra bytes hold "tail!", so the buffer fills exactly when both writes have
        // arrived.
        ByteBuffer received = ByteBuffer.allocate(big.length + 5);
        new Acceptor(service, port).accept((socket, error) -> {
            events.add("accept " + error);
            readAll(socket, received);
        });
        TCPSocket client = new TCPSocket(service);
        client.connect(new InetSocketAddress("127.0.0.1", port), error -> {
            events.add("connect " + error);
            client.write(ByteBuffer.wrap(big), e -> events.add("big " + e));
            // Queued straight after the 4 MiB write, before it completes. The assertions expect
            // the tail to arrive after the whole block.
            client.write(ByteBuffer.wrap("tail!".getBytes()), e -> events.add("tail " + e));
        });
        IOTestSupport.run(service);
        assertTrue(events.containsAll(List.of("accept OK", "connect OK", "big OK", "tail OK", "read OK " + received.capacity())), events.toString());
        assertEquals(ByteBuffer.wrap(big), ByteBuffer.wrap(received.array(), 0, big.length));
        assertEquals("tail!", new String(received.array(), big.length, 5));
        // Both counters must equal 4194304 + 5 = 4194309 bytes.
        assertEquals(received.capacity(), service.get_read_count());
        assertEquals(received.capacity(), client.get_write_count());
    }

    @Test
    void errorsTheSocketsReport() throws Exception {
        int port = IOTestSupport.freeTcpPort();
        // Nobody listens on a port that was just found free, so the test expects "Connect error".
        new TCPSocket(service).connect(new InetSocketAddress("127.0.0.1", IOTestSupport.freeTcpPort()),
                error -> events.add("refused " + error));
        new TCPSocket(service).read_some(ByteBuffer.allocate(1), error -> events.add("unconnected read " + error));
        new TCPSocket(service).write(ByteBuffer.allocate(1), error -> events.add("unconnected write " + error));

        Acceptor acceptor = new Acceptor(service, port);
        acceptor.accept((socket, error) -> {
            events.add("accept " + error);
            socket.read_some(ByteBuffer.allocate(1), e -> events.add("first read " + e));
            // Issued while the first read is pending, so it fails with "Already reading". The
            // cancel then ends the first read, and every later operation on the socket, with
            // "Operation cancelled".
            socket.read_some(ByteBuffer.allocate(1), e -> events.add("second read " + e));
            socket.cancel();
            socket.read_some(ByteBuffer.allocate(1), e -> events.add("read after cancel " + e));
            socket.write(ByteBuffer.allocate(1), e -> events.add("write after cancel " + e));
        });
        // A second accept while one is pending fails with "Already accepting" rather than
        // queueing.
        acceptor.accept((socket, error) -> events.add("second accept " + error));
        // A bind failure on a port already in use is reported through the accept callback as "Bind
        // error".
        new Acceptor(service, port).accept((socket, error) -> events.add("busy port " + error));

        TCPSocket client = new TCPSocket(service);
        client.connect(new InetSocketAddress("127.0.0.1", port), error -> {
            events.add("connect " + error);
            client.connect(new InetSocketAddress("127.0.0.1", port), e -> events.add("connect again " + e));
            client.cancel();
            client.connect(new InetSocketAddress("127.0.0.1", port), e -> events.add("connect after cancel " + e));
        });
        // Issued before the first connect completes, so it is refused with "Already connecting".
        client.connect(new InetSocketAddress("127.0.0.1", port), error -> events.add("connecting " + error));

        IOTestSupport.run(service);
        // Both lists are sorted, so only the set of outcomes is asserted, not their order.
        assertEquals(List.of("refused Connect error", "unconnected read Not connected", "unconnected write Not connected",
                "second accept Already accepting", "busy port Bind error", "connecting Already connecting",
                "accept OK", "connect OK", "second read Already reading", "first read Operation cancelled",
                "read after cancel Operation cancelled", "write after cancel Operation cancelled",
                "connect again Already connected", "connect after cancel Operation cancelled").stream().sorted().toList(),
                events.stream().sorted().toList());
    }

    @Test
    void cancelledAcceptorAndServiceEndPendingWork() throws Exception {
        int port = IOTestSupport.freeTcpPort();
        Acceptor acceptor = new Acceptor(service, port);
        acceptor.accept((socket, error) -> events.add("accept " + error));
        Timer timer = new Timer(service);
        // The 60-second timer keeps the loop busy, so only cancellation can end this test quickly.
        timer.set_from_now(60000);
        timer.wait(error -> events.add("timer " + error));
        // Runs inside the loop. The acceptor cancel ends the pending accept, and the accept issued
        // afterwards fails at once. service.cancel ends the timer wait with "Selector closed" and
        // leaves selector_closed in getError.
        service.add_custom_callback(() -> {
            acceptor.cancel();
            acceptor.accept((socket, error) -> events.add("accept after cancel " + error));
            service.cancel();
        });
        IOTestSupport.run(service);
        assertEquals(IOError.selector_closed, service.getError());
        assertEquals(List.of("timer Selector closed", "accept Operation cancelled", "accept after cancel Operation cancelled"), events);
    }

    @Test
    void acceptAndConnectAgainAfterAFailure() throws Exception {
        int port = IOTestSupport.freeTcpPort();
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        Acceptor acceptor = new Acceptor(service, port);
        TCPSocket client = new TCPSocket(service);
        acceptor.accept((socket, error) -> {
            events.add("accept " + error);
            // The security manager is removed inside the failed accept's callback, so the later
            // accept can succeed.
            System.setSecurityManager(null);
        });
        // A security manager that refuses the connection makes the accept fail.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) {}
            @Override public void checkAccept(String host, int from) { throw new SecurityException(host); }
        });
        try {
            client.connect(address, error -> {
                events.add("connect " + error);
                // After the refused accept, the test expects the client's read to end with "Read
                // EOF". The same acceptor then accepts again, and the same TCPSocket connects
                // again.
                client.read_some(ByteBuffer.allocate(1), e -> {
                    events.add("read " + e);
                    acceptor.accept((server, e2) -> {
                        events.add("accept again " + e2);
                        // The second server socket is cancelled so that no pending work keeps run
                        // from returning.
                        server.cancel();
                    });
                    client.connect(address, e2 -> events.add("reconnect " + e2));
                });
            });
            IOTestSupport.run(service);
        } finally {
            // Restored in finally so that a failing run does not leave the security manager in
            // place for other tests.
            System.setSecurityManager(null);
        }
        assertEquals(List.of("accept Security error", "accept again OK", "connect OK", "read Read EOF", "reconnect OK"),
                events.stream().sorted().toList());
    }
}
