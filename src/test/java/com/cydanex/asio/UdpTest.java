/*
 * Tests the UDP classes over loopback. It covers bind results, a refused second receive, sender
 * addresses, per-object byte counters, and connected sockets that use write and read_some.
 * Callbacks write text into events, and the lists are sorted before comparison.
 */
package com.cydanex.asio;

import static org.junit.jupiter.api.Assertions.*;

import com.cydanex.IOTestSupport;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class UdpTest {
    private final IOService service = new IOService();
    private final List<String> events = new ArrayList<>();

    private static ByteBuffer text(String st) {
        return ByteBuffer.wrap(st.getBytes(StandardCharsets.US_ASCII));
    }

    private static String text(ByteBuffer buffer) {
        // The receive leaves the position at the end of the datagram. flip limits decoding to the
        // received bytes.
        buffer.flip();
        return StandardCharsets.US_ASCII.decode(buffer).toString();
    }

    // Completions of one loop pass run in the order their tasks were made, so the tests compare sorted.
    @Test
    void datagramArrivesWithItsSender() throws Exception {
        int receiverPort = IOTestSupport.freeUdpPort();
        int senderPort = IOTestSupport.freeUdpPort();
        UDPPackets receiver = new UDPPackets(service);
        UDPPackets sender = new UDPPackets(service);
        assertEquals(IOError.OK, receiver.bind(receiverPort));
        assertEquals(IOError.OK, sender.bind(senderPort));
        // A third bind to a port already bound fails synchronously with bind_error.
        assertEquals(IOError.bind_error, new UDPPackets(service).bind(receiverPort));
        ByteBuffer buffer = ByteBuffer.allocate(100);
        receiver.receive(buffer, (error, from) -> events.add(error + " " + text(buffer) + " " + ((InetSocketAddress)from).getPort()));
        // A second receive while one is pending is refused with "Already reading", and its sender
        // address is null.
        receiver.receive(ByteBuffer.allocate(10), (error, from) -> events.add("second " + error + " " + from));
        sender.send(text("hello"), new InetSocketAddress("127.0.0.1", receiverPort), error -> events.add("sent " + error));
        IOTestSupport.run(service);
        assertEquals(Stream.of("second Already reading null", "sent OK", "OK hello " + senderPort).sorted().toList(),
                events.stream().sorted().toList());
        // Both counters count the five bytes of "hello".
        assertEquals(5, receiver.get_read_count());
        assertEquals(5, sender.get_write_count());
    }

    @Test
    void udpSocketWithPrioritySendsAndReceives() throws Exception {
        int receiverPort = IOTestSupport.freeUdpPort();
        // The second constructor argument is 5, the priority this test name refers to.
        UDPSocket receiver = new UDPSocket(service, 5);
        UDPSocket sender = new UDPSocket(service, 5);
        assertEquals(IOError.OK, receiver.bind(receiverPort));
        ByteBuffer buffer = ByteBuffer.allocate(100);
        // A one-element array lets the callback pass the sender address back out.
        SocketAddress[] from = new SocketAddress[1];
        receiver.receive(buffer, (error, address) -> { events.add(error + " " + text(buffer)); from[0] = address; });
        receiver.receive(ByteBuffer.allocate(10), (error, address) -> events.add("second " + error));
        sender.send(text("datagram"), new InetSocketAddress("127.0.0.1", receiverPort), error -> events.add("sent " + error));
        IOTestSupport.run(service);
        assertEquals(Stream.of("second Already reading", "sent OK", "OK datagram").sorted().toList(),
                events.stream().sorted().toList());
        // The sender is never bound, yet the receiver still reports an address for it.
        assertNotNull(from[0]);
    }

    @Test
    void connectedUdpSocketsWriteAndRead() throws Exception {
        int portA = IOTestSupport.freeUdpPort();
        int portB = IOTestSupport.freeUdpPort();
        UDPSocket a = new UDPSocket(service);
        UDPSocket b = new UDPSocket(service, 5);
        assertEquals(IOError.OK, a.bind(portA));
        assertEquals(IOError.OK, b.bind(portB));
        assertEquals(IOError.OK, a.connect(new InetSocketAddress("127.0.0.1", portB)));
        // A second connect returns already_connected synchronously.
        assertEquals(IOError.already_connected, a.connect(new InetSocketAddress("127.0.0.1", portB)));
        assertEquals(IOError.OK, b.connect(new InetSocketAddress("127.0.0.1", portA)));
        ByteBuffer buffer = ByteBuffer.allocate(100);
        b.read_some(buffer, error -> {
            events.add(error + " " + text(buffer));
            // The first disconnect returns OK. The second returns "Not connected" because the
            // socket is already disconnected.
            events.add("disconnect " + b.disconnect() + ", again " + b.disconnect());
        });
        // write takes no address, because a was connected to b's port above.
        a.write(text("ping"), error -> events.add("wrote " + error));
        IOTestSupport.run(service);
        assertEquals(Stream.of("wrote OK", "OK ping", "disconnect OK, again Not connected").sorted().toList(),
                events.stream().sorted().toList());
    }
}
