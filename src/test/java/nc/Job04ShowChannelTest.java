/*
 * Shows three channels in turn: a good RSS page lists its headlines under the channel title, a
 * page that is not served shows the download error as the only row, and a UTF-8 page keeps its
 * accented title.
 */
package nc;

import static nc.Phone.*;
import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import javax.microedition.lcdui.List;
import org.junit.Test;

public class Job04ShowChannelTest {
    @Test
    public void showDownloadsParsesAndListsHeadlinesOrShowsTheError() throws Exception {
        start();
        addChannel("Local", rss("/news.xml", "World", "First", "Second", "Third"));
        // No page is put under /missing.xml, and the test expects a 404 from it.
        addChannel("Broken", url("/missing.xml"));
        // The bytes are encoded as UTF-8 here, matching the declared encoding, so the parser must
        // decode é from two bytes.
        pages.put("/utf8.xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>"
                + "<item><title>Caf\u00e9</title></item></channel></rss>").getBytes(StandardCharsets.UTF_8));
        addChannel("Utf", url("/utf8.xml"));

        List headlines = showChannel(0);
        assertEquals(3, headlines.size());
        assertEquals("Second", headlines.getString(1));
        assertEquals("Local", headlines.getTitle());
        assertTrue(requests.contains("/news.xml"));

        press("Back");
        shown(NewsCopier.instance.channelScreen.channelList);
        headlines = showChannel(1);
        assertEquals(1, headlines.size());
        // The actual row text is the failure message, so a different error is shown in the report.
        assertTrue(headlines.getString(0), headlines.getString(0).startsWith("Failed to download the channel; Error code: 404"));

        press("Back");
        assertEquals("Caf\u00e9", showChannel(2).getString(0));
    }
}
