/*
 * Tests file-based record storage with SignIn records. It covers appending to an existing file,
 * reading back to end of file, truncated files, and the stream helpers. FileRecordReader returns
 * null at a clean end and throws ProtocolError on a partial record. StreamHelpers signals the end
 * with EOFException instead.
 */
package com.cydanex.fileio.record;

import static org.junit.jupiter.api.Assertions.*;

import com.cydanex.asio.record.StreamHelpers;
import com.cydanex.protocol.SignIn;
import com.cydanex.utils.Duration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileRecordsTest {
    @TempDir
    Path folder;

    private static SignIn signIn(String identifier) {
        // Identifiers of equal length give records of equal size, which the truncation test relies
        // on.
        return new SignIn("g", identifier, 1, Duration.zero);
    }

    private static String identifier(Object record) {
        return ((SignIn)record).get_identifier();
    }

    @Test
    void recordsWrittenToAFileAreReadBackThenEof() throws Exception {
        File file = folder.resolve("records.bin").toFile();
        String large = "z".repeat(2000);
        try (FileRecordWriter writer = new FileRecordWriter(file)) {
            writer.write_record(signIn("one"));
            writer.write_record(signIn(large));
        }
        // The second argument is true, so this writer appends a third record after the first two.
        try (FileRecordWriter writer = new FileRecordWriter(file, true)) {
            writer.write_record(signIn("three"));
        }
        try (FileRecordReader reader = new FileRecordReader(new FileInputStream(file), SignIn.signInFactory)) {
            assertEquals("one", identifier(reader.read_record()));
            assertEquals(large, identifier(reader.read_record()));
            assertEquals("three", identifier(reader.read_record()));
            // eof stays false until a read actually reaches the end and returns null.
            assertFalse(reader.eof());
            assertNull(reader.read_record());
            assertTrue(reader.eof());
        }
    }

    @Test
    void truncatedFileGivesProtocolError() throws Exception {
        File file = folder.resolve("records.bin").toFile();
        try (FileRecordWriter writer = new FileRecordWriter(file)) {
            writer.write_record(signIn("one"));
            writer.write_record(signIn("two"));
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        // "one" and "two" encode to the same size, so half the file is one record.
        int recordLength = bytes.length / 2;
        // A cut of 1 drops only the last byte. A cut of recordLength - 4 leaves just 4 bytes of
        // the second record. Both must raise ProtocolError and then report eof.
        for (int cut : new int[] { 1, recordLength - 4 }) {
            Files.write(file.toPath(), Arrays.copyOf(bytes, bytes.length - cut));
            try (FileRecordReader reader = new FileRecordReader(new FileInputStream(file), SignIn.signInFactory)) {
                assertEquals("one", identifier(reader.read_record()));
                assertThrows(FileRecordReader.ProtocolError.class, reader::read_record);
                assertTrue(reader.eof());
            }
        }
    }

    @Test
    void streamHelpersRoundTrip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        StreamHelpers.writeRecordToStream(signIn("one"), out);
        StreamHelpers.writeRecordToStream(signIn("two"), out);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals("one", identifier(StreamHelpers.readRecordFromStream(in, SignIn.signInFactory)));
        assertEquals("two", identifier(StreamHelpers.readRecordFromStream(in, SignIn.signInFactory)));
        // Reading past the end of the stream throws EOFException instead of returning null.
        assertThrows(EOFException.class, () -> StreamHelpers.readRecordFromStream(in, SignIn.signInFactory));
    }
}
