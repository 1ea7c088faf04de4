/*
 * Opens channel properties from the channel list, saves a new title and URL, cancels a second
 * edit, and opens properties again from the headline screen, where Cancel returns to the
 * headlines.
 */
package nc;

import static nc.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import org.junit.Test;
import unnamed.Feed;

public class Job10PropertiesTest {
    @Test
    public void doneSavesTitleAndUrlCancelDiscardsAndLastUpdatedIsShown() throws Exception {
        start();
        addChannel("Local", rss("/news.xml", "World", "First"));
        showChannel(0);
        Feed feed = NewsCopier.instance.headlineScreen.feed;
        press("Back");
        List list = shown(NewsCopier.instance.channelScreen.channelList);

        Form form = pressForForm("Properties");
        assertEquals("Local", item(form, TextField.class, 0).getString());
        StringItem updated = item(form, StringItem.class, 1);
        assertEquals("Last updated:", updated.getLabel());
        // The channel was just downloaded, so Last updated holds a time shown as yyyy-mm-dd hh:mm.
        assertTrue(updated.getText(), updated.getText().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        item(form, TextField.class, 0).setString("Renamed");
        item(form, TextField.class, 1).setString(url("/other.xml"));
        press("Done");
        shown(list);
        assertEquals("Renamed", list.getString(0));
        // Done changes the Feed already held by the headline screen, not a copy of it.
        assertEquals(url("/other.xml"), feed.url);

        form = pressForForm("Properties");
        item(form, TextField.class, 0).setString("Dropped");
        // Cancel drops the typed "Dropped", keeping both the row and the feed's title.
        press("Cancel");
        shown(list);
        assertEquals("Renamed", list.getString(0));
        assertEquals("Renamed", feed.title);

        // Properties also open from the headline screen and show the saved title there.
        List headlines = showChannel(0);
        assertEquals("Renamed", item(pressForForm("Properties"), TextField.class, 0).getString());
        press("Cancel");
        shown(headlines);
    }
}
