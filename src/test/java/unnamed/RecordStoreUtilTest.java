/*
 * Checks RecordStoreUtil in a started MIDlet. It covers chunked writes of long text into a chain
 * of stores, reading them back, rewriting shorter data over longer, and deleting. It also checks
 * taking a short file extension from a URL. text repeats a to z, so a lost or shifted chunk
 * changes the result.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import javax.microedition.rms.RecordStore;
import nc.Phone;
import org.junit.BeforeClass;
import org.junit.Test;

public class RecordStoreUtilTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    private static String text(int length) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append((char) ('a' + i % 26));
        }
        return s.toString();
    }

    @Test
    public void dataPast61440CharactersIsSplitIntoLinkedStoresAndReadBackWhole() {
        String data = text(130000);
        // 130000 chars at 61440 per store need three stores, big, big.2 and big.3, holding 61440,
        // 61440 and 7120.
        assertTrue(RecordStoreUtil.writeChunked("big", data));
        List<String> stores = Arrays.asList(RecordStore.listRecordStores());
        assertTrue(stores.toString(), stores.containsAll(Arrays.asList("big", "big.2", "big.3")));
        StringHolder read = new StringHolder();
        assertTrue(RecordStoreUtil.readChunked("big", read));
        assertEquals(data, read.value);

        String shorter = text(100000);
        // 100000 chars fill two stores and must read back without the tail of the old third; after
        // that, exactly 61440 chars must fit one store.
        assertTrue(RecordStoreUtil.writeChunked("big", shorter));
        assertTrue(RecordStoreUtil.readChunked("big", read));
        assertEquals(shorter, read.value);
        String full = text(61440);
        assertTrue(RecordStoreUtil.writeChunked("big", full));
        assertTrue(RecordStoreUtil.readChunked("big", read));
        assertEquals(full, read.value);

        String exact = text(61440) + "\u00e9";
        // Dropping the first char leaves 61440 chars ending in é, and no one.2 appears, so the
        // limit counts characters and the non-ASCII one still fits.
        assertTrue(RecordStoreUtil.writeChunked("one", exact.substring(1)));
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("one.2"));
        assertTrue(RecordStoreUtil.readChunked("one", read));
        assertEquals(exact.substring(1), read.value);

        // A missing store reads as false.
        assertFalse(RecordStoreUtil.readChunked("missing", read));
        // deleteIfExists reports whether there was a store to delete: true the first time, false
        // the second.
        assertTrue(RecordStoreUtil.deleteIfExists("one"));
        assertFalse(RecordStoreUtil.deleteIfExists("one"));
    }

    @Test
    public void extensionIsTheShortTailAfterTheLastDot() {
        // Only a short tail after the last dot counts: rss is taken, while a query after html, a
        // host's dot followed by a path, and the five-letter image all give nothing.
        assertEquals("rss", RecordStoreUtil.getExtension("http://host/a/b.rss"));
        assertEquals("", RecordStoreUtil.getExtension("http://site.com/feed"));
        assertEquals("", RecordStoreUtil.getExtension("http://host/x.html?y=1"));
        assertEquals("", RecordStoreUtil.getExtension("http://host/x.image"));
    }
}
