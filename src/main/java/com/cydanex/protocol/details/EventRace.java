/*
 * Holds an event UUID and an optional race UUID, encodes and decodes them in that order, and gives
 * them value equality.
 */
package com.cydanex.protocol.details;

import com.cydanex.protocol.Helpers;
import com.cydanex.utils.Comparators;

import java.nio.ByteBuffer;
import java.util.UUID;

public class EventRace
{
  private final UUID event;

  private final UUID race;

  /**
   * Declared fixed encoded length in bytes, 0x20, or 32.
   */
  public static final int size = 0x20;

  public EventRace(UUID event, UUID race)
  {
    this.event = event;
    this.race = race;
  }

  public EventRace(ByteBuffer buffer)
  {
    // Reads in the same order that to_buffer writes: event first, then race.
    event = Helpers.getUUID(buffer);
    race = Helpers.getUUID(buffer);
  }

  public void to_buffer(ByteBuffer buffer)
  {
    Helpers.putUUID(buffer, event);
    Helpers.putUUID(buffer, race);
  }

  public UUID event()
  {
    return event;
  }

  public UUID race()
  {
    return race;
  }

  @Override
  public String toString()
  {
    // A null race prints only the event, and a present race prints as "event,race".
    return race == null ? event.toString() : event + "," + race;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj != null && obj instanceof EventRace)
    {
      EventRace that = (EventRace) obj;
      return Comparators.equalObjects(this.event, that.event)
        && Comparators.equalObjects(this.race, that.race);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    int hash = 7;
    hash = 83 * hash + (this.event != null ? this.event.hashCode() : 0);
    // A null field counts as 0, so the hash agrees with equals, which also accepts null fields.
    hash = 83 * hash + (this.race != null ? this.race.hashCode() : 0);
    return hash;
  }
}
