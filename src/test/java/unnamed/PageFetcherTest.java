/*
 * Fetches pages from Phone's local HTTP server into record stores with PageFetcher, inside a
 * started MIDlet. A successful fetch stores the body under the given name. A failed one returns
 * false and leaves errorCode set: the HTTP status for 404, -3 for an ftp URL, and -2 with the
 * exception message for a refused connection.
 */
package unnamed;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import nc.Phone;
import org.junit.BeforeClass;
import org.junit.Test;

public class PageFetcherTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Test
    public void aPageIsStoredByteForByteAndAMissingSchemeBecomesHttp() {
        // The bytes 0xe9 and 0xff come back as the chars with those codes, so each byte is stored
        // as one char, unchanged.
        Phone.pages.put("/page", new byte[] {'<', 'a', '>', (byte) 0xe9, (byte) 0xff, '<', '/', 'a', '>'});
        PageFetcher fetcher = new PageFetcher();
        assertTrue(fetcher.fetch(Phone.url("/page").substring("http://".length()), "page"));
        assertEquals(0, fetcher.errorCode);
        StringHolder stored = new StringHolder();
        assertTrue(RecordStoreUtil.readChunked("page", stored));
        assertEquals("<a>\u00e9\u00ff</a>", stored.value);
    }

    @Test
    public void errorsGiveTheirCodes() throws Exception {
        PageFetcher fetcher = new PageFetcher();
        assertFalse(fetcher.fetch(Phone.url("/nothing"), "nothing"));
        assertEquals(404, fetcher.errorCode);
        // A failed fetch leaves no store behind.
        assertFalse(RecordStoreUtil.exists("nothing"));

        assertFalse(fetcher.fetch("ftp://127.0.0.1/file", "ftp"));
        assertEquals(-3, fetcher.errorCode);

        int closed;
        // Binding a free port and closing it again gives a port on which nothing listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertFalse(fetcher.fetch("http://127.0.0.1:" + closed + "/", "refused"));
        assertEquals(-2, fetcher.errorCode);
        assertEquals("Connection refused", fetcher.errorMessage);
    }
}
