/*
 * Reads one headline, then puts a new headline at the top of the page and refreshes, checking that
 * the old items keep their read marks and that the selection goes back to the top.
 */
package nc;

import static nc.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;
import org.junit.Test;
import unnamed.Feed;

public class Job08RefreshChannelTest {
    @Test
    public void refreshChannelLoadsNewHeadlinesAndKeepsReadMarksByGuid() throws Exception {
        start();
        addChannel("Local", rss("/news.xml", "World", "First", "Second", "Third"));
        List headlines = showChannel(0);
        headlines.setSelectedIndex(1, true);
        press("Show");
        shown(NewsCopier.instance.articleScreen);
        press("Back");
        shown(headlines);

        // The page is served again with "New" first, shifting the old items down by one row.
        rss("/news.xml", "World", "New", "First", "Second", "Third");
        press("Refresh");
        shown(headlines);
        assertEquals(4, headlines.size());
        assertEquals("New", headlines.getString(0));
        Feed feed = NewsCopier.instance.headlineScreen.feed;
        // Row 2 is now "Second", read before the refresh, and it is still read and shown plain.
        assertTrue(feed.getItem(2).read);
        assertEquals(1, feed.countRead());
        // Four items with one read leave 3 new.
        assertEquals(3, feed.newItemCount);
        assertEquals(Font.STYLE_PLAIN, headlines.getFont(2).getStyle());
        assertEquals(0, headlines.getSelectedIndex());
    }
}
