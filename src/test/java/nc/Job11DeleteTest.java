/*
 * Deletes the selected channel after it was downloaded with an image, checking that its row, its
 * stored entry and both of its record stores are gone and that the next channel takes over.
 */
package nc;

import static nc.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class Job11DeleteTest {
    /**
     * listRecordStores gives null when there are none, which is read here as an empty list.
     */
    private static java.util.List<String> stores() {
        String[] names = RecordStore.listRecordStores();
        return names == null ? java.util.List.of() : Arrays.asList(names);
    }

    @Test
    public void deleteRemovesTheRowTheEntryAndTheRecordStores() throws Exception {
        // The image bytes only have to exist as a record store; they are never shown.
        pages.put("/logo.png", new byte[] {1, 2, 3});
        pages.put("/a.xml", ("<rss><channel><image><url>" + url("/logo.png")
                + "</url></image><item><title>A1</title></item></channel></rss>").getBytes());
        start();
        addChannel("Alpha", url("/a.xml"));
        addChannel("Beta", rss("/b.xml", "B", "B1"));
        showChannel(0);
        press("Back");
        List list = shown(NewsCopier.instance.channelScreen.channelList);
        // Showing Alpha fetched its feed into Channel1.xml and its image into Image1.png.
        assertTrue(stores().toString(), stores().containsAll(Arrays.asList("Channel1.xml", "Image1.png")));

        // Delete acts on the selected row, Alpha's at row 0.
        press("Delete");
        assertEquals(1, list.size());
        assertEquals("Beta", list.getString(0));
        // Beta moves up to row 0 and becomes the selected channel.
        assertEquals("Beta", NewsCopier.instance.channelScreen.getSelectedItem(false).title);
        assertFalse(NewsCopier.store.containsItem(url("/a.xml")));
        assertFalse(stores().contains("Channel1.xml"));
        assertFalse(stores().contains("Image1.png"));
    }
}
