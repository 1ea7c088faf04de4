/*
 * Opens the second headline of a channel that has an image, checks the article form's title, text,
 * date and image, and follows the read marks and counts through Show, Next, Previous and Back.
 */
package nc;

import static nc.Phone.*;
import static org.junit.Assert.*;

import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import org.junit.Test;
import unnamed.Feed;
import unnamed.ItemForm;

public class Job05ShowHeadlineTest {
    @Test
    public void articleShowsTextDateAndChannelImageAndMarksTheItemRead() throws Exception {
        // The packaged logo is served as the channel image, so the article's ImageItem can be
        // checked against it.
        try (InputStream logo = getClass().getResourceAsStream("/nc/img/nc_logo.png")) {
            pages.put("/logo.png", logo.readAllBytes());
        }
        pages.put("/news.xml", ("<rss version=\"2.0\"><channel><title>T</title><image><url>" + url("/logo.png")
                + "</url></image><item><title>First</title></item>"
                + "<item><title>Second &amp; more</title><description><![CDATA[<p>Body <b>text</b></p>]]></description>"
                + "<pubDate>Wed, 16 Dec 2026 10:00:00 GMT</pubDate></item>"
                + "<item><title>Third</title></item></channel></rss>").getBytes());
        start();
        addChannel("Local", url("/news.xml"));
        List headlines = showChannel(0);
        Feed feed = NewsCopier.instance.headlineScreen.feed;
        // No headline has been opened yet, so all 3 count as new.
        assertEquals(3, feed.newItemCount);

        headlines.setSelectedIndex(1, true);
        press("Show");
        ItemForm article = shown(NewsCopier.instance.articleScreen);
        // The title is the channel title with the item's position and the item count: the second
        // of 3 items.
        assertEquals("Local (2/3)", article.getTitle());
        assertEquals("Second & more", item(article, StringItem.class, 0).getText());
        // The CDATA description "<p>Body <b>text</b></p>" is shown with its markup removed.
        assertEquals("Body text", item(article, StringItem.class, 2).getText());
        assertEquals("Published: Wed, 16 Dec 2026 10:00:00 GMT", item(article, StringItem.class, 4).getText());
        assertEquals(16, item(article, ImageItem.class, 0).getImage().getWidth());
        // Showing the item marks it read: the new count drops from 3 to 2, row 1 turns plain and
        // row 0 stays bold.
        assertEquals(2, feed.newItemCount);
        assertEquals(Font.STYLE_PLAIN, headlines.getFont(1).getStyle());
        assertEquals(Font.STYLE_BOLD, headlines.getFont(0).getStyle());

        press("Next");
        assertEquals("Local (3/3)", article.getTitle());
        // Third has no pubDate, so the published line is empty.
        assertEquals("", item(article, StringItem.class, 4).getText());
        assertEquals(1, feed.newItemCount);
        // The last item has no Next command.
        assertNull(command(article, "Next"));
        press("Previous");
        assertEquals("Local (2/3)", article.getTitle());
        press("Back");
        shown(headlines);
        // Back returns to the headline list with the selection on the item last shown.
        assertEquals(1, headlines.getSelectedIndex());
    }
}
