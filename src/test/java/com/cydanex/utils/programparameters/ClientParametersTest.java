/*
 * Tests ClientParameters: reading key:value files from a temporary folder, later files overriding
 * and removing keys, and typed getters with their fallbacks. It also tests URL handling once
 * SetupDefaultParameters has derived host and filebase from the parameters' own URL. Each file is
 * written by write() and passed as a file: URL.
 */
package com.cydanex.utils.programparameters;

import static org.junit.jupiter.api.Assertions.*;

import com.cydanex.utils.Duration;

import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientParametersTest {
    @TempDir
    Path folder;

    /**
     * Writes the text into the temporary folder and returns its file: URL, the form
     * ClientParameters reads.
     */
    private URL write(String name, String text) throws Exception {
        Path file = folder.resolve(name);
        Files.writeString(file, text);
        return file.toUri().toURL();
    }

    @Test
    void fileIsReadAndLaterFilesRemoveKeys() throws Exception {
        // Keys match regardless of case, and values lose trailing spaces so "8080 " parses. A line
        // without a colon is not a parameter.
        ClientParameters parameters = new ClientParameters(write("a.par",
                "Port: 8080 \nname:first\nurl:http://localhost/x\nnot a parameter\ngone:soon\n"));
        // A later file adds or replaces keys, and a "-KEY:" line removes that key in any letter
        // case. Removing a key that is absent is harmless.
        parameters.readParametersFromFile(write("b.par", "-GONE:\nname:Second Value\n-missing:\n"));
        assertEquals(8080, parameters.getParameterInt("port", 1));
        assertEquals("Second Value", parameters.getParameter("NAME"));
        assertEquals("http://localhost/x", parameters.getParameter("url"));
        assertFalse(parameters.isParameter("gone"));
        assertFalse(parameters.isParameter("not a parameter"));
        ClientParameters other = new ClientParameters(write("c.par", "name:third\n"));
        // Add copies the other set over this one, replacing name.
        parameters.Add(other);
        assertEquals("third", parameters.getParameter("name"));
        parameters.resetParameters();
        // After resetParameters no value exists, so setParameter returns null as the previous
        // value.
        assertNull(parameters.setParameter("name", "v"));
    }

    @Test
    void typedGettersFallBackToDefaults() throws Exception {
        ClientParameters parameters = new ClientParameters(write("p.par", String.join("\n",
                "empty:", "bad:abc", "int: 12", "long:9000000000", "double:2.5", "flag:2", "zero:0",
                "unit:SECONDS", "date:2024-02-29 12:30:15", "badDate:yesterday", "id:ab",
                "rgb:00DDDD60", "list:0,221,221", "odd:12345", "")));
        // Empty, unparsable and missing values all yield the given default.
        assertEquals(7, parameters.getParameterInt("empty", 7));
        assertEquals(7, parameters.getParameterInt("bad", 7));
        assertEquals(7, parameters.getParameterInt("missing", 7));
        assertEquals(12, parameters.getParameterInt("int"));
        assertEquals(9000000000L, parameters.getParameterLong("long"));
        assertEquals(3L, parameters.getParameterLong("bad", 3L));
        assertEquals(2.5, parameters.getParameterDouble("double"));
        assertEquals(1.5, parameters.getParameterDouble("bad", 1.5));
        assertEquals(2.5f, parameters.getParameterFloat("double"));
        // Without a default, an empty value gives 0.
        assertEquals(0f, parameters.getParameterFloat("empty"));
        // Any nonzero number is true and 0 is false, even with default true; unparsable text gives
        // the default.
        assertTrue(parameters.getParameterBoolean("flag"));
        assertFalse(parameters.getParameterBoolean("zero", true));
        assertTrue(parameters.getParameterBoolean("bad", true));
        assertEquals(Duration.Unit.SECONDS, parameters.getParameterEnum(Duration.Unit.class, "unit"));
        // Enum names are trimmed before lookup, and an unknown name gives MILLISECONDS.
        parameters.setParameter("unit", " MINUTES");
        assertEquals(Duration.Unit.MINUTES, parameters.getParameterEnum(Duration.Unit.class, "unit"));
        assertEquals(Duration.Unit.MILLISECONDS, parameters.getParameterEnum(Duration.Unit.class, "bad"));
        // The date text yields the same milliseconds as TimeUtils.getUTCDateLong(2024, 2, 29, 12,
        // 30, 15), and a bad or missing date gives -1.
        assertEquals(1709209815000L, parameters.getParameterDateLong("date"));
        assertEquals(-1, parameters.getParameterDateLong("badDate"));
        assertEquals(-1, parameters.getParameterDateLong("missing"));
        // The characters a and b, codes 97 and 98, end up in the most significant long with 97 in
        // the higher byte; the least significant long is zero.
        assertEquals(new UUID(97 * 256 + 98, 0), parameters.getParameterUUID("id"));
        // Eight hex digits are read as red, green, blue and alpha, so 00, DD, DD, 60 give 0, 221,
        // 221, 96. Three comma-separated decimals give an opaque color, an empty value gives black
        // and five digits give null.
        assertEquals(new Color(0, 221, 221, 96), parameters.getParameterColor("rgb"));
        assertEquals(new Color(0, 221, 221), parameters.getParameterColor("list"));
        assertEquals(Color.BLACK, parameters.getParameterColor("empty"));
        assertNull(parameters.getParameterColor("odd"));
    }

    @Test
    void urlHelpersBuildTheExpectedUrls() throws Exception {
        URL http = new URL("http://example.org/a/b/p.txt");
        // GetURLPath drops the file name and the slash before it while keeping the scheme and
        // port. UpdateURLFileName replaces only the file name.
        assertEquals(new URL("http://example.org/a/b"), ClientParameters.GetURLPath(http));
        assertEquals(new URL("http://example.org/a/b/q.txt"), ClientParameters.UpdateURLFileName(http, "q.txt"));
        assertEquals(new URL("file:/a/b"), ClientParameters.GetURLPath(new URL("file:/a/b/p.txt")));
        URL port = new URL("http://localhost:8080/a/p.txt");
        assertEquals(new URL("http://localhost:8080/a"), ClientParameters.GetURLPath(port));
        assertEquals(new URL("http://localhost:8080/a/q.txt"), ClientParameters.UpdateURLFileName(port, "q.txt"));
        ClientParameters served = new ClientParameters(write("s.par", "secure:https://example.org/z\n"));
        // host becomes the scheme plus authority of the given URL, and filebase becomes its
        // folder. An absolute https value is returned unchanged.
        served.SetupDefaultParameters(port);
        assertEquals("http://localhost:8080", served.getParameter("host"));
        assertEquals("http://localhost:8080/a", served.getParameter("filebase"));
        assertEquals(new URL("https://example.org/z"), served.getParameterURL("secure"));

        URL file = write("p.par", "data:data.txt\nstdin:-\nabsolute:file:/tmp/x\nweb:http://example.org/y\n");
        ClientParameters parameters = new ClientParameters(file);
        parameters.SetupDefaultParameters(file);
        // folder.toUri() ends with a slash that filebase leaves out, hence the substring.
        String folderUrl = "file:" + folder.toUri().getPath();
        // A file URL has no authority, so host is just "file:".
        assertEquals("file:", parameters.getParameter("host"));
        assertEquals(folderUrl.substring(0, folderUrl.length() - 1), parameters.getParameter("filebase"));
        // A relative value is resolved against the folder of the parameters file. "-" yields no
        // URI, and absolute file and http values stay as written.
        assertEquals(new URL(folderUrl + "data.txt"), parameters.getParameterURL("data"));
        assertEquals(new URL(folderUrl + "data.txt").toURI(), parameters.getParameterURI("data"));
        assertNull(parameters.getParameterURI("stdin"));
        assertEquals(new File("/tmp/x").toURI(), parameters.getParameterURI("absolute"));
        assertEquals(new URL("http://example.org/y").toURI(), parameters.getParameterURI("web"));
        assertEquals(file, parameters.getParametersURL());

        // nameToUrl turns an existing path into the same URL that write() returned, and a missing
        // file or null gives null.
        assertEquals(file, ClientParameters.nameToUrl(folder.resolve("p.par").toString()));
        assertNull(ClientParameters.nameToUrl(folder.resolve("missing.par").toString()));
        assertNull(ClientParameters.nameToUrl(null));
    }
}
