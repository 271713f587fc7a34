package com.cydanex.protocol;

import static org.junit.jupiter.api.Assertions.*;

import com.cydanex.protocol.details.EventRace;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class ProtocolRecordsTest {

    @Test
    void eventRaceEqualityWithNullRaces() {
        UUID event = UUID.randomUUID();
        UUID race = UUID.randomUUID();
        EventRace eventOnly = new EventRace(event, null);
        assertEquals(eventOnly, new EventRace(event, null));
        assertEquals(eventOnly.hashCode(), new EventRace(event, null).hashCode());
        assertNotEquals(eventOnly, new EventRace(event, race));
        assertNotEquals(new EventRace(event, race), eventOnly);
        assertEquals(new EventRace(null, null), new EventRace(null, null));
        assertNotEquals(eventOnly, null);
        assertEquals(event.toString(), eventOnly.toString());

        ByteBuffer buffer = ByteBuffer.allocate(EventRace.size);
        eventOnly.to_buffer(buffer);
        buffer.flip();
        assertEquals(eventOnly, new EventRace(buffer));
    }
}
