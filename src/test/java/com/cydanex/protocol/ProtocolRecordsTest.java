/*
 * Encodes protocol records with RecordWriter, reads the header back as a RecordInfo and decodes
 * the body with the record's own constructor or factory. Each round trip checks that the header's
 * major type and size match and that the decoder consumes exactly the body. Further tests cover
 * null and empty text, non-ASCII text, refused malformed input, factory dispatch on the header and
 * the EventRace value type. roundTrip is the shared path, and every decoder receives a buffer
 * already positioned after the header.
 */
package com.cydanex.protocol;

import static org.junit.jupiter.api.Assertions.*;

import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.RecordWriter;
import com.cydanex.protocol.details.DataHelper;
import com.cydanex.protocol.details.EventRace;
import com.cydanex.protocol.details.IData;
import com.cydanex.protocol.devices.LommyCommand;
import com.cydanex.protocol.devices.LommyDisconnect;
import com.cydanex.protocol.devices.LommyGone;
import com.cydanex.protocol.devices.LommyLogon;
import com.cydanex.protocol.devices.LommyTypes;
import com.cydanex.protocol.devices.LommyUnitStat;
import com.cydanex.protocol.devices.Message;
import com.cydanex.protocol.devices.WeatherAtPoint;
import com.cydanex.utils.Duration;
import com.cydanex.utils.TimeUtils;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class ProtocolRecordsTest {

    /** Decodes what RecordWriter encoded, and checks the header size matches the body the decoder read. */
    private interface Decoder<T> { T decode(RecordInfo header, ByteBuffer body); }

    /**
     * RecordInfo(buffer) must leave the buffer at the body, because the remaining bytes are
     * compared with the header's record size. A decoder that reads too little or too much then
     * fails the leftover check.
     */
    private static <T> T roundTrip(IRecord record, int major, Decoder<T> decoder) {
        ByteBuffer buffer = RecordWriter.allocate_and_encode(record);
        RecordInfo header = new RecordInfo(buffer);
        assertEquals(major, TracTracProtocol.getMajor(header));
        assertEquals(buffer.remaining(), header.getRecordSize());
        T decoded = decoder.decode(header, buffer);
        assertFalse(buffer.hasRemaining(), record.getClass().getSimpleName() + " left bytes");
        return decoded;
    }

    /** LommyCommand reads its text without moving the buffer, so the decoder consumes the rest itself. */
    private static LommyCommand readCommand(RecordInfo header, ByteBuffer body) {
        LommyCommand command = new LommyCommand(header, body);
        body.position(body.limit());
        return command;
    }

    @Test
    void coreRecordsSurviveEncodeAndDecode() {
        // The negative custom value and the two-minute keep-alive must come back unchanged.
        SignIn signIn = roundTrip(new SignIn("group", "identifier", -7, new Duration(2, Duration.Unit.MINUTES)),
                TracTracProtocol.Major.SignIn, SignIn::new);
        assertEquals("group", signIn.get_group());
        assertEquals("identifier", signIn.get_identifier());
        assertEquals(-7, signIn.custom());
        assertEquals(new Duration(2, Duration.Unit.MINUTES), signIn.get_keep_alive());
        // A null group and an empty identifier both decode as null, and the forever keep-alive
        // reads back as Integer.MAX_VALUE milliseconds. toString then leaves out the group and the
        // identifier.
        SignIn empty = roundTrip(new SignIn(null, "", 0, Duration.forever), TracTracProtocol.Major.SignIn, SignIn::new);
        assertNull(empty.get_group());
        assertNull(empty.get_identifier());
        assertEquals(Integer.MAX_VALUE, empty.get_keep_alive().inMillis());
        assertEquals("custom:0, keep-alive:" + empty.get_keep_alive(), empty.toString());

        // Shutdown is decoded through its static create factory rather than a constructor. A null
        // text prints as the severity alone.
        Shutdown shutdown = roundTrip(new Shutdown(3, "bye"), TracTracProtocol.Major.Shutdown, Shutdown::create);
        assertEquals("Severity 3, bye", shutdown.toString());
        assertEquals("Severity 0", roundTrip(new Shutdown(0, null), TracTracProtocol.Major.Shutdown, Shutdown::create).toString());
        // Ack compares by value, so equality with a fresh Ack(42) proves the number survived.
        assertEquals(new Ack(42), roundTrip(new Ack(42), TracTracProtocol.Major.Ack, (h, b) -> new Ack(b)));
        // Month 2 is February here, since the formatted time below reads back as 2024-02-29.
        long now = TimeUtils.getUTCDateLong(2024, 2, 29, 12, 30, 15);
        UTCTime time = roundTrip(new UTCTime(now), TracTracProtocol.Major.UTCTime, (h, b) -> new UTCTime(b));
        assertEquals(now, time.getTime());
        assertEquals("2024-02-29 12:30:15", time.toString());
    }

    @Test
    void factoriesAndHeaderRules() {
        // Reads through the SignIn factory the way a generic reader would: header first, then the
        // record.
        ByteBuffer buffer = RecordWriter.allocate_and_encode(new SignIn("g", "id", 1, Duration.zero));
        IRecord read = SignIn.signInFactory.readRecord(SignIn.signInFactory.readHeader(buffer), buffer);
        assertEquals("id", ((SignIn)read).get_identifier());
        ByteBuffer ack = RecordWriter.allocate_and_encode(new Ack(1));
        // The factory returns null rather than throwing for a header of another major type.
        assertNull(SignIn.signInFactory.readRecord(SignIn.signInFactory.readHeader(ack), ack));
        assertEquals(RecordInfo.headerSize, SignIn.signInFactory.getHeaderSize());

        // One ID carries both values: getMajor yields Lommy and getType yields UnitStat, and
        // toString prints the ID in hex.
        RecordInfo info = new RecordInfo(0x30000005, 88);
        assertEquals(TracTracProtocol.Major.Lommy, TracTracProtocol.getMajor(info));
        assertEquals(LommyTypes.UnitStat, TracTracProtocol.getType(info));
        assertEquals("(header 30000005, 88)", info.toString());
    }

    @Test
    void badlyFormattedRecordsAreRefused() {
        ByteBuffer buffer = RecordWriter.allocate_and_encode(new SignIn("g", "id", 1, Duration.zero));
        RecordInfo header = new RecordInfo(buffer);
        // A header claiming one byte more than was encoded must make the SignIn constructor throw
        // ProtocolException.
        RecordInfo wrongSize = new RecordInfo(header.getID(), header.getRecordSize() + 1);
        assertThrows(ProtocolException.class, () -> new SignIn(wrongSize, buffer));
        // A 3-byte Shutdown body is refused with null rather than an exception.
        assertNull(Shutdown.create(new RecordInfo(TracTracProtocol.Major.Shutdown, 3), ByteBuffer.allocate(3)));
        // Asking for 2 MiB from an empty buffer must throw instead of returning bytes.
        assertThrows(RuntimeException.class, () -> Helpers.getBytes(ByteBuffer.allocate(0), 2 * 1024 * 1024));
        assertArrayEquals(new byte[0], Helpers.getBytesNotNull(ByteBuffer.allocate(0), 0));
        // A null UUID is written into 16 bytes and read back as null.
        ByteBuffer nullId = ByteBuffer.allocate(16);
        Helpers.putUUID(nullId, null);
        nullId.flip();
        assertNull(Helpers.getUUID(nullId));
    }

    @Test
    void deviceRecordsSurviveEncodeAndDecode() {
        // LommyCommand carries its device type Command in the header next to the Lommy major type.
        LommyCommand command = roundTrip(new LommyCommand(9, "reboot"), TracTracProtocol.Major.Lommy, ProtocolRecordsTest::readCommand);
        assertEquals(LommyTypes.Command, TracTracProtocol.getType(command.getHeader()));
        assertEquals(9, command.getGPSID());
        assertEquals("reboot", command.getCommand());
        // LommyDisconnect keeps its ack id and device id apart. LommyGone and LommyLogon are
        // checked only by id and text.
        LommyDisconnect disconnect = roundTrip(new LommyDisconnect(1, 2), TracTracProtocol.Major.Lommy, (h, b) -> new LommyDisconnect(b));
        assertEquals(1, disconnect.getAckId());
        assertEquals(2, disconnect.getID());
        assertEquals(3, roundTrip(new LommyGone(1, 3), TracTracProtocol.Major.Lommy, (h, b) -> new LommyGone(b)).getID());
        LommyLogon logon = roundTrip(new LommyLogon(1, 4), TracTracProtocol.Major.Lommy, (h, b) -> new LommyLogon(b));
        assertEquals("Lommy 4 LOGON", logon.toString());
        // Every argument has a distinct value, so a swapped field would show up in the id,
        // position time, direction or provider read back.
        LommyUnitStat stat = roundTrip(new LommyUnitStat(1, 5, 6, 7, 8.5, 9.5, 10.5, 11.5, 12.5, 13, 14, 15, 16),
                TracTracProtocol.Major.Lommy, (h, b) -> new LommyUnitStat(b));
        assertEquals(LommyTypes.UnitStat, TracTracProtocol.getType(stat.getHeader()));
        assertEquals(5, stat.getID());
        assertEquals(7, stat.getPositionTimeMs());
        assertEquals(12.5, stat.getDirection());
        assertEquals(16, stat.getProvider());

        UUID event = UUID.randomUUID();
        // Message decoding needs the record size from the header in addition to the body. The race
        // id passed as null must stay null.
        Message message = roundTrip(new Message(1, Message.kindWeatherStation, 2, true, 3, event, null, null, "text",
                new byte[] { 1, 2, 3 }), TracTracProtocol.Major.Handler, (h, b) -> new Message(h.getRecordSize(), b));
        assertEquals(Message.kindWeatherStation, message.getKind());
        assertTrue(message.getSaveInDb());
        assertEquals(event, message.getEventId());
        assertNull(message.getRaceId());
        assertEquals("text", message.getText());
        assertArrayEquals(new byte[] { 1, 2, 3 }, message.getBlob());
        ByteBuffer bad = RecordWriter.allocate_and_encode(new Message(1, 0, 2, false, 3, null, null, null, "text", null));
        // Writes 1000 into the encoded Message at a fixed offset past the header, and the Message
        // constructor must reject the result with IllegalArgumentException.
        bad.putInt(8 + 82 - 4, 1000);
        RecordInfo badHeader = new RecordInfo(bad);
        assertThrows(IllegalArgumentException.class, () -> new Message(badHeader.getRecordSize(), bad));

        // The inner WeatherAtPoint is serialised with toBytes and parsed by the outer constructor
        // with the same first argument.
        WeatherAtPoint weather = new WeatherAtPoint(1000, new WeatherAtPoint(1000, 10.5, 55.25, 3f, 1013f, 1.5f, 7f).toBytes());
        assertEquals(55.25, weather.getLatitude());
        assertEquals(1013f, weather.getPressure());
        assertEquals(7f, weather.getWindSpeed());
    }

    @Test
    void textSizesCountEncodedBytes() {
        // Non-ASCII text in SignIn, LommyCommand and Message must round-trip. roundTrip's size and
        // leftover checks fail if any size field counts characters instead of encoded bytes.
        SignIn signIn = roundTrip(new SignIn("Gruppe ä", "€", 1, Duration.zero), TracTracProtocol.Major.SignIn, SignIn::new);
        assertEquals("Gruppe ä", signIn.get_group());
        assertEquals("€", signIn.get_identifier());
        LommyCommand command = roundTrip(new LommyCommand(9, "zurück"), TracTracProtocol.Major.Lommy, ProtocolRecordsTest::readCommand);
        assertEquals("zurück", command.getCommand());
        Message message = roundTrip(new Message(1, 0, 2, false, 3, null, null, null, "Grüße", new byte[] { 4 }),
                TracTracProtocol.Major.Handler, (h, b) -> new Message(h.getRecordSize(), b));
        assertEquals("Grüße", message.getText());
        assertArrayEquals(new byte[] { 4 }, message.getBlob());
    }

    @Test
    void dataHelperSizesTheBufferFromTheData() {
        // An anonymous IData whose size is EventRace.size, so dataToBytes must produce exactly
        // that many bytes.
        IData data = new IData() {
            public int id() { return 1; }
            public int size() { return EventRace.size; }
            public void to_buffer(ByteBuffer buffer) { new EventRace(new UUID(1, 2), new UUID(3, 4)).to_buffer(buffer); }
        };
        byte[] bytes = DataHelper.dataToBytes(data);
        assertEquals(EventRace.size, bytes.length);
        assertEquals(new EventRace(new UUID(1, 2), new UUID(3, 4)), new EventRace(ByteBuffer.wrap(bytes)));
    }

    @Test
    void eventRaceEqualityWithNullRaces() {
        UUID event = UUID.randomUUID();
        UUID race = UUID.randomUUID();
        // An EventRace with a null race must equal and hash like another with the same event. It
        // must differ from one with a race, compared in both directions, and it prints as the
        // event id alone.
        EventRace eventOnly = new EventRace(event, null);
        assertEquals(eventOnly, new EventRace(event, null));
        assertEquals(eventOnly.hashCode(), new EventRace(event, null).hashCode());
        assertNotEquals(eventOnly, new EventRace(event, race));
        assertNotEquals(new EventRace(event, race), eventOnly);
        assertEquals(new EventRace(null, null), new EventRace(null, null));
        assertNotEquals(eventOnly, null);
        assertEquals(event.toString(), eventOnly.toString());

        // The null race must also survive serialisation into a buffer of exactly EventRace.size
        // bytes.
        ByteBuffer buffer = ByteBuffer.allocate(EventRace.size);
        eventOnly.to_buffer(buffer);
        buffer.flip();
        assertEquals(eventOnly, new EventRace(buffer));
    }
}
