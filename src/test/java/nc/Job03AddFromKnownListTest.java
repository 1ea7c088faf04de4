/*
 * Adds a feed from the known list after one channel was added by URL, then checks where the ticked
 * feed is stored and that each channel row selects the channel it names.
 */
package nc;

import static nc.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import org.junit.Test;
import unnamed.Channel;

public class Job03AddFromKnownListTest {
    @Test
    public void tickedFeedsGoIntoTheirCategoryAndStoredOnesAreLeftOut() throws Exception {
        start();
        addChannel("Ars", "https://feeds.arstechnica.com/arstechnica/index");

        press("Add");
        item(form("Add Channel"), ChoiceGroup.class, 0).setSelectedIndex(0, true);
        Form known = pressForForm("Next");
        // StringItems 2 and 3 are the group headings; ChoiceGroup 1 holds the Technology feeds.
        assertEquals("News", item(known, StringItem.class, 2).getText());
        assertEquals("Technology", item(known, StringItem.class, 3).getText());
        ChoiceGroup technology = item(known, ChoiceGroup.class, 1);
        // Technology offers two entries here, with Slashdot first.
        assertEquals(2, technology.size());
        assertEquals("Slashdot", technology.getString(0));
        technology.setSelectedIndex(0, true);
        press("Done");

        List list = shown(NewsCopier.instance.channelScreen.channelList);
        // The ticked feed is added without blocking the press, so the row count is polled until it
        // reaches 2.
        await("the ticked feed", () -> list.size() == 2);
        // The Technology category exists after Done and holds exactly the one ticked feed, stored
        // under its URL.
        Channel category = NewsCopier.store.getOrCreateChannel("Technology");
        assertEquals(1, category.itemCount());
        assertEquals("http://rss.slashdot.org/Slashdot/slashdotMain", category.getItem(0).url);

        // A channel added by URL afterwards goes into the first category: every row still shows
        // the channel that Show, Properties and Delete act on.
        addChannel("Mine", "http://127.0.0.1/mine.xml");
        for (int row = 0; row < list.size(); row++) {
            NewsCopier.instance.channelScreen.selectIndex(row);
            assertEquals(list.getString(row), NewsCopier.instance.channelScreen.getSelectedItem(false).title);
        }
        // Ars and Mine both sit in the first category, so the Technology category's Slashdot comes
        // third, at row 2.
        assertEquals("Slashdot", list.getString(2));
    }
}
