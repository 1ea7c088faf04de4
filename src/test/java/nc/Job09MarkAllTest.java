/*
 * Marks items on the channel list and on the headline screen, checking the counts on both feeds
 * and the bold and plain rows on both lists.
 */
package nc;

import static nc.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;
import org.junit.Test;
import unnamed.Feed;

public class Job09MarkAllTest {
    /**
     * Returns the style of a row's font: bold for unread, plain for read.
     */
    private static int style(List list, int row) {
        return list.getFont(row).getStyle();
    }

    @Test
    public void markAllAsReadAndUnreadOnTheChannelListAndTheHeadlineScreen() throws Exception {
        start();
        addChannel("Alpha", rss("/a.xml", "A", "A1", "A2"));
        addChannel("Beta", rss("/b.xml", "B", "B1"));
        List list = NewsCopier.instance.channelScreen.channelList;
        // Each channel is shown once so its items are loaded before marking; headlines is the
        // single List that the headline screen reuses.
        List headlines = showChannel(1);
        Feed beta = NewsCopier.instance.headlineScreen.feed;
        press("Back");
        showChannel(0);
        Feed alpha = NewsCopier.instance.headlineScreen.feed;
        press("Back");
        shown(list);
        assertEquals(Font.STYLE_BOLD, style(list, 0));

        // On the channel list, Mark as Read acts on every channel: Alpha has both items read and
        // Beta has none new, so both rows turn plain.
        press("Mark as Read");
        assertEquals(2, alpha.countRead());
        assertEquals(0, beta.newItemCount);
        assertEquals(Font.STYLE_PLAIN, style(list, 0));
        assertEquals(Font.STYLE_PLAIN, style(list, 1));
        press("Mark as Unread");
        assertEquals(0, alpha.countRead());
        assertEquals(1, beta.newItemCount);
        assertEquals(Font.STYLE_BOLD, style(list, 1));

        // Back on Alpha's headlines, marking touches only the shown channel: Beta's row stays
        // bold.
        showChannel(0);
        press("Mark as Read");
        assertEquals(Font.STYLE_PLAIN, style(headlines, 0));
        assertEquals(Font.STYLE_PLAIN, style(headlines, 1));
        assertEquals(Font.STYLE_PLAIN, style(list, 0));
        assertEquals(Font.STYLE_BOLD, style(list, 1));
        press("Mark as Unread");
        assertEquals(Font.STYLE_BOLD, style(headlines, 1));
        assertEquals(2, alpha.newItemCount);
        assertEquals(Font.STYLE_BOLD, style(list, 0));
    }
}
