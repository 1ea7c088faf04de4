/*
 * Starts the MIDlet and hands its headline screen a Feed of four items that alternate read and
 * unread. It checks rows, fonts and walks first with every headline listed, then with only new
 * ones. Read items are drawn plain and unread ones bold, and entities in titles are decoded for
 * display. Under newHeadlinesOnly the walks skip read items. A feed with errors shows its error
 * text as the only row, with no item to select.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;
import nc.NewsCopier;
import nc.Phone;
import org.junit.Test;

public class HeadlineScreenTest {
    private static FeedItem add(Feed feed, String title, boolean read) {
        FeedItem item = new FeedItem();
        item.setTitle(title);
        item.read = read;
        feed.addItem(item);
        return item;
    }

    @Test
    public void rowsAndWalksFollowTheNewHeadlinesOption() throws Exception {
        Phone.start();
        HeadlineScreen screen = NewsCopier.instance.headlineScreen;
        List list = screen.screen;
        Feed feed = new Feed();
        FeedItem first = add(feed, "First", true);
        FeedItem second = add(feed, "Second &amp; more", false);
        FeedItem third = add(feed, "Third", true);
        FeedItem fourth = add(feed, "Fourth", false);
        screen.setItem(3, feed);

        screen.refresh();
        assertEquals(4, list.size());
        // The &amp; in the title is decoded for display.
        assertEquals("Second & more", list.getString(1));
        assertEquals(Font.STYLE_PLAIN, list.getFont(0).getStyle());
        assertEquals(Font.STYLE_BOLD, list.getFont(1).getStyle());
        // With every headline listed, first has nothing before it and fourth nothing after it.
        assertNull(screen.findPreviousItem(first));
        assertSame(third, screen.findNextItem(second));
        assertNull(screen.findNextItem(fourth));
        screen.selectIndex(2);
        assertSame(third, screen.getSelectedItem());
        fourth.read = true;
        // refreshQuiet picks up the changed read flag, so row 3 turns plain; the flag is reset
        // afterwards for the next half.
        screen.refreshQuiet();
        assertEquals(Font.STYLE_PLAIN, list.getFont(3).getStyle());
        fourth.read = false;

        NewsCopier.store.newHeadlinesOnly = true;
        screen.refresh();
        // Only second and fourth are unread, so two rows remain and fourth moves to row 1.
        assertEquals(2, list.size());
        assertEquals("Fourth", list.getString(1));
        assertNull(screen.findPreviousItem(second));
        assertSame(fourth, screen.findNextItem(second));
        assertSame(second, screen.findPreviousItem(fourth));
        // third is read and so not listed, and it has no next either.
        assertNull(screen.findNextItem(third));
        screen.selectIndex(1);
        assertSame(fourth, screen.getSelectedItem());
        screen.reset();
        // reset returns the selection to row 0.
        assertEquals(0, screen.getSelectedIndex());

        assertFalse(screen.refreshItem(5, fourth, true, true));

        Feed failed = new Feed();
        failed.hasErrors = true;
        failed.errorText = "Failed to parse the channel; Error: bad";
        // With hasErrors set, the error text is the single row, and getSelectedItem gives null
        // because no headline is listed.
        screen.setItem(0, failed);
        screen.refresh();
        assertEquals(1, list.size());
        assertEquals(failed.errorText, list.getString(0));
        assertNull(screen.getSelectedItem());
    }
}
