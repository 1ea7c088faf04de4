/*
 * Feeds XML strings through XmlParser with FeedParser's handler bound to a Feed, and checks what
 * lands in the Feed for RSS 2.0, RSS 1.0 (RDF) and Atom. parse gives each feed id 4, which
 * reappears in the image file names. The bytes come through a stream whose available() is always
 * 0. The last test loads the read marker, then strips it from the raw text, rebuilds it from the
 * items' read flags and inserts it again.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import org.junit.Test;

public class FeedParserTest {
    private static Feed parse(String xml) throws Exception {
        Feed feed = new Feed();
        feed.id = 4;
        FeedParser parser = new FeedParser();
        // setChannel binds the target Feed before parsing, and the handler fills it as elements
        // arrive.
        parser.setChannel(feed);
        // Like a network stream, it tells nothing of what is still to come
        new XmlParser().parse(new ByteArrayInputStream(xml.getBytes()) {
            public int available() {
                return 0;
            }
        }, parser.handler);
        return feed;
    }

    @Test
    public void rss2ItemsImageCdataAndEntities() throws Exception {
        Feed feed = parse("""
                <?xml version="1.0"?>
                <rss version="2.0"><channel><title>Daily  News</title>
                <image><title>Logo</title><url>http://host/logo.png</url><width>88</width></image>
                <item><title>Tom &amp; Jerry</title><link>http://host/1</link><guid>id-1</guid>
                <pubDate>Tue, 15 Dec 2026 08:00:00 GMT</pubDate>
                <description><![CDATA[<p>Fish & chips</p>]]></description></item>
                <item><title>Second</title><description>a &lt;b&gt;bold&lt;/b&gt; word</description></item>
                </channel></rss>""");
        // An rss element with version 2.0 gives feedType 2; the tests below get 1 for RDF and 3
        // for Atom.
        assertEquals(2, feed.feedType);
        // The double space in the title is collapsed to one.
        assertEquals("Daily News", feed.title);
        assertEquals("http://host/logo.png", feed.image.url);
        // The image file name joins Image, the feed id 4 and the URL's extension, so logo.png
        // gives Image4.png.
        assertEquals("Image4.png", feed.image.fileName);
        assertEquals(2, feed.countItems());
        FeedItem first = feed.getItem(0);
        // Entities in titles stay as written, CDATA text comes out as raw markup, and an escaped
        // description keeps its entities unchanged.
        assertEquals("Tom &amp; Jerry", first.title);
        assertEquals("http://host/1", first.link);
        assertEquals("id-1", first.id);
        // The pubDate is kept as text, unparsed.
        assertEquals("Tue, 15 Dec 2026 08:00:00 GMT", first.getDate());
        assertEquals("<p>Fish & chips</p>", first.description);
        assertEquals("a &lt;b&gt;bold&lt;/b&gt; word", feed.getItem(1).description);
    }

    @Test
    public void rss1ItemsAreSiblingsOfTheChannel() throws Exception {
        Feed feed = parse("""
                <rdf:RDF xmlns:rdf="http://www.w3.org/1999/02/22-rdf-syntax-ns#" xmlns="http://purl.org/rss/1.0/">
                <channel rdf:about="http://host/"><title>RDF site</title></channel>
                <image rdf:about="http://host/i.gif"><url>http://host/i.gif</url></image>
                <item rdf:about="http://host/a"><title>A</title><link>http://host/a</link></item>
                <item rdf:about="http://host/b"><title>B</title><description>About B</description></item>
                </rdf:RDF>""");
        // In RDF the image and items sit beside channel rather than inside it, yet both are still
        // taken, and i.gif gives Image4.gif.
        assertEquals(1, feed.feedType);
        assertEquals("RDF site", feed.title);
        assertEquals("Image4.gif", feed.image.fileName);
        assertEquals(2, feed.countItems());
        assertEquals("http://host/a", feed.getItem(0).link);
        assertEquals("About B", feed.getItem(1).description);
    }

    @Test
    public void atomEntriesTakeTheHtmlLinkIdUpdatedAndContent() throws Exception {
        Feed feed = parse("""
                <feed xmlns="http://www.w3.org/2005/Atom"><title>Atom site</title>
                <updated>2026-12-16T10:00:00Z</updated><icon>http://host/icon.png</icon>
                <entry><title>E1</title><link rel="self" type="application/atom+xml" href="http://host/self"/>
                <link rel="alternate" type="text/html" href="http://host/e1"/><id>urn:e1</id>
                <updated>2026-12-16T09:00:00Z</updated><content type="xhtml"><div>Hello <b>there</b></div></content></entry>
                </feed>""");
        assertEquals(3, feed.feedType);
        assertEquals("Atom site", feed.title);
        // The feed-level icon becomes the image URL.
        assertEquals("http://host/icon.png", feed.image.url);
        FeedItem entry = feed.getItem(0);
        // The rel self link is passed over in favour of the rel alternate text/html one.
        assertEquals("http://host/e1", entry.link);
        assertEquals("urn:e1", entry.id);
        assertEquals("2026-12-16T09:00:00Z", entry.getDate());
        // Tags inside the xhtml div are dropped and their text joined, so Hello <b>there</b> gives
        // Hello there.
        assertEquals("Hello there", entry.description);
    }

    @Test
    public void readMarkerIsLoadedStrippedAndWrittenOnce() throws Exception {
        // nc_wasRead lists item numbers counted from 1, so 1,3 marks items 0 and 2.
        String xml = "<rss><channel><item><title>1</title></item><item><title>2</title></item>"
                + "<item><title>3</title></item></channel><nc_data nc_wasRead=\"1,3\"/></rss>";
        Feed feed = parse(xml);
        assertTrue(feed.getItem(0).read);
        assertFalse(feed.getItem(1).read);
        assertTrue(feed.getItem(2).read);

        feed.getItem(1).read = true;
        FeedParser parser = new FeedParser();
        StringBuffer buffer = new StringBuffer(xml);
        assertTrue(parser.stripReadMarker(buffer));
        assertFalse(buffer.toString().contains("nc_data"));
        assertTrue(parser.insertReadMarker(buffer, parser.buildMarkup(feed), feed));
        // With item 1 now read, the rebuilt list is 1,2,3 and goes back where the old marker was,
        // leaving the rest of the text unchanged.
        assertEquals(xml.replace("1,3", "1,2,3"), buffer.toString());
        // A feed with no items yields no marker markup at all.
        assertEquals("", parser.buildMarkup(new Feed()));
    }
}
