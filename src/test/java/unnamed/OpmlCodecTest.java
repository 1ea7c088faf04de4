/*
 * Exports a store's channels to OPML text, then reads it back into a fresh store through XmlParser
 * with OpmlCodec's handler. Channel fields, the feed-id counter and the store's settings must all
 * survive, including characters that need escaping in attributes. A second test covers import
 * alone: loose outlines, renumbering of ID 0 and a file with no feed URLs. Import writes settings
 * into NewsCopier.store, so each run installs a new store there first.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Vector;
import nc.NewsCopier;
import org.junit.Test;

public class OpmlCodecTest {
    private static Vector parse(String opml) throws Exception {
        Vector channels = new Vector();
        OpmlCodec codec = new OpmlCodec();
        codec.setOutlines(channels);
        new XmlParser().parse(new ByteArrayInputStream(opml.getBytes()), codec.handler);
        return channels;
    }

    @Test
    public void exportThenImportKeepsChannelsAndSettings() throws Exception {
        ChannelManager store = NewsCopier.store = new ChannelManager();
        // The feed added below takes id 9 from this counter; after import the loaded counter is
        // 10, one past it.
        store.counter = 9;
        store.newHeadlinesOnly = true;
        store.connectionType = 1;
        store.wapGatewayIp = "127.0.0.1";
        store.wapGatewayPort = "9201";
        store.setUpdateDate("1765000000000");
        // Quotes, ampersands and angle brackets in the category name, URL and title exercise
        // attribute escaping.
        Feed feed = store.addEntryTo(store.getOrCreateChannel("Tech & \"Science\""), "http://host/feed.xml?a=1&b=2", "Tech <news>");
        feed.setCachedCount(5);
        feed.setNewItemCount(2);
        feed.setUpdateTime("1766000000000");
        feed.hasErrors = true;
        feed.errorText = "Failed to download the channel; Error code: 404";
        StringHolder opml = new StringHolder();
        assertTrue(new OpmlCodec().exportOpml(store.channels, opml));
        // The & in the URL is written as &amp; inside the attribute.
        assertTrue(opml.value, opml.value.contains(" xmlUrl=\"http://host/feed.xml?a=1&amp;b=2\" "));

        ChannelManager loaded = NewsCopier.store = new ChannelManager();
        // Channels go into the Vector, and settings go to the store just installed.
        Vector channels = parse(opml.value);
        assertEquals(10, loaded.counter);
        assertTrue(loaded.newHeadlinesOnly);
        // newChannelsOnly was never set on the exported store, so it comes back false.
        assertFalse(loaded.newChannelsOnly);
        assertEquals(1, loaded.connectionType);
        assertEquals("127.0.0.1", loaded.wapGatewayIp);
        assertEquals("9201", loaded.wapGatewayPort);
        assertEquals("1765000000000", loaded.getUpdateDate());
        Channel tech = (Channel) channels.elementAt(0);
        assertEquals("Tech & \"Science\"", tech.title);
        Feed copy = tech.getItem(0);
        assertEquals(9, copy.id);
        assertEquals("Tech <news>", copy.title);
        assertEquals("http://host/feed.xml?a=1&b=2", copy.url);
        // The cached count of 5 comes back through getItemCount(false).
        assertEquals(5, copy.getItemCount(false));
        assertEquals(2, copy.newItemCount);
        assertEquals("1766000000000", copy.getUpdateTime());
        assertTrue(copy.hasErrors);
        // An exported error restores hasErrors and the error text, and sets state to 2.
        assertEquals(2, copy.state);
        assertEquals(feed.errorText, copy.errorText);
    }

    @Test
    public void importNumbersFeedsWithoutIdAndPutsLooseFeedsInDefault() throws Exception {
        ChannelManager store = NewsCopier.store = new ChannelManager();
        Vector channels = parse("""
                <opml version="1.0"><body>
                <outline text="Loose" xmlUrl="http://host/loose"/>
                <outline text="News"><outline text="A" xmlUrl="http://host/a" ID="0"/>
                <outline text="B" xmlUrl="http://host/b" ID="6"/></outline>
                </body></opml>""");
        // The top-level outline with a feed URL is put in a new Default channel, listed first.
        assertEquals("Default", ((Channel) channels.elementAt(0)).title);
        assertEquals("http://host/loose", ((Channel) channels.elementAt(0)).getItem(0).url);
        Channel news = (Channel) channels.elementAt(1);
        // ID 0 is renumbered to 1, while ID 6 is kept and moves the counter to 7.
        assertEquals(1, news.getItem(0).id);
        assertEquals(6, news.getItem(1).id);
        assertEquals(7, store.counter);
        // An outline without xmlUrl adds no channel, and the 2.0 version attribute changes
        // nothing.
        assertEquals(0, parse("<opml version=\"2.0\"><body><outline text=\"X\"/></body></opml>").size());
    }
}
