/*
 * Checks that PersistentConnect keeps trying a port with no listener and connects once an acceptor
 * appears. A timer creates the acceptor after 200 ms. The connect callback records whether
 * listening had started by then, and the accepted socket confirms the client's bytes arrive.
 */
package com.cydanex.asio.session;

import static org.junit.jupiter.api.Assertions.*;

import com.cydanex.IOTestSupport;
import com.cydanex.asio.Acceptor;
import com.cydanex.asio.IOService;
import com.cydanex.asio.Timer;
import com.cydanex.utils.Duration;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PersistentConnectTest {

    @Test
    void connectsOnceAListenerAppears() throws Exception {
        IOService service = new IOService();
        List<String> events = new ArrayList<>();
        int port = IOTestSupport.freeTcpPort();
        // A one-element array lets the timer callback record the time it started listening.
        long[] listening = new long[1];
        PersistentConnect.connect(service, new InetSocketAddress("localhost", port), socket -> {
            events.add("connected after listening " + (listening[0] != 0));
            socket.write(ByteBuffer.wrap("hi".getBytes()), error -> {});
        }, new Duration(20, Duration.Unit.MILLISECONDS));
        Timer listen = new Timer(service);
        listen.set_from_now(200);
        listen.wait(error -> {
            listening[0] = System.currentTimeMillis();
            new Acceptor(service, port).accept((socket, e) -> {
                ByteBuffer buffer = ByteBuffer.allocate(2);
                // The two-byte buffer holds exactly "hi".
                socket.read_some(buffer, e2 -> events.add("read " + e2 + " " + new String(buffer.array())));
            });
        });
        IOTestSupport.run(service);
        assertEquals(List.of("connected after listening true", "read OK hi"), events);
    }
}
